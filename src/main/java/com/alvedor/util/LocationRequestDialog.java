/*
 * Builds a dialog that sends the user to the system location settings; it does not check the
 * setting again when they come back.
 */
package com.alvedor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Asks the user to turn device location on and offers the location settings.
 */
public class LocationRequestDialog extends AlertDialog {

    public LocationRequestDialog(final Activity activity, boolean cancelable) {
        super(activity);
        // With false, back presses and outside touches do not close it, leaving only the two
        // buttons.
        setCancelable(cancelable);
        setTitle("Location is off");
        setMessage("Turn on device location to place your order.");
        setButton(BUTTON_POSITIVE, "Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Started from the activity given to the constructor; the dialog closes as any
                // AlertDialog button closes it.
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
    }
}
