/*
 * Builds a tip entry dialog whose Add tip button hands the parsed amount to the subclass's
 * onTipEntered; subclasses supply only that callback.
 */
package com.alvedor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * Lets the customer type a tip; a number goes to onTipEntered, an empty field changes nothing.
 */
public abstract class CustomTipDialog extends AlertDialog {

    protected CustomTipDialog(Activity activity) {
        super(activity);
        final EditText tipInput = new EditText(activity);
        // The keyboard offers digits and a decimal point but no sign.
        tipInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        tipInput.setHint("Tip amount");
        setTitle("Custom tip");
        setView(tipInput);
        setButton(BUTTON_POSITIVE, "Add tip", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String tip = tipInput.getText().toString().trim();
                // Trimming first makes a field of spaces count as empty, so the dialog closes
                // without calling back.
                if (tip.length() > 0) {
                    onTipEntered(Double.parseDouble(tip));
                }
            }
        });
        // The cast picks the OnClickListener overload over the Message one; a null listener only
        // dismisses the dialog.
        setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
    }

    protected abstract void onTipEntered(double tip);
}
