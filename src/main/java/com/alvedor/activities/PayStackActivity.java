/*
 * Reuses the whole card screen and token request of StripePayActivity. It changes only the gateway
 * path segment and what goes back to the caller.
 */
package com.alvedor.activities;

import android.content.Intent;

import com.google.gson.JsonObject;

/**
 * The card screen for Paystack: the token goes back to the checkout with RESULT_OK.
 */
public class PayStackActivity extends StripePayActivity {

    @Override
    protected String gatewayName() {
        return "paystack";
    }

    @Override
    protected void returnToken(JsonObject data) {
        // Sends only the token, with RESULT_OK rather than the parent's code, and does not read
        // token_type from the answer.
        setResult(RESULT_OK, new Intent().putExtra("token", data.get("token").getAsString()));
    }
}
