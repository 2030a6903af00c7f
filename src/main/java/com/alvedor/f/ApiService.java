/*
 * Declares the Retrofit calls the screens enqueue; each answers a raw JsonObject that callers map
 * into model classes. Authenticated calls take the full Authorization header value, which callers
 * build as "Bearer " plus the saved token. GET calls send their arguments as query parameters and
 * the form-encoded POSTs as fields. createCardToken alone takes a full URL instead of a path under
 * the base URL.
 */
package com.alvedor.f;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The shop server's calls. Every answer carries "success" and, when it fails, "message".
 */
public interface ApiService {

    /**
     * Takes no credentials; the answer carries token, customer_id and store, which SplashActivity
     * saves.
     */
    @POST("login")
    Call<JsonObject> login();

    /**
     * Tip, order type, reward flag and address all go with each request, so the caller must resend
     * current choices every time it fetches the cart.
     */
    @GET("cart")
    Call<JsonObject> getCart(@Header("Authorization") String token, @Query("store_id") int storeId, @Query("tip") double tip, @Query("order_type") String orderType, @Query("use_reward_points") String useRewardPoints, @Query("address_id") String addressId, @Query("customer_id") String customerId);

    /**
     * Sends the item id and quantity together with the same pricing options as getCart.
     */
    @FormUrlEncoded
    @POST("cart/update")
    Call<JsonObject> updateCartItem(@Header("Authorization") String token, @Field("item_id") int itemId, @Field("quantity") int quantity, @Field("store_id") int storeId, @Field("order_type") String orderType, @Field("address_id") String addressId, @Field("tip") double tip, @Field("use_reward_points") String useRewardPoints, @Field("customer_id") String customerId);

    /**
     * The same options as an update, without a quantity.
     */
    @FormUrlEncoded
    @POST("cart/remove")
    Call<JsonObject> removeCartItem(@Header("Authorization") String token, @Field("item_id") int itemId, @Field("store_id") int storeId, @Field("order_type") String orderType, @Field("address_id") String addressId, @Field("tip") double tip, @Field("use_reward_points") String useRewardPoints, @Field("customer_id") String customerId);

    /**
     * Keyed only by store and customer; no cart options are sent.
     */
    @FormUrlEncoded
    @POST("coupon/apply")
    Call<JsonObject> applyCoupon(@Header("Authorization") String token, @Field("store_id") int storeId, @Field("customer_id") String customerId, @Field("coupon_code") String couponCode);

    /**
     * Takes no code; it is keyed by store and customer only.
     */
    @FormUrlEncoded
    @POST("coupon/remove")
    Call<JsonObject> removeCoupon(@Header("Authorization") String token, @Field("store_id") int storeId, @Field("customer_id") String customerId);

    /**
     * Only the customer id is sent; the answer's "addresses" array is mapped into Address.
     */
    @GET("addresses")
    Call<JsonObject> getAddresses(@Header("Authorization") String token, @Query("customer_id") String customerId);

    /**
     * Keyed by store and customer; the date and time strings come back unparsed.
     */
    @GET("timeslots")
    Call<JsonObject> getTimeslots(@Header("Authorization") String token, @Query("store_id") int storeId, @Query("customer_id") String customerId);

    /**
     * The Authorization header is its own parameter, apart from the form fields named token and
     * token_type.
     */
    @FormUrlEncoded
    @POST("orders")
    Call<JsonObject> placeOrder(@Header("Authorization") String authorization, @Field("store_id") int storeId, @Field("address_id") String addressId, @Field("customer_id") String customerId, @Field("payment_gateway") String gateway, @Field("delivery_date") String deliveryDate, @Field("delivery_start_time") String deliveryStartTime, @Field("delivery_end_time") String deliveryEndTime, @Field("order_type") String orderType, @Field("delivery_option") int deliveryOption, @Field("use_reward_points") String useRewardPoints, @Field("token") String token, @Field("token_type") String tokenType, @Field("remarks") String remarks);

    /** Asks a payment gateway at ApiClient.GATEWAY_URL to turn card details into a one-time token. */
    @FormUrlEncoded
    @POST
    Call<JsonObject> createCardToken(@Url String url, @Field("amount") double amount, @Field("card_number") String cardNumber, @Field("expiry") String expiry, @Field("cvc") String cvc);
}
