/*
 * Has no layout and enqueues the login call at once. When the answer is accepted, it stores the
 * token, customer id and store in preferences, then starts the checkout. The saves come before
 * startActivity because the checkout reads them back. On a network error or error status nothing
 * further happens and this screen stays open.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.os.Bundle;

import com.alvedor.b.BaseActivity;
import com.alvedor.f.ApiCallback;
import com.alvedor.f.ApiClient;
import com.alvedor.f.ApiService;
import com.alvedor.util.AppUtils;
import com.alvedor.util.PrefsUtils;
import com.google.gson.JsonObject;

import retrofit2.Response;

/**
 * The launcher: signs the customer in, saves the token, customer id and store that the checkout
 * reads, and opens the checkout.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiClient.create(ApiService.class).login().enqueue(new ApiCallback<JsonObject>(this, true) {
            @Override
            protected void onError(Throwable t) {

            }

            @Override
            protected void onUnsuccessful(Response<JsonObject> response) {

            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (AppUtils.isResponseOk(SplashActivity.this, data)) {
                    PrefsUtils.save(SplashActivity.this, "token", data.get("token").getAsString());
                    PrefsUtils.save(SplashActivity.this, "customer_id", data.get("customer_id").getAsString());
                    // Saved as the raw JSON element rather than a string, so the whole store
                    // object can be mapped into a Store later.
                    PrefsUtils.save(SplashActivity.this, "store", data.get("store"));
                    startActivity(new Intent(SplashActivity.this, OrderPaymentActivity.class));
                    // Finishing here keeps back navigation from the checkout from returning to the
                    // splash.
                    finish();
                }
            }
        });
    }
}
