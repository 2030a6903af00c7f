/*
 * Text view that loads the regular Nunito face from the app's assets each time one is built from
 * code.
 */
package com.alvedor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TextViewNunitoRegular extends TextView {

    public TextViewNunitoRegular(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Nunito-Regular.ttf"));
    }
}
