/*
 * One cart line as Gson reads it: id and quantity as numbers, name and price as the server's
 * strings.
 */
package com.alvedor.model;

public class CartItem {

    private int id, quantity;
    private String name, price;

    public int getId() {
        return id;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
