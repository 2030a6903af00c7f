/*
 * Shared helpers for the screens: typed reads of the saved store, address, token and customer id
 * through PrefsUtils, number and date formatting that falls back to the input, distance from the
 * saved store, and a check of server answers that shows the failure as a toast. One Gson instance
 * serves both the JSON helpers here and PrefsUtils, so saved values and server JSON go through the
 * same mapping.
 */
package com.alvedor.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alvedor.model.Address;
import com.alvedor.model.Store;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppUtils {

    /**
     * Gson keeps no per-call state, so one static instance serves every call.
     */
    private static final Gson gson = new Gson();

    /**
     * Returns null when no store has been saved, because PrefsUtils.read gives null for a missing
     * key.
     */
    public static Store getStore(Context context) {
        return PrefsUtils.read(context, "store", Store.class);
    }

    public static Address getSelectedAddress(Context context) {
        return PrefsUtils.read(context, "selected_address", Address.class);
    }

    public static String getToken(Context context) {
        return PrefsUtils.read(context, "token", String.class);
    }

    public static String getCustomerId(Context context) {
        return PrefsUtils.read(context, "customer_id", String.class);
    }

    /** Two decimals for a number; any other text, such as "custom", as it is. */
    public static String formatPrice(String price) {
        try {
            // Locale.US keeps a dot as the decimal sign; "12.5" becomes "12.50" and "4" becomes
            // "4.00".
            return String.format(Locale.US, "%.2f", Double.parseDouble(price));
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /** Re-formats a date or time; a value that does not match the from pattern comes back as it is. */
    public static String formatDate(String value, String from, String to) {
        try {
            // A fresh SimpleDateFormat is built per call because instances keep parse state;
            // "15:00:00" read with "HH:mm:ss" and written with "hh:mm a" gives "03:00 PM".
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Kilometres from the saved store's location to the given point. */
    public static Float calculateDistance(Context context, double latitude, double longitude) {
        Store store = getStore(context);
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0], so 2500 m comes back as
        // 2.5; a store must have been saved, or getStore's null fails here.
        Location.distanceBetween(store.getLatitude(), store.getLongitude(), latitude, longitude, results);
        return results[0] / 1000f;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isLocationEnabled();
    }

    /** True for an answer with success set; otherwise shows the server's message. */
    public static boolean isResponseOk(Context context, JsonObject data) {
        if (data != null && hasField(data, "success") && data.get("success").getAsBoolean()) {
            return true;
        }
        // A null answer, or one without a usable message, gets the generic text.
        String message = data != null && hasField(data, "message") ? data.get("message").getAsString() : "Something went wrong";
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        return false;
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    public static boolean hasField(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull();
    }
}
