/*
 * Gson target for one saved address. Fields are filled by matching their snake_case names to the
 * JSON keys, so renaming a field breaks the mapping. Only getters exist.
 */
package com.alvedor.model;

public class Address {

    private int id;
    private String address, type, name, mobile_no, landmark, locality, city, state, pincode;
    /**
     * Default to 0 when the keys are missing.
     */
    private double latitude, longitude;

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getLocality() {
        return locality;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
