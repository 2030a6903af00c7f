/*
 * Reads the amount from the "amount" extra and shows it. On the pay tap it posts card number,
 * expiry and CVC with that amount to the gateway's token endpoint. Subclasses change the gateway
 * with gatewayName() and the reply with returnToken(); the request and progress handling stay
 * here. An answer that is not accepted leaves the screen open with no result set.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvedor.b.BaseActivity;
import com.alvedor.f.ApiCallback;
import com.alvedor.f.ApiClient;
import com.alvedor.f.ApiService;
import com.alvedor.util.AppUtils;
import com.google.gson.JsonObject;

import app.kaincart.R;
import retrofit2.Response;

/**
 * Shows the amount, takes card details and asks the gateway for a one-time token, which goes back
 * to the checkout as result 23111 with token and token_type. A declined card shows the gateway's
 * message and nothing goes back.
 */
public class StripePayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_pay);
        // Defaults to 0 when the extra is absent; final so the listener can reuse it.
        final double amount = getIntent().getDoubleExtra("amount", 0);
        ((TextView) findViewById(R.id.txt_pay_amount)).setText("Pay " + AppUtils.getStore(this).getCurrency() + AppUtils.formatPrice(String.valueOf(amount)));
        findViewById(R.id.txt_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card fields are read at tap time, not when the screen opens.
                requestToken(amount);
            }
        });
    }

    private void requestToken(double amount) {
        showProgress(true);
        ApiService apiService = ApiClient.create(ApiService.class);
        // The URL is absolute through @Url, so BASE_URL is ignored; for "stripe" the path ends in
        // stripe/tokens.
        apiService.createCardToken(ApiClient.GATEWAY_URL + gatewayName() + "/tokens", amount, text(R.id.edt_card_number), text(R.id.edt_card_expiry), text(R.id.edt_card_cvc)).enqueue(new ApiCallback<JsonObject>(this, true) {
            @Override
            protected void onError(Throwable t) {
                showProgress(false);
            }

            @Override
            protected void onUnsuccessful(Response<JsonObject> response) {
                showProgress(false);
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                showProgress(false);
                JsonObject data = response.body();
                if (AppUtils.isResponseOk(StripePayActivity.this, data)) {
                    // The result is set before finish so it is delivered to the caller.
                    returnToken(data);
                    finish();
                }
            }
        });
    }

    /**
     * Trims the text of an EditText by id; any other view type throws ClassCastException.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    /**
     * Gateway path segment used in the token URL; subclasses override it.
     */
    protected String gatewayName() {
        return "stripe";
    }

    /**
     * Expects both token and token_type in the body. The caller must match result code 23111, not
     * RESULT_OK.
     */
    protected void returnToken(JsonObject data) {
        Intent result = new Intent();
        result.putExtra("token", data.get("token").getAsString());
        result.putExtra("token_type", data.get("token_type").getAsString());
        setResult(23111, result);
    }
}
