/*
 * Checks the checkout screen's sums against the server's cart: item changes, pickup, tips, reward
 * points, coupons and address choice each move the payable amount, and each undo is expected to
 * bring it back to the starting total of $41.54. Every test opens a fresh checkout and settles
 * after each action before reading the screen.
 */
package com.alvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alvedor.activities.CouponActivity;
import com.alvedor.activities.OrderPaymentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.kaincart.R;

public class CheckoutTest extends AppTest {

    @Test
    public void launcherOpensCheckoutWithTheServersTotals() throws Exception {
        OrderPaymentActivity checkout = openCheckout();
        String screen = screen(checkout);
        System.out.println("Checkout shows: " + screen);

        // Rows read as name, unit price, the minus button's text and quantity; 2 x 12.50 + 4.00 +
        // 3 x 2.25 gives the 35.75 subtotal.
        assertTrue(screen, screen.contains("Jasmine rice 5kg | $12.50 | - | 2"));
        assertTrue(screen, screen.contains("Fresh eggs (12) | $4.00 | - | 1"));
        assertTrue(screen, screen.contains("Coconut milk | $2.25 | - | 3"));
        assertEquals("$35.75", text(checkout, R.id.actual_order_value));
        assertEquals("-$1.79", text(checkout, R.id.txt_offer_discount));
        // VAT is 12% of 35.75 - 1.79 = 33.96, which is 4.0752 and shows as 4.08.
        assertTrue(screen, screen.contains("VAT 12% | $4.08"));
        assertEquals("$3.50", text(checkout, R.id.txt_delivery_charge));
        // 35.75 - 1.79 + 4.08 + 3.50 = 41.54.
        assertEquals("$41.54", text(checkout, R.id.payable_amount));
        assertEquals(View.GONE, checkout.findViewById(R.id.linearEmptycart).getVisibility());
    }

    @Test
    public void plusMinusAndRemoveChangeTheItemsAndTotalsUntilTheCartIsEmpty() throws Exception {
        OrderPaymentActivity checkout = openCheckout();
        // A third bag of rice raises the subtotal to 48.25.
        click(item(checkout, 0, R.id.txt_item_plus));
        assertTrue(screen(checkout).contains("Jasmine rice 5kg | $12.50 | - | 3"));
        assertEquals("$54.84", text(checkout, R.id.payable_amount));

        // At quantity 1 the minus button removes the row, so the subtotal becomes 37.50 + 6.75 =
        // 44.25.
        click(item(checkout, 1, R.id.txt_item_minus));
        assertFalse(screen(checkout).contains("Fresh eggs"));
        assertEquals("$44.25", text(checkout, R.id.actual_order_value));

        // With the eggs gone, coconut milk is now the second row.
        click(item(checkout, 1, R.id.txt_item_remove));
        assertFalse(screen(checkout).contains("Coconut milk"));
        assertEquals("$43.39", text(checkout, R.id.payable_amount));

        // Removing the last item swaps the cart for the empty-cart view.
        click(item(checkout, 0, R.id.txt_item_remove));
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.linearEmptycart).getVisibility());
        assertEquals(View.GONE, checkout.findViewById(R.id.cartLayout).getVisibility());
    }

    @Test
    public void pickupDropsTheDeliveryChargeAndTips() throws Exception {
        OrderPaymentActivity checkout = openCheckout();
        click(checkout.findViewById(R.id.img_pickup));
        assertEquals(View.GONE, checkout.findViewById(R.id.layoutDeliveryCharges).getVisibility());
        assertEquals(View.GONE, checkout.findViewById(R.id.ll_tips).getVisibility());
        // 41.54 without the 3.50 delivery charge.
        assertEquals("$38.04", text(checkout, R.id.payable_amount));

        click(checkout.findViewById(R.id.img_delivery));
        assertEquals("$41.54", text(checkout, R.id.payable_amount));
    }

    @Test
    public void presetCustomAndClearedTipsChangeTheTotal() throws Exception {
        OrderPaymentActivity checkout = openCheckout();
        View tips = checkout.findViewById(R.id.ll_tip_options);
        // Preset tips are found by their tag.
        click(tips.findViewWithTag("2"));
        assertEquals("$2.00", text(checkout, R.id.txt_dasher_tip));
        // 41.54 + 2.00.
        assertEquals("$43.54", text(checkout, R.id.payable_amount));

        // An empty amount calls nothing back, so the $2 tip stays.
        enterCustomTip(tips, "");
        assertEquals("$43.54", text(checkout, R.id.payable_amount));
        enterCustomTip(tips, "7");
        assertEquals("$7.00", text(checkout, R.id.txt_dasher_tip));
        // The custom tip replaces the preset one: 41.54 + 7.00, not + 9.00.
        assertEquals("$48.54", text(checkout, R.id.payable_amount));

        // Clearing hides the tip row and brings back the untipped total.
        click(checkout.findViewById(R.id.txt_clear_tip));
        assertEquals(View.GONE, checkout.findViewById(R.id.layoutTip).getVisibility());
        assertEquals("$41.54", text(checkout, R.id.payable_amount));
    }

    @Test
    public void rewardPointsComeOffTheTotalWhileChecked() throws Exception {
        OrderPaymentActivity checkout = openCheckout();
        CheckBox useRewards = checkout.findViewById(R.id.check_reward);
        // setChecked fires the change listener like a tap, and settle lets any server answer land.
        useRewards.setChecked(true);
        settle();
        assertEquals("4.00", text(checkout, R.id.txt_reward_usage));
        // 41.54 - 4.00 of reward usage.
        assertEquals("$37.54", text(checkout, R.id.payable_amount));

        useRewards.setChecked(false);
        settle();
        assertEquals(View.GONE, checkout.findViewById(R.id.rewardUsageLayout).getVisibility());
        assertEquals("$41.54", text(checkout, R.id.payable_amount));
    }

    @Test
    public void aKnownCouponLowersTheTotalUntilDiscardedAndAnUnknownOneChangesNothing() throws Exception {
        OrderPaymentActivity checkout = openCheckout();
        click(checkout.findViewById(R.id.couponLinerLayout));
        CouponActivity coupons = next(checkout, CouponActivity.class);
        ((EditText) coupons.findViewById(R.id.edt_coupon_code)).setText("NOPE");
        // An unknown code shows the toast and keeps the coupon screen open.
        click(coupons.findViewById(R.id.txt_apply_coupon));
        assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast());
        assertFalse(coupons.isFinishing());

        ((EditText) coupons.findViewById(R.id.edt_coupon_code)).setText("save10");
        // The code is typed in lower case and expected back in upper case.
        click(coupons.findViewById(R.id.txt_apply_coupon));
        assertTrue(coupons.isFinishing());
        // The coupon screen finishes with a result, which backToCheckout hands to the checkout.
        backToCheckout(coupons);
        assertEquals("SAVE10", text(checkout, R.id.txt_coupon_code));
        assertEquals("-$3.40", text(checkout, R.id.txt_coupon_value));
        // The total drops 3.81, which is the 3.40 coupon plus 12% of it, so the coupon is expected
        // to come off before VAT.
        assertEquals("$37.73", text(checkout, R.id.payable_amount));

        // Discarding restores the placeholder text and the 41.54 total.
        click(checkout.findViewById(R.id.img_discard_coupon));
        assertEquals("Apply Coupon", text(checkout, R.id.txt_coupon_code));
        assertEquals(View.GONE, checkout.findViewById(R.id.couponLayout).getVisibility());
        assertEquals("$41.54", text(checkout, R.id.payable_amount));
    }

    @Test
    public void aChosenAddressShowsWithTheCartAndOneOutsideTheServiceAreaShowsNoLocation() throws Exception {
        OrderPaymentActivity checkout = openCheckout();
        // With no address chosen, the add-address row shows.
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.addAddressLayout).getVisibility());

        // The first address in the list is one inside the service area.
        chooseAddress(R.id.addAddressLayout, 0);
        assertEquals("Home", text(checkout, R.id.txt_address_type));
        assertEquals("12 Acacia St, near the chapel, Poblacion, Makati, Metro Manila, 1210", text(checkout, R.id.txt_address));
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.cartLayout).getVisibility());

        // Once an address is set, the list opens from the change row; the second address lies
        // outside the service area.
        chooseAddress(R.id.txt_add_change_address, 1);
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.noLocationFoundLayout).getVisibility());
        assertEquals(View.GONE, checkout.findViewById(R.id.cartLayout).getVisibility());
        // Go back on the no-location view closes the checkout.
        click(checkout.findViewById(R.id.txt_location_go_back));
        assertTrue(checkout.isFinishing());
    }

    private static void enterCustomTip(View tips, String amount) throws InterruptedException {
        ((RadioButton) tips.findViewWithTag("custom")).setChecked(false);
        // The custom radio was unchecked first so this click counts as a new choice; a click on a
        // checked RadioButton changes nothing.
        click(tips.findViewWithTag("custom"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(amount);
        // The dialog's view is the EditText that CustomTipDialog builds.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static View item(OrderPaymentActivity checkout, int position, int id) {
        // getChildAt counts laid-out rows, which match list positions while every row is on
        // screen.
        return ((RecyclerView) checkout.findViewById(R.id.cart_item_list_rv)).getChildAt(position).findViewById(id);
    }
}
