/*
 * Reads the Order passed as the serializable "order" extra. It shows a heading with the order id
 * and one line per order total.
 */
package com.alvedor.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.alvedor.b.BaseActivity;
import com.alvedor.model.Order;
import com.alvedor.util.AppUtils;

import app.kaincart.R;

/**
 * Shows the placed order it is given: its number and totals.
 */
public class ConfirmedOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmed_order);
        Order order = (Order) getIntent().getSerializableExtra("order");
        String currency = AppUtils.getStore(this).getCurrency();
        ((TextView) findViewById(R.id.txt_order_number)).setText("Order #" + order.getId() + " placed");
        // Each total ends with a newline; the trim below removes the one after the last line.
        StringBuilder totals = new StringBuilder();
        for (Order.OrderTotal orderTotal : order.getOrder_totals()) {
            // The amount is appended as the server's string, with the currency before it and no
            // formatPrice step, e.g. "Total: " then currency then amount.
            totals.append(orderTotal.getName()).append(": ").append(currency).append(orderTotal.getAmount()).append('\n');
        }
        ((TextView) findViewById(R.id.txt_order_totals)).setText(totals.toString().trim());
    }
}
