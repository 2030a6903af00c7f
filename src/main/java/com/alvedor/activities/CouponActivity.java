/*
 * Takes a code from the text field and posts it with the saved token, store id and customer id. It
 * finishes only on an accepted answer and sets no result. On a network error or error status it
 * just hides the progress, leaving the typed code in place for another try.
 */
package com.alvedor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alvedor.b.BaseActivity;
import com.alvedor.f.ApiCallback;
import com.alvedor.f.ApiClient;
import com.alvedor.f.ApiService;
import com.alvedor.util.AppUtils;
import com.google.gson.JsonObject;

import app.kaincart.R;
import retrofit2.Response;

/**
 * Applies a coupon code to the server's cart and closes; the checkout fetches the cart again on
 * resume. A code the server refuses shows its message and the screen stays.
 */
public class CouponActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // Declared final so the click listener can read the field at tap time.
        final EditText edtCouponCode = (EditText) findViewById(R.id.edt_coupon_code);
        findViewById(R.id.txt_apply_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read and trimmed on each tap, so surrounding spaces are not sent; an empty field
                // still sends an empty code.
                applyCoupon(edtCouponCode.getText().toString().trim());
            }
        });
    }

    private void applyCoupon(String couponCode) {
        // All three callback branches hide this again, so it never outlives the call.
        showProgress(true);
        ApiService apiService = ApiClient.create(ApiService.class);
        // With the flag true, ApiCallback toasts network failures and error statuses before the
        // branches below run.
        apiService.applyCoupon("Bearer " + AppUtils.getToken(this), AppUtils.getStore(this).getId(), AppUtils.getCustomerId(this), couponCode).enqueue(new ApiCallback<JsonObject>(this, true) {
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
                // Only an accepted answer closes the screen.
                if (AppUtils.isResponseOk(CouponActivity.this, response.body())) {
                    finish();
                }
            }
        });
    }
}
