package com.jaldalix.user.myapplication;

/**
 * A package from get-packages: its name and the bodyguard and armguard unit prices.
 */
public class Model {
    int id;
    String packageName;
    Double bodyguardPrice, armguardPrice;

    /**
     * Takes the bodyguard price before the armguard price, the order in which GetServices passes
     * them.
     */
    public Model(int id, String packageName, Double bodyguardPrice, Double armguardPrice) {
        this.id = id;
        this.packageName = packageName;
        this.bodyguardPrice = bodyguardPrice;
        this.armguardPrice = armguardPrice;
    }

    // The package spinner shows this, and updateTotalPrice compares it with the selected package.
    @Override
    public String toString() {
        return packageName;
    }
}
