/*
 * The placed order as Gson reads it. It and its nested OrderTotal are Serializable, so it can
 * travel as an intent extra to the confirmation screen.
 */
package com.alvedor.model;

import java.io.Serializable;

public class Order implements Serializable {

    private int id;
    private OrderTotal[] order_totals;

    public int getId() {
        return id;
    }

    public OrderTotal[] getOrder_totals() {
        return order_totals;
    }

    public static class OrderTotal implements Serializable {
        private String name, amount;

        public String getName() {
            return name;
        }

        public String getAmount() {
            return amount;
        }
    }
}
