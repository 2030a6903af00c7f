package com.alvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alvedor.activities.OrderPaymentActivity;

import org.junit.Test;

import app.kaincart.R;

public class CheckoutTest extends AppTest {

    @Test
    public void launcherOpensCheckoutWithTheServersTotals() throws Exception {
        OrderPaymentActivity checkout = openCheckout();
        String screen = screen(checkout);
        System.out.println("Checkout shows: " + screen);

        assertTrue(screen, screen.contains("Jasmine rice 5kg | $12.50 | - | 2"));
        assertTrue(screen, screen.contains("Fresh eggs (12) | $4.00 | - | 1"));
        assertTrue(screen, screen.contains("Coconut milk | $2.25 | - | 3"));
        assertEquals("$35.75", text(checkout, R.id.actual_order_value));
        assertEquals("-$1.79", text(checkout, R.id.txt_offer_discount));
        assertTrue(screen, screen.contains("VAT 12% | $4.08"));
        assertEquals("$3.50", text(checkout, R.id.txt_delivery_charge));
        assertEquals("$41.54", text(checkout, R.id.payable_amount));
        assertEquals(View.GONE, checkout.findViewById(R.id.linearEmptycart).getVisibility());
    }
}
