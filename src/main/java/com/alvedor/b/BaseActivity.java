/*
 * Gives each screen at most one modal progress dialog. showLoader replaces any open dialog,
 * hideLoader dismisses and forgets it, and showProgress maps a flag onto the two.
 */
package com.alvedor.b;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class BaseActivity extends Activity {

    /**
     * Null whenever no dialog is showing.
     */
    private ProgressDialog loader;

    public void showLoader(Context context, String message) {
        // Dismissing first keeps repeated calls from stacking dialogs that could then never be
        // closed.
        hideLoader();
        // Indeterminate and not cancelable, so back does not close it and code must hide it.
        loader = ProgressDialog.show(context, null, message, true, false);
    }

    public void hideLoader() {
        if (loader != null) {
            loader.dismiss();
            // Clearing the field makes a second hide a no-op.
            loader = null;
        }
    }

    /** Screens with a progress view of their own override this; others show the loader. */
    public void showProgress(boolean show) {
        if (show) {
            showLoader(this, "Please wait...");
        } else {
            hideLoader();
        }
    }
}
