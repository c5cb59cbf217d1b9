/*
 * Carries one payment amount as a double for an outgoing request; it starts at 0.0 until
 * setUserPaymentsAmount stores a value.
 */
package com.fenrolia.me.communication.network.items.outgoing;

import java.io.Serializable;

public class UserPayments implements Serializable {
    private static final long serialVersionUID = 8640910772608867806L;

    private double userPaymentsAmount;

    public double getUserPaymentsAmount() {
        return userPaymentsAmount;
    }

    public void setUserPaymentsAmount(double userPaymentsAmount) {
        this.userPaymentsAmount = userPaymentsAmount;
    }
}
