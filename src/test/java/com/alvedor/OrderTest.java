/*
 * Drives orders from the checkout to the server and checks what it receives: delivery date and
 * times from the timeslot screen or the advanced pickers, delivery now, cash, a zero total, card
 * payments, and the checks that stop an order. Time-dependent tests fix the server clock with
 * saturdayMorning, and lastOrder reads the newest order the server recorded; each mid-test server
 * restart is followed by a new checkout.
 */
package com.alvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.activities.ConfirmedOrderActivity;
import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.activities.PayStackActivity;
import com.alvedor.activities.StripePayActivity;
import com.alvedor.activities.TimeslotActivity;
import com.alvedor.stub.PaymentGateway;
import com.alvedor.stub.ShopServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

import app.kaincart.R;

public class OrderTest extends AppTest {

    /** Saturday 19 December, 10:30: the 09:00 slot has gone, Sunday is closed. */
    private static void saturdayMorning() {
        // The fixed clock reads 10:30 in the default zone, whatever zone the test machine uses.
        ZoneId zone = ZoneId.systemDefault();
        ShopServer.clock = Clock.fixed(LocalDateTime.of(2026, 12, 19, 10, 30).atZone(zone).toInstant(), zone);
    }

    private static JsonObject lastOrder() {
        // Orders are kept in arrival order, so the last entry is the one just placed; on an empty
        // list get(-1) throws.
        return ShopServer.orders.get(ShopServer.orders.size() - 1);
    }

    @Test
    public void theFirstFreeSlotIsChosenAndTheSlotScreensChoiceIsOrdered() throws Exception {
        saturdayMorning();
        OrderPaymentActivity checkout = openCheckout();
        // At 10:30 the day's first slot has passed, so the checkout preselects the next free one,
        // 12:00 to 3:00 PM.
        assertEquals("19-Dec-2026 12:00 PM To 03:00 PM", text(checkout, R.id.txt_delivery_time));

        click(checkout.findViewById(R.id.timeslotLinerLayout));
        TimeslotActivity slots = next(checkout, TimeslotActivity.class);
        ListView list = list(slots);
        // Five free slots: the day's two remaining ones, none on the closed day, then three on the
        // day after; index 2 is that day's 09:00 slot.
        assertEquals(5, list.getCount());
        // The preselected slot shows as checked in the list.
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals("21-Dec-2026 09:00 AM To 12:00 PM", list.getItemAtPosition(2));
        list.performItemClick(null, 2, 0);
        backToCheckout(slots);
        assertEquals("21-Dec-2026 09:00 AM To 12:00 PM", text(checkout, R.id.txt_delivery_time));

        chooseAddress(R.id.addAddressLayout, 0);
        // The chosen slot goes out in the server's formats: date as yyyy-MM-dd, times as HH:mm:ss.
        click(checkout.findViewById(R.id.continue_txt));
        assertEquals("2026-12-21", lastOrder().get("delivery_date").getAsString());
        assertEquals("09:00:00", lastOrder().get("delivery_start_time").getAsString());
        assertEquals("12:00:00", lastOrder().get("delivery_end_time").getAsString());
        assertEquals(ConfirmedOrderActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());

        // When the server cannot give the timeslots, the row opens nothing.
        ShopServer.start();
        ShopServer.data.remove("schedule");
        checkout = openCheckout();
        click(checkout.findViewById(R.id.timeslotLinerLayout));
        // Null means the row started no activity.
        assertNull(shadowOf(checkout).getNextStartedActivity());
    }

    @Test
    public void advancedDeliveryDateAndTimeComeFromTheSheets() throws Exception {
        saturdayMorning();
        // show_timeslot false switches the checkout to the advanced date and time pickers.
        ShopServer.data.getAsJsonObject("store").getAsJsonObject("config").addProperty("show_timeslot", false);
        OrderPaymentActivity checkout = openCheckout();
        assertEquals(View.GONE, checkout.findViewById(R.id.txt_delivery_time).getVisibility());
        click(checkout.findViewById(R.id.checkbox_advanced_delivery_time));
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.advancedDeliveryDateTimeLayout).getVisibility());

        click(checkout.findViewById(R.id.txt_advanced_delivery_date));
        RecyclerView sheet = checkout.findViewById(R.id.dateTimeRecyclerView);
        // Two dates have free slots: the fixed day and the day after the closed one.
        assertEquals(2, sheet.getAdapter().getItemCount());
        click(sheet.getChildAt(1));
        // Choosing the second date also selects its first slot, 09:00 AM.
        assertEquals("21-Dec-2026", text(checkout, R.id.txt_advanced_delivery_date));
        assertEquals("09:00 AM", text(checkout, R.id.txt_advanced_delivery_time));

        click(checkout.findViewById(R.id.txt_advanced_delivery_time));
        // That day has three slots; the third starts at 03:00 PM and is sent as 15:00:00.
        assertEquals(3, sheet.getAdapter().getItemCount());
        click(sheet.getChildAt(2));
        assertEquals("03:00 PM", text(checkout, R.id.txt_advanced_delivery_time));

        chooseAddress(R.id.addAddressLayout, 0);
        click(checkout.findViewById(R.id.continue_txt));
        assertEquals("2026-12-21", lastOrder().get("delivery_date").getAsString());
        assertEquals("15:00:00", lastOrder().get("delivery_start_time").getAsString());
        // 0 marks an advanced-time order, against 1 for delivery now.
        assertEquals("0", lastOrder().get("delivery_option").getAsString());

        // The pickers open no sheet when every slot is taken, nor when the server cannot give
        // the timeslots.
        for (int i = 0; i < 2; i++) {
            ShopServer.start();
            ShopServer.data.getAsJsonObject("store").getAsJsonObject("config").addProperty("show_timeslot", false);
            // A lead time of 10000 minutes leaves no slot free; the second round also drops the
            // schedule.
            ShopServer.data.getAsJsonObject("schedule").addProperty("lead_minutes", 10000);
            if (i == 1) {
                ShopServer.data.remove("schedule");
            }
            checkout = openCheckout();
            click(checkout.findViewById(R.id.checkbox_advanced_delivery_time));
            click(checkout.findViewById(R.id.txt_advanced_delivery_date));
            click(checkout.findViewById(R.id.txt_advanced_delivery_time));
            // A null adapter shows that neither picker ever filled the sheet.
            assertNull(((RecyclerView) checkout.findViewById(R.id.dateTimeRecyclerView)).getAdapter());
        }
    }

    @Test
    public void deliveryNowSendsTodayFromNowToTheStoresDeliveryTime() throws Exception {
        // No clock is fixed here, so the date is checked against the machine's current date.
        ShopServer.data.getAsJsonObject("store").getAsJsonObject("config").addProperty("show_timeslot", false);
        OrderPaymentActivity checkout = openCheckout();
        chooseAddress(R.id.addAddressLayout, 0);
        click(checkout.findViewById(R.id.continue_txt));

        assertEquals("1", lastOrder().get("delivery_option").getAsString());
        assertEquals(LocalDate.now().toString(), lastOrder().get("delivery_date").getAsString());
        LocalTime start = LocalTime.parse(lastOrder().get("delivery_start_time").getAsString());
        // Delivery now is expected to span 45 minutes from the start time the app sends.
        assertEquals(start.plusMinutes(45), LocalTime.parse(lastOrder().get("delivery_end_time").getAsString()));
    }

    @Test
    public void aCashOrderShowsItsTotalsAndEmptiesTheCart() throws Exception {
        OrderPaymentActivity checkout = openCheckout();
        chooseAddress(R.id.addAddressLayout, 0);
        ((EditText) checkout.findViewById(R.id.txt_remarks)).setText("Ring twice");
        click(checkout.findViewById(R.id.continue_txt));

        ConfirmedOrderActivity confirmed = next(checkout, ConfirmedOrderActivity.class);
        assertEquals("Order #1001 placed", text(confirmed, R.id.txt_order_number));
        // The confirmation lists the totals and ends with the same 41.54 the checkout showed.
        assertTrue(text(confirmed, R.id.txt_order_totals).endsWith("Total: $41.54"));
        assertEquals("Ring twice", lastOrder().get("remarks").getAsString());
        assertEquals("7", lastOrder().get("address_id").getAsString());
        // A fresh checkout opened after the order finds the cart emptied.
        assertEquals(View.VISIBLE, openCheckout().findViewById(R.id.linearEmptycart).getVisibility());
    }

    @Test
    public void aTotalOfZeroIsSubmittedAsCashWhateverTheGateway() throws Exception {
        // A balance of 1000 points covers the whole total.
        ShopServer.data.getAsJsonObject("customer").addProperty("reward_points", 1000);
        OrderPaymentActivity checkout = openCheckout();
        chooseAddress(R.id.addAddressLayout, 0);
        ((CheckBox) checkout.findViewById(R.id.check_reward)).setChecked(true);
        settle();
        assertEquals("$0.0", text(checkout, R.id.payable_amount));
        click(checkout.findViewById(R.id.payment_options).findViewWithTag("stripe"));
        click(checkout.findViewById(R.id.continue_txt));
        // Stripe was tapped, but a zero total is expected to go out as cod.
        assertEquals("cod", lastOrder().get("payment_gateway").getAsString());
    }

    @Test
    public void eachCheckStopsTheOrderWithItsMessage() throws Exception {
        // An empty gateway list and zero schedule days leave no payment method and no slot.
        ShopServer.data.getAsJsonObject("store").add("payment_gateways", new JsonArray());
        ShopServer.data.getAsJsonObject("schedule").addProperty("days", 0);
        OrderPaymentActivity checkout = openCheckout();
        // The payment check stops the order first, even though no address is chosen either.
        click(checkout.findViewById(R.id.continue_txt));
        assertEquals("Please select payment method", ShadowToast.getTextOfLatestToast());

        ShopServer.start();
        ShopServer.data.getAsJsonObject("schedule").addProperty("days", 0);
        checkout = openCheckout();
        click(checkout.findViewById(R.id.continue_txt));
        assertEquals("Please select address", ShadowToast.getTextOfLatestToast());
        // Pickup needs no address, so the next check, the empty schedule, stops it.
        click(checkout.findViewById(R.id.img_pickup));
        click(checkout.findViewById(R.id.continue_txt));
        assertEquals("Please select delivery date time", ShadowToast.getTextOfLatestToast());
        // None of the stopped attempts reached the server.
        assertTrue(ShopServer.orders.isEmpty());
    }

    @Test
    public void withLocationOffTheDialogOffersTheSettings() throws Exception {
        OrderPaymentActivity checkout = openCheckout();
        chooseAddress(R.id.addAddressLayout, 0);
        // Location is switched off after the address is chosen, so only the order step sees it.
        shadowOf((LocationManager) checkout.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        click(checkout.findViewById(R.id.continue_txt));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The Settings button starts the system location settings screen instead of placing the
        // order.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(checkout).getNextStartedActivity().getAction());
        assertTrue(ShopServer.orders.isEmpty());
    }

    @Test
    public void aDeclinedCardSubmitsNothing() throws Exception {
        // approve is not set in this test, so the card is expected to be refused.
        StripePayActivity pay = payByCard("stripe", StripePayActivity.class);
        assertEquals("Your card was declined", ShadowToast.getTextOfLatestToast());
        // The payment screen stays open for another try.
        assertFalse(pay.isFinishing());
        assertTrue(ShopServer.orders.isEmpty());
    }

    @Test
    public void approvedStripeAndPaystackTokensGoWithTheOrder() throws Exception {
        PaymentGateway.approve = true;
        // The pay screen's result reaches the checkout, which then submits the order with the card
        // token.
        backToCheckout(payByCard("stripe", StripePayActivity.class));
        assertTrue(lastOrder().get("token").getAsString().startsWith("stripe_tok_"));
        assertEquals("card", lastOrder().get("token_type").getAsString());
        // After the paid order, the checkout starts the confirmation screen.
        assertNotNull(next(checkout.get(), ConfirmedOrderActivity.class));

        // The server restarts before the second gateway, and approve is set again for it.
        ShopServer.start();
        PaymentGateway.approve = true;
        backToCheckout(payByCard("paystack", PayStackActivity.class));
        assertTrue(lastOrder().get("token").getAsString().startsWith("paystack_tok_"));
        assertEquals("paystack", lastOrder().get("payment_gateway").getAsString());
    }

    /**
     * The bound lets PayStackActivity share StripePayActivity's card fields and pay button here.
     */
    private <T extends StripePayActivity> T payByCard(String gateway, Class<T> screen) throws Exception {
        OrderPaymentActivity checkout = openCheckout();
        chooseAddress(R.id.addAddressLayout, 0);
        click(checkout.findViewById(R.id.payment_options).findViewWithTag(gateway));
        click(checkout.findViewById(R.id.continue_txt));
        T pay = next(checkout, screen);
        // The pay screen shows the same 41.54 the checkout computed.
        assertEquals("Pay $41.54", text(pay, R.id.txt_pay_amount));
        ((EditText) pay.findViewById(R.id.edt_card_number)).setText("4242424242424242");
        click(pay.findViewById(R.id.txt_pay));
        return pay;
    }
}
