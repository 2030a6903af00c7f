/*
 * Builds a ListView in code and fetches the customer's addresses with the saved token and customer
 * id. The list is filled only when an accepted answer comes back, so it stays empty until then. A
 * tap saves that Address under the "selected_address" preference and closes. Nothing goes back as
 * an activity result, so the caller must read the preference.
 */
package com.alvedor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvedor.b.BaseActivity;
import com.alvedor.f.ApiCallback;
import com.alvedor.f.ApiClient;
import com.alvedor.f.ApiService;
import com.alvedor.model.Address;
import com.alvedor.util.AppUtils;
import com.alvedor.util.PrefsUtils;
import com.google.gson.JsonObject;

import retrofit2.Response;

/**
 * The customer's saved addresses; the one tapped becomes the selected address and the screen
 * closes.
 */
public class AddressListActivity extends BaseActivity {

    private ListView addressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Choose address");
        addressList = new ListView(this);
        setContentView(addressList);

        // Every callback branch below hides the progress again; a new branch must do the same or
        // the dialog stays up.
        showProgress(true);
        ApiService apiService = ApiClient.create(ApiService.class);
        // The header value is "Bearer " plus the saved token. With the flag true, network failures
        // and error statuses are toasted.
        apiService.getAddresses("Bearer " + AppUtils.getToken(this), AppUtils.getCustomerId(this)).enqueue(new ApiCallback<JsonObject>(this, true) {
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
                // The body is read only when AppUtils.isResponseOk accepts it; otherwise no list
                // is set.
                if (AppUtils.isResponseOk(AddressListActivity.this, data)) {
                    // The "addresses" element is turned back into JSON text so Gson can map it
                    // into Address objects by field name.
                    showAddresses(AppUtils.fromJson(AppUtils.toJson(data.get("addresses")), Address[].class));
                }
            }
        });
    }

    /**
     * Row text is built in array order, so a row's position is also the index of its Address,
     * which the click listener relies on.
     */
    private void showAddresses(final Address[] addresses) {
        String[] lines = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            // Each row reads "type: address, city"; a missing field shows as the text null.
            lines[i] = addresses[i].getType() + ": " + addresses[i].getAddress() + ", " + addresses[i].getCity();
        }
        addressList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole Address object is stored, not just its id.
                PrefsUtils.save(AddressListActivity.this, "selected_address", addresses[position]);
                finish();
            }
        });
    }
}
