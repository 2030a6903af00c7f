/*
 * Runs the checkout screen: it shows the cart as priced by the server and lets the user pick
 * delivery or pickup, an address, a delivery slot, a tip, reward points, a coupon and a payment
 * option, then places the order. The choices live in fields (orderType, tipAmount, address, the
 * reward checkbox and the three slot strings) that the cart fetch, update and remove requests
 * send. Each successful cart reply replaces cart and runs updateOrderDetails to redraw the
 * summary. onCreate builds the views and starts loadTimeslots, and onResume rereads the address
 * and fetches the cart, so cart stays null until that first fetch succeeds. Continue runs
 * placeOrder and then startPayment, which either submits at once or opens a pay screen whose
 * result reaches submitOrder through onActivityResult.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.kaincart.R;

import com.google.gson.JsonObject;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.alvedor.a.CartItemsAdapter;
import com.alvedor.a.TimeslotAdapter;
import com.alvedor.b.BaseActivity;
import com.alvedor.f.ApiClient;
import com.alvedor.f.ApiService;
import com.alvedor.f.ApiCallback;
import com.alvedor.font.RadioButtonNunitoBold;
import com.alvedor.font.RadioButtonRegularNunito;
import com.alvedor.font.TextViewNunitoRegular;
import com.alvedor.model.Address;
import com.alvedor.model.Cart;
import com.alvedor.model.CartItem;
import com.alvedor.model.Order;
import com.alvedor.model.Store;
import com.alvedor.model.Timeslot;
import com.alvedor.util.CustomTipDialog;
import com.alvedor.util.LocationRequestDialog;
import com.alvedor.util.PrefsUtils;
import com.alvedor.util.AppUtils;
import com.alvedor.util.ViewUtils;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import retrofit2.Call;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * The activity itself is the click listener for the advanced date label, the advanced time label
 * and the clear-tip link. The separate clickListener field serves the coupon row, the slot row,
 * the continue button and the coupon discard icon.
 */
public class OrderPaymentActivity extends BaseActivity implements View.OnClickListener, PaymentResultListener {

    /**
     * Delivery address read from AppUtils.getSelectedAddress on every onResume. Null means none is
     * chosen: placeOrder then refuses delivery orders, and cart requests send a null address id.
     */
    Address address;
    private TextView txtAddressType;
    private TextView txtName;
    private TextView txtAddress;
    private LinearLayout addAddressLayout,layoutGetOrderDetail;
    private LinearLayout couponLayout, couponLinerLayout, offerDiscountLayout, timeslotLinerLayout;
    private LinearLayout addressLayout, linearEmptyCart;
    private TextView continueTxt, couponCodeDescription,txtRemarks, payableAmount, txtTotalPay, txtCouponValue, txtCouponCode, txtGoBack, txtOfferDiscount, actualOrderValue, txtDeliveryCharge;
    /**
     * Set by submitOrder before the request and cleared in each of its three callbacks. While it
     * is true, placeOrder refuses a second submission.
     */
    private boolean orderInProcess;
    private CartItemsAdapter cartItemsAdapter;
    /**
     * Slot sent with the order, with the date as yyyy-MM-dd and the times as HH:mm:ss. They stay
     * null until a slot is picked or the cart reports a current timeslot, or until submitOrder
     * fills them from the clock for delivery now.
     */
    String deliveryDate,deliveryStartTime,deliveryEndTime;
    /**
     * Last cart returned by the server, and null until a getCart, update, remove or coupon call
     * succeeds. The coupon row handler and startPayment read it, so they depend on one of those
     * calls having completed.
     */
    Cart cart;
    TextView txtAddChangeAddress,txtDeliveryTime;
    /**
     * Name tag of the checked payment radio button. setupPaymentOptions checks the first gateway
     * as it builds the list, so the field is null only when the store lists no gateways.
     */
    String paymentGateway = null;
    /**
     * Holds "delivery" or "pickup" and is changed only through setOrderType. It is sent with every
     * cart request and with the order, and a cart's delivery_type overrides it in
     * updateOrderDetails.
     */
    String orderType = "delivery";
    RecyclerView dateTimeRecyclerView;
    RelativeLayout bottomSheetDateTime;
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * Tip sent with each cart request so the server includes it in the totals. It is reset to 0
     * when pickup is chosen, when the tip is cleared, or when the config disables delivery.
     */
    double tipAmount;
    Store store;
    LinearLayout lytProgress,linearCheckReward,rewardUsageLayout,layoutDeliveryCharges,layoutTip,llTips;
    RecyclerView cartItemListRv;
    TextView txtRewardUsage,txtDasherTip,txtClearTip;
    ImageView imgCouponArrowForward, imgDiscardCoupon;
    NestedScrollView nestedScroll;
    RelativeLayout cartLayout;
    CheckBox checkReward;
    /**
     * Result of AppUtils.calculateDistance for the chosen address's coordinates.
     * updateOrderDetails compares it with store.getService_area() to decide whether to show the
     * out-of-area layout.
     */
    Float serviceDistance;
    RelativeLayout noLocationFoundLayout;
    Calendar calendar = Calendar.getInstance();
    /**
     * Days with their slots, filled by loadTimeslots. The field is null until that call succeeds
     * with a timeslots field, and while it is null the date and time pickers and the slot screen
     * do not open.
     */
    Timeslot[] timeslots;
    LinearLayout advancedDeliveryDateTimeLayout,linearTimeSelection;
    LinearLayout deliverySelectionLayout;
    TextView advancedDeliveryDate, advancedDeliveryTime, deliveryNowLabel, advancedDeliveryLabel;
    TextView imgDelivery, imgPickup,txtChooseDeliveryPickup;
    LinearLayout linearAddressLayout;
    CheckBox checkboxDeliveryNow, checkboxAdvancedDeliveryTime;
    /**
     * Follows whichever of the two delivery checkboxes was last checked, and submitOrder sends it
     * unchanged. It starts at 0 even before either box is checked.
     */
    int deliveryOption = 0; //0-advanced delivery,1-regular delivery
    ImageView timeSlotMoveArrow;
    RadioGroup  tipRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment);
        // Created in code before any listener that calls clearCheck on it. setupTips fills it
        // later and attaches it to ll_tip_options.
        tipRadioGroup = new RadioGroup(this);

        // Lets the Checkout library prepare its resources before any payment is made.
        Checkout.preload(getApplicationContext());

        // The store's config decides which of the pickup, delivery and timeslot controls show.
        // With a null config the pickup selector is hidden and delivery remains the order type.
        store = AppUtils.getStore(this);
        layoutTip = (LinearLayout)findViewById(R.id.layoutTip);
        llTips = (LinearLayout) findViewById(R.id.ll_tips);
        txtChooseDeliveryPickup = (TextView) findViewById(R.id.txt_choose_delivery_pickup);
        deliverySelectionLayout = (LinearLayout) findViewById(R.id.deliverySelectionLayout);
        // The delivery/pickup selector appears only when the config exists and enables pickup.
        if (store.getConfig() == null || !store.getConfig().isEnable_pickup()) {
            deliverySelectionLayout.setVisibility(View.GONE);
        }

        advancedDeliveryDateTimeLayout = (LinearLayout) findViewById(R.id.advancedDeliveryDateTimeLayout);
        linearTimeSelection = (LinearLayout) findViewById(R.id.linearTimeSelection);
        checkboxDeliveryNow = (CheckBox) findViewById(R.id.checkbox_delivery_now);
        checkboxAdvancedDeliveryTime = (CheckBox) findViewById(R.id.checkbox_advanced_delivery_time);

        // Only the checked transition is handled. Checking this box hides the advanced date/time
        // row, unchecks the other box and sets deliveryOption to 1.
        checkboxDeliveryNow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    advancedDeliveryDateTimeLayout.setVisibility(View.GONE);
                    checkboxAdvancedDeliveryTime.setChecked(false);
                    deliveryOption = 1;
                }
            }
        });

        // Mirror of the listener above: checking advanced delivery shows the date/time row and
        // sets deliveryOption to 0. Each nested setChecked(false) fires the other listener with
        // false, which it ignores, so the two listeners do not call each other in a loop.
        checkboxAdvancedDeliveryTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    checkboxDeliveryNow.setChecked(false);
                    advancedDeliveryDateTimeLayout.setVisibility(View.VISIBLE);
                    deliveryOption = 0;
                }
            }
        });

        bottomSheetDateTime = (RelativeLayout) findViewById(R.id.bottomSheetDateTime);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetDateTime);
        // Tapping the expanded sheet collapses it. The same collapse happens after setDeliveryDate
        // or setDeliveryTime stores a value.
        bottomSheetDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        dateTimeRecyclerView = (RecyclerView) findViewById(R.id.dateTimeRecyclerView);
        dateTimeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        linearAddressLayout = (LinearLayout) findViewById(R.id.linearAddressLayout);
        advancedDeliveryLabel = (TextView) findViewById(R.id.txt_advanced_delivery_label);
        deliveryNowLabel = (TextView) findViewById(R.id.txt_delivery_now_label);
        imgPickup = (TextView) findViewById(R.id.img_pickup);
        // Switching to pickup drops any tip, hides the tip options and refetches the cart, so the
        // server recomputes the totals for pickup.
        imgPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipAmount = 0.0;
                tipRadioGroup.clearCheck();
                llTips.setVisibility(View.GONE);
                setOrderType("pickup");
                refreshCart();
            }
        });

        imgDelivery = (TextView) findViewById(R.id.img_delivery);
        // The condition reduces to pickup enabled and delivery disabled. With pickup=true and
        // delivery=false this branch runs; with both false the else branch runs and delivery stays
        // clickable.
        if (store.getConfig() != null && ((store.getConfig().isEnable_pickup() || store.getConfig().isEnable_delivery()) && !store.getConfig().isEnable_delivery())) {
            // Delivery is disabled: only pickup can be chosen
            tipAmount = 0.0;
            tipRadioGroup.clearCheck();
            llTips.setVisibility(View.GONE);
            // No click listener is attached to the delivery option in this branch, so the user
            // sees it struck through and greyed and cannot select it.
            imgDelivery.setPaintFlags(imgDelivery.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            setOrderType("pickup");
            imgDelivery.setTextColor(getResources().getColor(R.color.material_grey_400));
        } else {
            imgDelivery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llTips.setVisibility(View.VISIBLE);
                    setOrderType("delivery");
                    refreshCart();
                }
            });
            // Applies the starting "delivery" value so the selector's highlight and labels match
            // orderType from the first frame.
            setOrderType(orderType);
        }

        noLocationFoundLayout = (RelativeLayout) findViewById(R.id.noLocationFoundLayout);
        cartLayout = (RelativeLayout) findViewById(R.id.cartLayout);
        nestedScroll = (NestedScrollView) findViewById(R.id.nestedScroll);
        layoutGetOrderDetail = (LinearLayout) findViewById(R.id.layoutGetOrderDetail);
        // Tapping the summary row scrolls the page to its bottom, where the price breakdown sits.
        layoutGetOrderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nestedScroll.fullScroll(View.FOCUS_DOWN);
            }
        });

        txtRemarks = (TextView)findViewById(R.id.txt_remarks);
        linearEmptyCart = (LinearLayout) findViewById(R.id.linearEmptycart);
        addAddressLayout = (LinearLayout) findViewById(R.id.addAddressLayout);
        // Opens the address list with hide_my_location set. The new choice is not returned as a
        // result; onResume rereads the selected address when the screen comes back.
        addAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addAddressActivity = new Intent(OrderPaymentActivity.this.getBaseContext(), AddressListActivity.class);
                addAddressActivity.putExtra("hide_my_location", true);
                startActivity(addAddressActivity);
            }
        });

        txtGoBack = (TextView) findViewById(R.id.txt_go_back);
        txtGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //Back button on No Location found layout
        TextView txtLocationGoBack = (TextView) findViewById(R.id.txt_location_go_back);
        txtLocationGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lytProgress = (LinearLayout) findViewById(R.id.lyt_progress);
        addressLayout = (LinearLayout) findViewById(R.id.addressLayout);

        // Continue, like the coupon and slot rows, is routed through the clickListener field.
        continueTxt = (TextView) findViewById(R.id.continue_txt);
        continueTxt.setOnClickListener(clickListener);

        timeSlotMoveArrow = (ImageView) findViewById(R.id.imgTimeSlotMoveArrow);

        txtDeliveryTime = (TextView) findViewById(R.id.txt_delivery_time);
        // With timeslots turned off, the slot row is hidden and delivery now is pre-checked, which
        // fires its listener and sets deliveryOption to 1. With timeslots on, or with no config,
        // the row holding the now/advanced checkboxes is hidden instead.
        if (store.getConfig() != null && !store.getConfig().isShow_timeslot()) {
            txtDeliveryTime.setVisibility(View.GONE);
            timeSlotMoveArrow.setVisibility(View.GONE);
            checkboxDeliveryNow.setChecked(true);
        } else {
            linearTimeSelection.setVisibility(View.GONE);
        }


        //Address layout
        txtAddressType = (TextView) findViewById(R.id.txt_address_type);
        txtName = (TextView) findViewById(R.id.txt_name);
        txtAddress = (TextView) findViewById(R.id.txt_address);
        txtAddChangeAddress = (TextView) findViewById(R.id.txt_add_change_address);

        txtAddChangeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same screen and extra as addAddressLayout, and the choice is read back in
                // onResume in the same way.
                Intent addAddressActivity = new Intent(OrderPaymentActivity.this.getBaseContext(), AddressListActivity.class);
                addAddressActivity.putExtra("hide_my_location", true);
                startActivity(addAddressActivity);
            }
        });
        TextView txtEditLocation = (TextView) findViewById(R.id.txt_edit_location);
        // The out-of-area layout offers the same address change, so the user can switch to an
        // address inside the service area.
        txtEditLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addAddressActivity = new Intent(OrderPaymentActivity.this, AddressListActivity.class);
                addAddressActivity.putExtra("hide_my_location", true);
                startActivity(addAddressActivity);
            }
        });

        couponCodeDescription = (TextView) findViewById(R.id.coupon_code_description);
        txtCouponValue = (TextView) findViewById(R.id.txt_coupon_value);
        txtCouponCode = (TextView) findViewById(R.id.txt_coupon_code);

        txtCouponValue = (TextView) findViewById(R.id.txt_coupon_value);
        txtCouponCode = (TextView) findViewById(R.id.txt_coupon_code);

        imgCouponArrowForward = (ImageView) findViewById(R.id.img_coupon_arrow_forward);
        imgDiscardCoupon = (ImageView) findViewById(R.id.img_discard_coupon);
        // The discard icon goes through clickListener to reloadCart, which removes the coupon on
        // the server.
        imgDiscardCoupon.setOnClickListener(clickListener);

        //Offer discount Details layout
        offerDiscountLayout = (LinearLayout) findViewById(R.id.offerDiscountLayout);
        txtOfferDiscount = (TextView) findViewById(R.id.txt_offer_discount);

        //Coupon selection button
        couponLinerLayout = (LinearLayout) findViewById(R.id.couponLinerLayout);
        couponLinerLayout.setOnClickListener(clickListener);
        timeslotLinerLayout = (LinearLayout) findViewById(R.id.timeslotLinerLayout);
        // The slot row opens TimeslotActivity through clickListener, and the picked slot returns
        // with result code 2001.
        timeslotLinerLayout.setOnClickListener(clickListener);
        //Coupon applied details layout
        couponLayout = (LinearLayout) findViewById(R.id.couponLayout);

        actualOrderValue = (TextView) findViewById(R.id.actual_order_value);
        txtDeliveryCharge = (TextView) findViewById(R.id.txt_delivery_charge);
        layoutDeliveryCharges = (LinearLayout) findViewById(R.id.layoutDeliveryCharges);
        payableAmount = (TextView) findViewById(R.id.payable_amount);
        txtTotalPay = (TextView) findViewById(R.id.txt_total_pay);

        cartItemListRv = (RecyclerView) findViewById(R.id.cart_item_list_rv);

        advancedDeliveryDate = (TextView) findViewById(R.id.txt_advanced_delivery_date);
        // These two labels and the clear-tip link are handled by the activity's own onClick.
        advancedDeliveryDate.setOnClickListener(this);
        advancedDeliveryTime = (TextView) findViewById(R.id.txt_advanced_delivery_time);
        advancedDeliveryTime.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        cartItemListRv.setLayoutManager(linearLayoutManager);
        cartItemListRv.setHasFixedSize(true);

        linearCheckReward = (LinearLayout) findViewById(R.id.linearCheckReward);

        rewardUsageLayout = (LinearLayout) findViewById(R.id.rewardUsageLayout);
        linearCheckReward = (LinearLayout) findViewById(R.id.linearCheckReward);

        txtRewardUsage = (TextView) findViewById(R.id.txt_reward_usage);
        txtDasherTip = (TextView) findViewById(R.id.txt_dasher_tip);
        txtClearTip = (TextView) findViewById(R.id.txt_clear_tip);
        txtClearTip.setOnClickListener(this);

        checkReward = (CheckBox) findViewById(R.id.check_reward);
        // Every toggle refetches the cart. The flag is read from the box itself each time and sent
        // as "1" when checked or null otherwise.
        checkReward.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                refreshCart();
            }
        });

        // Order matters here: setupTips needs llTips and tipRadioGroup from above, and
        // loadTimeslots writes into slot views found above.
        setupPaymentOptions();
        setupTips();
        loadTimeslots();
    }


    /**
     * Builds one radio button per store payment gateway inside a new vertical RadioGroup. Each
     * button's id is the gateway id and its tag is the gateway name, which the listener copies
     * into paymentGateway. With an empty array the group stays empty, and placeOrder stops at its
     * payment check.
     */
    private void setupPaymentOptions() {
        LinearLayout paymentOptions = (LinearLayout) findViewById(R.id.payment_options);

        boolean flag = true;

        RadioGroup rg = new RadioGroup(this);
        rg.setOrientation(LinearLayout.VERTICAL);

        Store.PaymentGateway[] paymentGateways = store.getPayment_gateways();
        for (Store.PaymentGateway gateway : paymentGateways) {
            RadioButtonRegularNunito rb = new RadioButtonRegularNunito(this);
            rb.setButtonDrawable(getApplicationContext().getResources().getDrawable(R.drawable.radiobutton_selector));
            rb.setId(gateway.getId());
            rb.setTag(gateway.getName());
            rb.setTextColor(getResources().getColor(R.color.main_color_grey_800));
            rb.setPadding(15, 15, 15, 15);
            // A missing display name gives a blank label rather than the text "null".
            rb.setText(gateway.getDisplay_name() != null ? gateway.getDisplay_name() : "");
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        paymentGateway = compoundButton.getTag().toString();
                    }
                }
            });


            // The listener is attached before this point, so checking the first button also sets
            // paymentGateway to that gateway's name.
            if (flag) {
                rb.setChecked(true);
                flag = false;
            }

            rg.addView(rb);
        }

        paymentOptions.addView(rg);
    }

    /**
     * Fills tipRadioGroup with one button per string in store.getTips(), adds a "Custom" button
     * when the config allows custom tips, and attaches the group to ll_tip_options. Button ids run
     * 0, 1, 2 in order, so with tips {"10","20"} the custom button gets id 2. With no tips the tip
     * area is hidden and cleared, and no custom button is offered even if the config allows one.
     */
    private void setupTips() {
        LinearLayout tipOptions = (LinearLayout) findViewById(R.id.ll_tip_options);
        // Removes the buttons from any earlier fill so that each tip appears only once.
        tipRadioGroup.removeAllViews();
        if (null != store.getTips() && store.getTips().length > 0) {
            tipRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
            llTips.setVisibility(View.VISIBLE);
            String[] tips = store.getTips();
            int i = 0;
            for (String tip : tips) {
                RadioButtonNunitoBold rb = new RadioButtonNunitoBold(this);
                rb.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_unselected_state));
                rb.setId(i);
                rb.setTag(tip);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                lp.setMarginEnd(30);
                rb.setLayoutParams(lp);
                rb.setButtonDrawable(null);
                rb.setTextColor(getResources().getColor(R.color.material_green_400));
                rb.setPadding(70, 20, 70, 20);
                // A tip entry equal to "custom" (case ignored) is shown without the currency
                // symbol. Any other entry shows the store currency followed by
                // AppUtils.formatPrice of the string.
                if (!tip.equalsIgnoreCase("custom")) {
                    rb.setText(store.getCurrency() + AppUtils.formatPrice(tip));
                } else {
                    rb.setText(AppUtils.formatPrice(tip));
                }

                rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        tipRadioGroup.clearCheck();
                        if (b) {
                            // The tag holds the tip string, so a tag of "5" sets tipAmount to 5.0,
                            // and refreshCart then asks the server to price the cart with it. The
                            // checked button switches to the selected background with white text,
                            // and an unchecked one returns to the green unselected style.
                            tipAmount = Double.parseDouble((String) compoundButton.getTag());
                            refreshCart();
                            compoundButton.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_selected_state));
                            compoundButton.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
                        } else {
                            compoundButton.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_unselected_state));
                            compoundButton.setTextColor(getApplicationContext().getResources().getColor(R.color.material_green_400));
                        }

                    }
                });

                tipRadioGroup.addView(rb);
                i++;
            }

            // Reads the store again from AppUtils rather than the store field. Each level is
            // checked for null before the custom-tip flag is read.
            if (null != AppUtils.getStore(this) && null != AppUtils.getStore(this).getConfig() && AppUtils.getStore(this).getConfig().isCustom_tip()) {
                RadioButtonNunitoBold rb = new RadioButtonNunitoBold(this);
                rb.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_unselected_state));
                rb.setId(i);
                rb.setTag("custom");
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                lp.setMarginEnd(30);
                rb.setLayoutParams(lp);
                rb.setButtonDrawable(null);
                rb.setTextColor(getResources().getColor(R.color.material_green_400));
                rb.setPadding(70, 20, 70, 20);
                rb.setText("Custom");

                rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        tipRadioGroup.clearCheck();
                        if (b) {
                            // The custom button opens CustomTipDialog, and its onTipEntered stores
                            // the typed amount and reprices the cart. An amount of 0 also clears
                            // the check, so no tip button stays highlighted.
                            new CustomTipDialog(OrderPaymentActivity.this) {
                                @Override
                                protected void onTipEntered(double tip) {
                                    tipAmount = tip;
                                    if (tipAmount == 0) {
                                        tipRadioGroup.clearCheck();
                                    }
                                    refreshCart();
                                }
                            }.show();
                            compoundButton.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_selected_state));
                            compoundButton.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
                        } else {
                            compoundButton.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_unselected_state));
                            compoundButton.setTextColor(getApplicationContext().getResources().getColor(R.color.material_green_400));
                        }

                    }
                });
                tipRadioGroup.addView(rb);
            }

            tipOptions.addView(tipRadioGroup);
        } else {
            llTips.setVisibility(View.GONE);
            tipOptions.removeAllViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        address = AppUtils.getSelectedAddress(this);
        if (address != null) {
            showAddress(address);
            addAddressLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
        } else {
            addAddressLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
        }

        refreshCart();
    }


    /**
     * Joins the street address with landmark, locality, city, state and pincode in that order,
     * adding each with ", " in front and skipping any that is null. For example, address "A" and
     * city "B" with the rest null give "A, B". The name line shows the name, a space, then the
     * mobile number.
     */
    public void showAddress(Address address) {
        if (address != null) {
            String addressString = address.getAddress();
            txtAddressType.setText(address.getType());
            txtName.setText(address.getName() + " " + address.getMobile_no());

            if (address.getLandmark() != null) {
                addressString += ", " + address.getLandmark();
            }
            if (address.getLocality() != null) {
                addressString += ", " + address.getLocality();
            }
            if (address.getCity() != null) {
                addressString += ", " + address.getCity();
            }
            if (address.getState() != null) {
                addressString += ", " + address.getState();
            }
            if (address.getPincode() != null) {
                addressString += ", " + address.getPincode();
            }

            txtAddress.setText(addressString);

        }
    }

    /**
     * Redraws every price and visibility from the current cart, so it must run only after cart is
     * set. It first fills any still-null slot field from the cart's current timeslot. It then
     * shows or hides the reward, coupon, tax, delivery charge, tip and total rows, or shows the
     * empty-cart layout when there are no items. The out-of-area check runs last so that it
     * overrides both layouts.
     */
    private void updateOrderDetails() {
        // Refreshes store before its currency and service area are read below.
        store = AppUtils.getStore(this);
        // Each slot part is taken from the cart only while it is still null, so a slot picked on
        // this screen survives later cart refreshes. The label is built in three steps: the date,
        // then a space and the start time, then " To " and the end time.
        if (deliveryDate == null && cart.getCurrent_timeslot() != null) {
            deliveryDate = cart.getCurrent_timeslot().getDate();
            String ddDate = AppUtils.formatDate(deliveryDate, "yyyy-MM-dd", "dd-MMM-yyyy");
            txtDeliveryTime.setText(ddDate);
        }

        if (deliveryStartTime == null && cart.getCurrent_timeslot() != null) {
            deliveryStartTime = cart.getCurrent_timeslot().getStart_time();
            String ddStartTime = AppUtils.formatDate(deliveryStartTime, "HH:mm:ss", "hh:mm a");
            txtDeliveryTime.setText(txtDeliveryTime.getText().toString() + " " + ddStartTime);
        }

        if (deliveryEndTime == null && cart.getCurrent_timeslot() != null) {
            deliveryEndTime = cart.getCurrent_timeslot().getEnd_time();
            String ddEndTime = AppUtils.formatDate(deliveryEndTime, "HH:mm:ss", "hh:mm a");
            txtDeliveryTime.setText(txtDeliveryTime.getText().toString() + " To " + ddEndTime);
        }

        // The reward checkbox appears only when the cart reports reward points, and its label
        // includes the point count.
        if (cart.getReward_points() != null) {
            linearCheckReward.setVisibility(View.VISIBLE);
            checkReward.setText("Use Reward Points " + "(" + cart.getReward_points() + ")");
        } else {
            linearCheckReward.setVisibility(View.GONE);
        }

        if (cart.getReward_usage() != null) {
            rewardUsageLayout.setVisibility(View.VISIBLE);
            txtRewardUsage.setText("" + cart.getReward_usage());
        } else {
            rewardUsageLayout.setVisibility(View.GONE);
        }


        if (null != cart.getItems() && cart.getItems().size() > 0) {
            cartLayout.setVisibility(View.VISIBLE);
            linearEmptyCart.setVisibility(View.GONE);
            noLocationFoundLayout.setVisibility(View.GONE);
            AppUtils.hideKeyboard(this);

            String currency = store.getCurrency();
            //Apply offer discount if available
            if (cart.getOffer_discount() != null && cart.getOffer_discount().trim().length() > 0 && !cart.getOffer_discount().equals("0")) {
                offerDiscountLayout.setVisibility(View.VISIBLE);
                txtOfferDiscount.setText("-" + currency + cart.getOffer_discount());
            } else {
                offerDiscountLayout.setVisibility(View.GONE);
            }

            // The discount row depends on the coupon discount, while the code row below depends on
            // the coupon code. With no code, the row invites applying a coupon, and clickListener
            // then opens CouponActivity.
            if (cart.getCoupon_discount() != null) {
                couponLayout.setVisibility(View.VISIBLE);
                txtCouponValue.setText("-" + currency + cart.getCoupon_discount());
            } else {
                couponLayout.setVisibility(View.GONE);
            }

            if (cart.getCoupon_code() != null) {
                txtCouponCode.setText(cart.getCoupon_code());
                couponCodeDescription.setVisibility(View.VISIBLE);
                imgCouponArrowForward.setVisibility(View.GONE);
                imgDiscardCoupon.setVisibility(View.VISIBLE);
            } else {
                imgCouponArrowForward.setVisibility(View.VISIBLE);
                imgDiscardCoupon.setVisibility(View.GONE);
                couponCodeDescription.setVisibility(View.GONE);
                txtCouponCode.setText("Apply Coupon");
            }

            actualOrderValue.setText(currency + cart.getSub_total());
            // The server's delivery_type takes precedence over the local choice and is lowercased
            // to match setOrderType's values. A value that is neither delivery nor pickup leaves
            // orderType unchanged.
            if (null != cart.getDelivery_type()) {
                setOrderType(cart.getDelivery_type().toLowerCase());
            }

            // Tax rows are rebuilt on every call: removeAllViews runs first, then one horizontal
            // row is added per tax. The name is stretched with weight 1 so the amount sits at the
            // right edge, and each row gets a 10px bottom margin.
            if (cart.getTax() != null) {
                LinearLayout taxLayout = (LinearLayout) findViewById(R.id.taxLayout);
                taxLayout.setVisibility(View.VISIBLE);
                taxLayout.removeAllViews();

                for (Cart.Tax tax : cart.getTax()) {
                    LinearLayout linearLayout = new LinearLayout(this);
                    TextViewNunitoRegular tvKey = new TextViewNunitoRegular(this);
                    tvKey.setText(tax.getName());
                    tvKey.setTextColor(getResources().getColor(R.color.titleColor));
                    tvKey.setTextSize(12);

                    TextViewNunitoRegular tvValue = new TextViewNunitoRegular(this);
                    tvValue.setText(currency + tax.getAmount());
                    tvValue.setTextColor(getResources().getColor(R.color.titleColor));
                    tvValue.setTextSize(12f);

                    linearLayout.addView(tvKey);
                    linearLayout.addView(tvValue);

                    LinearLayout.LayoutParams tvKeyLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    tvKeyLp.weight = 1.0f;
                    tvKey.setLayoutParams(tvKeyLp);

                    taxLayout.addView(linearLayout);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.setMargins(0, 0, 0, 10);
                    linearLayout.setLayoutParams(lp);
                }
            } else {
                LinearLayout taxLayout = (LinearLayout) findViewById(R.id.taxLayout);
                taxLayout.setVisibility(View.GONE);
                taxLayout.removeAllViews();
            }

            // A null or blank charge hides the row and resets its text to "0". The tip row below
            // follows the same rule and also hides the clear-tip link.
            if (cart.getDelivery_charges() != null && cart.getDelivery_charges().trim().length() > 0) {
                txtDeliveryCharge.setText(currency + cart.getDelivery_charges());
                layoutDeliveryCharges.setVisibility(View.VISIBLE);
            } else {
                txtDeliveryCharge.setText("0");
                layoutDeliveryCharges.setVisibility(View.GONE);
            }

            if (cart.getOrder_tip() != null && cart.getOrder_tip().trim().length() > 0) {
                txtDasherTip.setText(currency + cart.getOrder_tip());
                txtClearTip.setVisibility(View.VISIBLE);
                layoutTip.setVisibility(View.VISIBLE);
            } else {
                txtDasherTip.setText("0");
                txtClearTip.setVisibility(View.GONE);
                layoutTip.setVisibility(View.GONE);
            }

            // Both total labels show the server's total; no sum is computed on the device.
            payableAmount.setText(currency + cart.getTotal());
            txtTotalPay.setText(currency + cart.getTotal());
        } else {
            cartLayout.setVisibility(View.GONE);
            noLocationFoundLayout.setVisibility(View.GONE);
            linearEmptyCart.setVisibility(View.VISIBLE);
        }

        // This check runs even when the cart is empty. An address farther away than
        // store.getService_area() replaces either layout with the no-location layout.
        if (address != null) {
            //Get distance of delivery address and service area
            serviceDistance = AppUtils.calculateDistance(this, address.getLatitude(), address.getLongitude());
            if (serviceDistance > store.getService_area()) {
                noLocationFoundLayout.setVisibility(View.VISIBLE);
                cartLayout.setVisibility(View.GONE);
                linearEmptyCart.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Validates the checkout state and, when location services are on, hands the store id, address
     * id, customer id, gateway and remarks to startPayment. When they are off it shows
     * LocationRequestDialog and submits nothing, so the user must tap continue again.
     */
    public void placeOrder() {
        // Checks run in this order: gateway, address (delivery only), pending submission, slot.
        // The slot check is skipped for delivery now, as submitOrder then fills the fields from
        // the clock.
        if (paymentGateway == null) {
            Toast.makeText(this, "Please select payment method", Toast.LENGTH_LONG).show();
            return;
        }
        // Pickup orders may go ahead without an address, and the address id is then sent as null.
        if (address == null && orderType.equals("delivery")) {
            Toast.makeText(this, "Please select address", Toast.LENGTH_LONG).show();
            return;
        }
        if (orderInProcess) {
            Toast.makeText(this, "Order already in process", Toast.LENGTH_LONG).show();
            return;
        }
        if (!checkboxDeliveryNow.isChecked() && (deliveryDate == null || deliveryStartTime == null || deliveryEndTime == null)) {
            Toast.makeText(this, "Please select delivery date time", Toast.LENGTH_LONG).show();
            return;
        }


        // Remarks default to an empty string when the field has no text.
        String orderRemarks = "";
        if (txtRemarks.getText() != null){
            orderRemarks = txtRemarks.getText().toString();
        }

        if(AppUtils.isLocationEnabled(this)){
            String addressId = null;
            if (address != null) {
                addressId = String.valueOf(address.getId());
            }
            startPayment(AppUtils.getStore(this).getId(), addressId, AppUtils.getCustomerId(this), paymentGateway,orderRemarks);

        }else{
            new LocationRequestDialog(this,false).show();
        }

    }


    /**
     * Chooses the payment path from the cart total and the gateway name. A total of 0 or less
     * skips the gateway and submits as "cod". Otherwise the lowercased name decides: "stripe" and
     * "paystack" open their pay screens with request codes 511 and 510, passing the total as
     * "amount", and "cod" submits at once. For the pay screens, onActivityResult rebuilds the ids
     * and submits when the result arrives, so the arguments passed here are used only by the
     * direct submits.
     */
    public void startPayment(int storeId, String addressId, String customerId, String gateway,String orderRemarks) {

        Log.i("gateway>>>>",gateway);
        if (cart.getTotal() > 0) {
            switch (gateway.toLowerCase()) {
                case "stripe": {
                    Intent stripePayActivity = new Intent(this, StripePayActivity.class);
                    stripePayActivity.putExtra("amount", cart.getTotal());
                    startActivityForResult(stripePayActivity, 511);
                    break;
                }
                case "paystack":{
                    Intent payStackActivity = new Intent(this, PayStackActivity.class);
                    payStackActivity.putExtra("amount", cart.getTotal());
                    startActivityForResult(payStackActivity, 510);
                    break;
                }
                case "paytm": {
                    break;
                }
                case "cod": {
                    submitOrder(storeId, addressId, customerId, gateway, null, null,orderRemarks);
                    break;
                }
            }
        } else {
            submitOrder(storeId, addressId, customerId, "cod", null, null, orderRemarks);
        }
    }

    Map<String, String> extraParams = null;

    /**
     * Sends the order with the slot, order type, deliveryOption, reward flag, payment token and
     * remarks. While the request runs, orderInProcess is true and the loader shows; every callback
     * hides the loader and clears the flag so the user can try again. On an ok response the saved
     * cart is cleared, the returned order is parsed, ConfirmedOrderActivity opens with it, and
     * this screen finishes.
     */
    private void submitOrder(int storeId, String addressId, String customerId, String gateway, String token, String tokenType,String orderRemarks) {
        showLoader(this, "Please wait...");
        orderInProcess = true;

        // For delivery now, the slot comes from the device clock and overwrites any slot picked
        // earlier. Date and start time are taken from now, and the end is now plus the configured
        // delivery_time minutes, or 30 minutes when that is 0 or missing. For example, 10:00:00
        // with delivery_time 45 gives a start of 10:00:00 and an end of 10:45:00.
        if (checkboxDeliveryNow.isChecked()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date systemDate = Calendar.getInstance().getTime();
            String myDate = sdf.format(systemDate);

            deliveryDate = AppUtils.formatDate(myDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            deliveryStartTime = AppUtils.formatDate(myDate, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");

            Calendar now = Calendar.getInstance();
            if (store.getConfig() != null && store.getConfig().getDelivery_time() > 0) {
                now.add(Calendar.MINUTE, store.getConfig().getDelivery_time());
            } else {
                now.add(Calendar.MINUTE, 30);
            }
            deliveryEndTime = AppUtils.formatDate(sdf.format(now.getTime()), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
        }

        // Reward use is sent as "1" when the box is checked and as null otherwise, the same
        // encoding that updateQuantity, removeItem and refreshCart use.
        String useRewardPoints = null;
        if (checkReward.isChecked()) {
            useRewardPoints = "1";
        }

        ApiService service = ApiClient.create(ApiService.class);
        // The gateway is lowercased to match the names startPayment switches on. token and
        // tokenType are null for cash and zero-total orders.
        Call<JsonObject> submitOrder = service.placeOrder("Bearer " + AppUtils.getToken(this), storeId, addressId, customerId, gateway.toLowerCase(), deliveryDate, deliveryStartTime, deliveryEndTime, orderType, deliveryOption, useRewardPoints, token, tokenType, orderRemarks);
        submitOrder.enqueue(new ApiCallback<JsonObject>(this, true) {
            @Override
            protected void onError(Throwable t) {
                hideLoader();
                orderInProcess = false;
            }

            @Override
            protected void onUnsuccessful(Response<JsonObject> response) {
                hideLoader();
                orderInProcess = false;
                showProgress(false);
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                hideLoader();
                orderInProcess = false;
                showProgress(false);

                JsonObject data = response.body();
                if (AppUtils.isResponseOk(OrderPaymentActivity.this, data)) {
                    // Saves null under "cart" in PrefsUtils, so the stored cart no longer holds
                    // the ordered items.
                    PrefsUtils.save(OrderPaymentActivity.this, "cart", null);
                    Order order = AppUtils.fromJson(AppUtils.toJson(data.get("order").getAsJsonObject()), Order.class);

                    for (Order.OrderTotal orderTotal : order.getOrder_totals()) {
                        if (orderTotal.getName().equalsIgnoreCase("total")) {
                            orderTotal.getAmount();
                            break;
                        }
                    }


                    Intent activity = new Intent(OrderPaymentActivity.this, ConfirmedOrderActivity.class);
                    // Passing the Order object as an intent extra requires Order to be
                    // Serializable or Parcelable.
                    activity.putExtra("order", order);
                    startActivity(activity);
                    finish();
                }
            }
        });
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            lytProgress.setVisibility(View.VISIBLE);
            lytProgress.setAlpha(1.0f);
        } else {
            ViewUtils.hide(lytProgress);
        }
    }

    /**
     * Changes an item's quantity on the server, sending the same store, order type, address, tip
     * and reward values as a cart fetch. When the item's current count plus quantity is 0 or less
     * (for example count 1 and quantity -1), it removes the item instead. A successful reply
     * replaces cart, saves it, rebuilds the adapter and redraws the totals. Failures are ignored,
     * and the list keeps its old values.
     */
    public void updateQuantity(CartItem item, int quantity) {
        String addressId = null;
        if (address != null) {
            addressId = String.valueOf(address.getId());
        }

        String useRewardPoints = null;
        if (checkReward.isChecked()) {
            useRewardPoints = "1";
        }

        ApiService apiService = ApiClient.create(ApiService.class);
        Call<JsonObject> updateItemCall = apiService.updateCartItem("Bearer " + AppUtils.getToken(this), item.getId(), quantity, AppUtils.getStore(this).getId(), orderType, addressId, tipAmount, useRewardPoints, AppUtils.getCustomerId(this));
        // The update call is always built first. When removal applies it is replaced before
        // enqueue, so only one request is sent.
        if (item.getQuantity() + quantity <= 0) {
            updateItemCall = apiService.removeCartItem("Bearer " + AppUtils.getToken(this), item.getId(), AppUtils.getStore(this).getId(), orderType, addressId, tipAmount, useRewardPoints, AppUtils.getCustomerId(this));
        }
        updateItemCall.enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onError(Throwable t) {

            }

            @Override
            protected void onUnsuccessful(Response<JsonObject> response) {

            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (AppUtils.isResponseOk(OrderPaymentActivity.this, data)) {
                    cart = AppUtils.fromJson(AppUtils.toJson(data.get("cart")), Cart.class);
                    PrefsUtils.save(OrderPaymentActivity.this, "cart", cart);

                    // A new adapter is set on each reply instead of updating the old one, so the
                    // list always mirrors the server's items.
                    cartItemsAdapter = new CartItemsAdapter(OrderPaymentActivity.this, OrderPaymentActivity.this, cart.getItems());
                    cartItemListRv.setAdapter(cartItemsAdapter);

                    updateOrderDetails();
                }
            }
        });
    }

    /**
     * Removes the item on the server with the same store, order type, address, tip and reward
     * parameters as a cart fetch, so the reply carries repriced totals. On success it replaces,
     * saves and redraws the cart as updateQuantity does.
     */
    public void removeItem(CartItem item) {
        String addressId = null;
        if (address != null) {
            addressId = String.valueOf(address.getId());
        }

        String useRewardPoints = null;
        if (checkReward.isChecked()) {
            useRewardPoints = "1";
        }

        ApiService service = ApiClient.create(ApiService.class);
        Call<JsonObject> removeItem = service.removeCartItem("Bearer " + AppUtils.getToken(this), item.getId(), AppUtils.getStore(this).getId(), orderType, addressId, tipAmount, useRewardPoints, AppUtils.getCustomerId(this));
        removeItem.enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onError(Throwable t) {

            }

            @Override
            protected void onUnsuccessful(Response<JsonObject> response) {

            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (AppUtils.isResponseOk(OrderPaymentActivity.this, data)) {
                    cart = AppUtils.fromJson(AppUtils.toJson(data.get("cart")), Cart.class);
                    PrefsUtils.save(OrderPaymentActivity.this, "cart", cart);

                    cartItemsAdapter = new CartItemsAdapter(OrderPaymentActivity.this, OrderPaymentActivity.this, cart.getItems());
                    cartItemListRv.setAdapter(cartItemsAdapter);

                    updateOrderDetails();
                }
            }
        });
    }

    /**
     * Fetches the cart priced for the current tip, order type, reward choice and address. It is
     * called from onResume and after every change to those values. Unlike the update and remove
     * paths, it does not save the cart to PrefsUtils, and failures leave the screen as it was.
     */
    public void refreshCart() {
        String addressId = null;
        if (address != null) {
            addressId = String.valueOf(address.getId());
        }
        String useRewardPoints = null;
        if (checkReward.isChecked()) {
            useRewardPoints = "1";
        }

        ApiService apiService = ApiClient.create(ApiService.class);
        Call<JsonObject> fetchCart = apiService.getCart("Bearer " + AppUtils.getToken(this), AppUtils.getStore(this).getId(), tipAmount, orderType, useRewardPoints, addressId, AppUtils.getCustomerId(this));
        fetchCart.enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onError(Throwable t) {

            }

            @Override
            protected void onUnsuccessful(Response<JsonObject> response) {

            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (AppUtils.isResponseOk(OrderPaymentActivity.this, data)) {
                    cart = AppUtils.fromJson(AppUtils.toJson(data.get("cart")), Cart.class);

                    cartItemsAdapter = new CartItemsAdapter(OrderPaymentActivity.this, OrderPaymentActivity.this, cart.getItems());
                    cartItemListRv.setAdapter(cartItemsAdapter);
                    updateOrderDetails();
                }
            }
        });
    }

    /**
     * Removes the applied coupon on the server, then saves and redraws the returned cart. Only the
     * store and customer are sent, without the tip, order type, reward or address values the other
     * cart calls carry. No new adapter is set here.
     */
    public void reloadCart() {
        ApiService apiService = ApiClient.create(ApiService.class);
        Call<JsonObject> removeCoupon = apiService.removeCoupon("Bearer " + AppUtils.getToken(this), AppUtils.getStore(this).getId(), AppUtils.getCustomerId(this));
        removeCoupon.enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onError(Throwable t) {

            }

            @Override
            protected void onUnsuccessful(Response<JsonObject> response) {

            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (AppUtils.isResponseOk(OrderPaymentActivity.this, data)) {
                    cart = AppUtils.fromJson(AppUtils.toJson(data.get("cart")), Cart.class);
                    PrefsUtils.save(OrderPaymentActivity.this, "cart", cart);
                    updateOrderDetails();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2001) {
            // The slot label is rebuilt in the same three steps as updateOrderDetails: the date,
            // then the start time, then " To " and the end time.
            deliveryDate = data.getStringExtra("delivery_date");
            String ddDate = AppUtils.formatDate(deliveryDate, "yyyy-MM-dd", "dd-MMM-yyyy");
            txtDeliveryTime.setText(ddDate);

            deliveryStartTime = data.getStringExtra("delivery_start_time");
            String ddStartTime = AppUtils.formatDate(deliveryStartTime, "HH:mm:ss", "hh:mm a");
            txtDeliveryTime.setText(txtDeliveryTime.getText().toString() + " " + ddStartTime);

            deliveryEndTime = data.getStringExtra("delivery_end_time");
            String ddEndTime = AppUtils.formatDate(deliveryEndTime, "HH:mm:ss", "hh:mm a");
            txtDeliveryTime.setText(txtDeliveryTime.getText().toString() + " To " + ddEndTime);
        } else if (resultCode == 23111) {
            String addressId = null;
            if (address != null) {
                addressId = String.valueOf(address.getId());
            }
            submitOrder(AppUtils.getStore(this).getId(), addressId, AppUtils.getCustomerId(this), paymentGateway, data.getStringExtra("token"), data.getStringExtra("token_type"),txtRemarks.getText().toString());
        } else if(requestCode == 510 && resultCode == RESULT_OK){
            String addressId = null;
            if (address != null) {
                addressId = String.valueOf(address.getId());
            }
            submitOrder(AppUtils.getStore(this).getId(), addressId, AppUtils.getCustomerId(this), paymentGateway, data.getStringExtra("token"), null,txtRemarks.getText().toString());
        }
    }

    @Override
    public void onPaymentError(int i, String s) {

    }

    @Override
    public void onPaymentSuccess(String s) {

    }

    /**
     * Fetches the store's days and slots with the progress layer shown, and hides it on every
     * outcome. When the reply has a timeslots field, the days are stored and the first usable slot
     * is preselected. Without that field, timeslots stays null and the slot pickers do not open.
     */
    private void loadTimeslots() {
        showProgress(true);
        ApiService service = ApiClient.create(ApiService.class);
        Store store = AppUtils.getStore(this);
        Call<JsonObject> fetchTimeslots = service.getTimeslots(AppUtils.getToken(this), store.getId(), AppUtils.getCustomerId(this));


        fetchTimeslots.enqueue(new ApiCallback<JsonObject>(this, true, false) {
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
                JsonObject jsonObject = response.body();
                if (AppUtils.isResponseOk(OrderPaymentActivity.this, jsonObject)) {
                    // Checks that the field exists before reading it as an array.
                    if (AppUtils.hasField(jsonObject, "timeslots")) {
                        timeslots = AppUtils.fromJson(AppUtils.toJson(jsonObject.get("timeslots").getAsJsonArray()), Timeslot[].class);
                        selectFirstSlot(timeslots);
                    }
                }
            }
        });
    }

    /**
     * Picks the first enabled slot of the first enabled day, in array order. It fills the three
     * slot fields, both advanced labels and the summary label. Disabled days are skipped, and a
     * day whose slots are all disabled, or that has none, leaves allSlotDisabled true, so the
     * search moves on. If nothing qualifies, the fields keep their previous values.
     */
    private void selectFirstSlot(Timeslot[] timeslots) {
        for (int i = 0; i < timeslots.length; i++) {
            if (timeslots[i].isDisable()) {
                continue;
            }

            Timeslot.Slot[] slots = timeslots[i].getSlots();
            boolean allSlotDisabled = true;
            if (slots.length > 0) {
                for (int j = 0; j < slots.length; j++) {
                    if (slots[j].isDisable()) {
                        continue;
                    }
                    deliveryDate = timeslots[i].getDate();
                    String ddDate = AppUtils.formatDate(deliveryDate, "yyyy-MM-dd", "dd-MMM-yyyy");
                    advancedDeliveryDate.setText(ddDate);
                    txtDeliveryTime.setText(ddDate);
                    deliveryStartTime = slots[j].getStart_time();
                    String ddStartTime = AppUtils.formatDate(deliveryStartTime, "HH:mm:ss", "hh:mm a");
                    advancedDeliveryTime.setText(ddStartTime);
                    txtDeliveryTime.setText(txtDeliveryTime.getText().toString() + " " + ddStartTime);
                    deliveryEndTime = slots[j].getEnd_time();
                    String ddEndTime = AppUtils.formatDate(deliveryEndTime, "HH:mm:ss", "hh:mm a");
                    txtDeliveryTime.setText(txtDeliveryTime.getText().toString() + " To " + ddEndTime);
                    // This is reached only for an enabled slot, so the flag becomes false and the
                    // outer loop stops after this day.
                    allSlotDisabled = slots[j].isDisable();
                    break;
                }
            }

            if (!allSlotDisabled) {
                break;
            }
        }
    }

    /**
     * Sets orderType and restyles the selector: the chosen option is selected with white text and
     * the other gets black text. The address section shows only for delivery, and the labels
     * switch between delivery and pick-up wording. Matching ignores case, and any other string
     * changes nothing.
     */
    public void setOrderType(String deliveryType) {
        if (deliveryType.equalsIgnoreCase("delivery")) {
            imgDelivery.setSelected(true);
            imgDelivery.setTextColor(getResources().getColor(R.color.white));
            imgPickup.setTextColor(getResources().getColor(R.color.black));
            imgPickup.setSelected(false);
            orderType = "delivery";
            linearAddressLayout.setVisibility(View.VISIBLE);
            advancedDeliveryLabel.setText("ADVANCED DELIVERY");
            deliveryNowLabel.setText("DELIVERY");
            txtChooseDeliveryPickup.setText("Select Delivery");
        } else if (deliveryType.equalsIgnoreCase("pickup")) {
            imgDelivery.setTextColor(getResources().getColor(R.color.black));
            imgDelivery.setSelected(false);
            imgPickup.setSelected(true);
            imgPickup.setTextColor(getResources().getColor(R.color.white));
            orderType = "pickup";
            linearAddressLayout.setVisibility(View.GONE);
            advancedDeliveryLabel.setText("ADVANCED PICK UP");
            deliveryNowLabel.setText("PICK UP");
            txtChooseDeliveryPickup.setText("Select Pickup");
        }
    }

    /**
     * Stores the date chosen in the bottom sheet, collapses the sheet, and shows the first enabled
     * slot of that day on the advanced time label. A date with no enabled slot leaves the time
     * fields as they were. timeslots is read without a null check, which holds because
     * showDateOptions opens the date list only after the days have loaded.
     */
    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
        advancedDeliveryDate.setText(AppUtils.formatDate(this.deliveryDate, "yyyy-MM-dd", "dd-MMM-yyyy"));
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        for (int i = 0; i < timeslots.length; i++) {
            Timeslot.Slot[] slots = timeslots[i].getSlots();
            boolean allSlotDisabled = true;
            if (this.deliveryDate.equalsIgnoreCase(timeslots[i].getDate()) && slots.length > 0) {
                for (int j = 0; j < slots.length; j++) {
                    if (slots[j].isDisable()) {
                        continue;
                    }
                    deliveryStartTime = slots[j].getStart_time();
                    deliveryEndTime = slots[j].getStart_time();
                    advancedDeliveryTime.setText(AppUtils.formatDate(slots[j].getStart_time(), "HH:mm:ss", "hh:mm a"));
                    allSlotDisabled = slots[j].isDisable();
                    break;
                }
            }

            if (!allSlotDisabled) {
                break;
            }
        }
    }

    /**
     * Stores the time chosen in the bottom sheet and shows it in hh:mm a form, for example
     * 14:30:00 as 02:30 PM, then collapses the sheet.
     */
    public void setDeliveryTime(String deliveryTime) {
        this.deliveryStartTime = deliveryTime;
        deliveryEndTime = deliveryTime;
        advancedDeliveryTime.setText(AppUtils.formatDate(deliveryTime, "HH:mm:ss", "hh:mm a"));
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Reuses the bottom sheet's single RecyclerView for dates, giving TimeslotAdapter the "date"
     * mode with the enabled days and no slots. showTimeOptions fills the same view in "time" mode.
     */
    private void showDateOptions() {
        ArrayList<Timeslot> enabledDays = new ArrayList<Timeslot>();

        // Only enabled days are offered; when there are none, or none have loaded, the sheet is
        // not opened.
        if (timeslots == null) {
            return;
        }
        for (int i = 0; i < timeslots.length; i++) {
            if (!timeslots[i].isDisable()) {
                enabledDays.add(timeslots[i]);
            }
        }

        if (enabledDays.size() > 0) {
            TimeslotAdapter adapter = new TimeslotAdapter(this, "date", enabledDays.toArray(new Timeslot[enabledDays.size()]), null);
            dateTimeRecyclerView.setAdapter(adapter);

            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * Lists the enabled slots of the selected day. It needs deliveryDate, which selectFirstSlot,
     * updateOrderDetails or setDeliveryDate fill; without it, or before the days load, nothing
     * opens.
     */
    private void showTimeOptions() {
        if (timeslots == null || deliveryDate == null) {
            return;
        }
        for (int i = 0; i < timeslots.length; i++) {
            Timeslot.Slot[] slots = timeslots[i].getSlots();
            // Days are matched to deliveryDate ignoring case, and a day with no slots never opens
            // the sheet.
            if (deliveryDate.equalsIgnoreCase(timeslots[i].getDate()) && slots.length > 0) {
                ArrayList<Timeslot.Slot> enabledSlots = new ArrayList<Timeslot.Slot>();
                for (int j = 0; j < slots.length; j++) {
                    if (!slots[j].isDisable()) {
                        enabledSlots.add(slots[j]);
                    }
                }

                // The time list opens only when the matching day has at least one enabled slot.
                if (enabledSlots.size() > 0) {
                    TimeslotAdapter adapter = new TimeslotAdapter(this, "time", null, enabledSlots.toArray(new Timeslot.Slot[enabledSlots.size()]));
                    dateTimeRecyclerView.setAdapter(adapter);
                    if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            }
        }
    }

    /**
     * Handles the coupon row, slot row, continue button and coupon discard icon. The coupon row
     * opens CouponActivity only when no code is applied; with a code applied, the discard icon
     * removes it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.couponLinerLayout:
                    if (cart.getCoupon_code() == null) {
                        Intent couponActivity = new Intent(OrderPaymentActivity.this, CouponActivity.class);
                        startActivity(couponActivity);
                    }
                    break;
                case R.id.timeslotLinerLayout:
                    // The slot screen opens only when the config asks for timeslots and they have
                    // loaded. It receives the days and the current selection and answers with
                    // result 2001.
                    if (null != store.getConfig() && store.getConfig().isShow_timeslot() && timeslots != null) {
                        Intent openSelectDeliverySlotActivity = new Intent(OrderPaymentActivity.this, TimeslotActivity.class);
                        openSelectDeliverySlotActivity.putExtra("timeslots", new ArrayList<>(Arrays.asList(timeslots)));
                        openSelectDeliverySlotActivity.putExtra("delivery_date", deliveryDate);
                        openSelectDeliverySlotActivity.putExtra("delivery_start_time", deliveryStartTime);
                        openSelectDeliverySlotActivity.putExtra("delivery_end_time", deliveryEndTime);
                        startActivityForResult(openSelectDeliverySlotActivity, 2001);
                    }
                    break;
                // Continue goes straight to placeOrder, which runs every check before payment.
                case R.id.continue_txt:
                    placeOrder();
                    break;
                case R.id.img_discard_coupon:
                    reloadCart();
                    break;
            }
        }
    };

    /**
     * Handles the advanced date and time labels, which open the bottom sheet lists, and the
     * clear-tip link. Clearing zeroes the tip and reprices the cart. clearCheck calls the checked
     * tip button's listener with false, which restores its unselected style.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_advanced_delivery_date: {
                showDateOptions();
                break;
            }
            case R.id.txt_clear_tip: {
                tipAmount = 0.0;
                tipRadioGroup.clearCheck();
                refreshCart();
                break;
            }
            case R.id.txt_advanced_delivery_time: {
                showTimeOptions();
                break;
            }
        }
    }
}
