/*
 * Fades a view out and then marks it GONE so it stops taking layout space.
 */
package com.alvedor.util;

import android.view.View;

public class ViewUtils {

    /** Fades the view out, then removes it from the layout. */
    public static void hide(final View view) {
        view.animate().alpha(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Alpha stays 0, so code that shows the view again must restore it.
                view.setVisibility(View.GONE);
            }
        });
    }
}
