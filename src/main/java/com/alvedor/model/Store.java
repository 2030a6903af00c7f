/*
 * Gson target for the store JSON saved at login. It holds the id, the currency used as a price
 * prefix, service area and location, tip choices, payment gateways and a config of feature
 * switches.
 */
package com.alvedor.model;

public class Store {

    private int id;
    private String currency;
    /** Kilometres from the store's location, the unit AppUtils.calculateDistance answers in. */
    private double service_area, latitude, longitude;
    /**
     * Tip choices kept as strings, as the server sends them.
     */
    private String[] tips;
    private PaymentGateway[] payment_gateways;
    private Config config;

    public int getId() {
        return id;
    }

    public String getCurrency() {
        return currency;
    }

    public double getService_area() {
        return service_area;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String[] getTips() {
        return tips;
    }

    public PaymentGateway[] getPayment_gateways() {
        return payment_gateways;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * One gateway the store offers, with an id, a name and a display_name.
     */
    public static class PaymentGateway {
        private int id;
        private String name, display_name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDisplay_name() {
            return display_name;
        }
    }

    public static class Config {
        /**
         * Booleans default to false when keys are missing, so an absent config switches these
         * features off.
         */
        private boolean enable_pickup, enable_delivery, show_timeslot, custom_tip;
        /** Minutes from now to the end of a delivery-now slot. */
        private int delivery_time;

        public boolean isEnable_pickup() {
            return enable_pickup;
        }

        public boolean isEnable_delivery() {
            return enable_delivery;
        }

        public boolean isShow_timeslot() {
            return show_timeslot;
        }

        public boolean isCustom_tip() {
            return custom_tip;
        }

        public int getDelivery_time() {
            return delivery_time;
        }
    }
}
