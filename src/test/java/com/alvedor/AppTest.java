/*
 * Base for the screen tests: restarts the server before each test, runs activities under
 * Robolectric, and moves between screens by replaying the intents each activity started. settle
 * must follow every action that reaches the server, and openCheckout must run before
 * backToCheckout or chooseAddress, because both use the checkout controller it stores.
 */
package com.alvedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedor.activities.AddressListActivity;
import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.activities.SplashActivity;
import com.alvedor.stub.ShopServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts each test on a fresh server stand-in and opens screens the way the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set by openCheckout and kept so later steps can deliver results to, pause and resume the
     * same screen.
     */
    protected ActivityController<OrderPaymentActivity> checkout;

    @Before
    public void startServer() throws Exception {
        ShopServer.start();
    }

    /** Lets the server's answers reach the main thread and the screen lay itself out. */
    public static void settle() throws InterruptedException {
        // Each round sleeps so answers made on other threads can arrive, then advances the paused
        // main looper by 50 ms: about half a second of real time and 1.25 s of looper time in all.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Opens the activity that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // getNextStartedActivity consumes the intent, so each started screen can be opened this
        // way only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The launcher, signed in, hands over to the checkout. */
    public OrderPaymentActivity openCheckout() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        // The checkout gets the exact intent the launcher started, extras included.
        checkout = Robolectric.buildActivity(OrderPaymentActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        settle();
        return checkout.get();
    }

    /** Back on the checkout from a screen it opened; a result, if any, goes to it first. */
    public void backToCheckout(Activity from) throws InterruptedException {
        if (shadowOf(from).getResultIntent() != null) {
            // receiveResult needs the request the checkout started for a result, so that request
            // is taken from its queue first.
            Intent request = shadowOf(checkout.get()).getNextStartedActivityForResult().intent;
            shadowOf(checkout.get()).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        }
        // Pausing and resuming runs the checkout's lifecycle as returning from another screen
        // would.
        checkout.pause().resume();
        settle();
    }

    /** Opens the address list through the given row of the checkout and taps an address. */
    public void chooseAddress(int rowId, int position) throws InterruptedException {
        click(checkout.get().findViewById(rowId));
        AddressListActivity addresses = next(checkout.get(), AddressListActivity.class);
        list(addresses).performItemClick(null, position, 0);
        backToCheckout(addresses);
    }

    /** The list that a screen shows as its whole content. */
    public static ListView list(Activity activity) {
        // Assumes the content view's first child is the ListView; any other layout fails with
        // ClassCastException.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void click(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    /** The texts the screen shows, in order, joined with " | ". */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped with all its children, so GONE or INVISIBLE parts
        // never show in the text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Depth-first order follows the view tree, which is why a cart row reads as name |
            // price | - | quantity.
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
