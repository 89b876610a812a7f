package com.jaldalix.user.myapplication;

/**
 * A package from get-packages: its name and the bodyguard (price1) and armguard (price2) unit
 * prices.
 */
public class Model {
    int id;
    String s2;
    Double price1, price2;

    public Model(int id, String s2, Double price1, Double price2) {
        this.id = id;
        this.s2 = s2;
        this.price1 = price1;
        this.price2 = price2;
    }

    // The package spinner shows this, and updateTotalPrice compares it with s2.
    @Override
    public String toString() {
        return s2;
    }
}
