package com.jaldalix.user.myapplication;

/**
 * A payment receipt (or a bodyguard) as the server lists it: id, image address and caption.
 */
public class ModelPayment {
    String payID, payUrl, payRef;

    /**
     * Takes the address before the caption, unlike CreateList's field order.
     */
    public ModelPayment(String payID, String payUrl, String payRef) {
        this.payID = payID;
        this.payUrl = payUrl;
        this.payRef = payRef;
    }
}
