/*
 * Holds a credit amount kept as a String rather than a number, plus an active flag. Callers must
 * parse amount themselves before doing arithmetic.
 */
package com.eldarix.happypingpang.android.user.bean;

public class CreditBean {

    private String amount;
    private boolean is_active;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public boolean is_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }
}
