/*
 * Gson target for the cart answer, filled by name from its JSON keys. It holds the line items,
 * amounts, tax lines and the timeslot attached to the cart.
 */
package com.alvedor.model;

import java.util.List;

/**
 * The cart as the server answers it; amounts are strings as the server formats them, except the
 * total, which decides whether a gateway is needed.
 */
public class Cart {

    private CurrentTimeslot current_timeslot;
    /**
     * Integer rather than int, so a missing value stays null and differs from zero.
     */
    private Integer reward_points;
    private String reward_usage, offer_discount, coupon_discount, coupon_code, sub_total, delivery_type, delivery_charges, order_tip;
    /**
     * A List so it can go straight to CartItemsAdapter.
     */
    private List<CartItem> items;
    private Tax[] tax;
    /**
     * Falls back to 0.0 when the key is absent.
     */
    private double total;

    public CurrentTimeslot getCurrent_timeslot() {
        return current_timeslot;
    }

    public Integer getReward_points() {
        return reward_points;
    }

    public String getReward_usage() {
        return reward_usage;
    }

    public List<CartItem> getItems() {
        return items;
    }

    public String getOffer_discount() {
        return offer_discount;
    }

    public String getCoupon_discount() {
        return coupon_discount;
    }

    public String getCoupon_code() {
        return coupon_code;
    }

    public String getSub_total() {
        return sub_total;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public Tax[] getTax() {
        return tax;
    }

    public String getDelivery_charges() {
        return delivery_charges;
    }

    public String getOrder_tip() {
        return order_tip;
    }

    public double getTotal() {
        return total;
    }

    /**
     * The cart's chosen slot as raw date and time strings, not parsed.
     */
    public static class CurrentTimeslot {
        private String date, start_time, end_time;

        public String getDate() {
            return date;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }
    }

    /**
     * Name and amount pair, both kept as the server's strings.
     */
    public static class Tax {
        private String name, amount;

        public String getName() {
            return name;
        }

        public String getAmount() {
            return amount;
        }
    }
}
