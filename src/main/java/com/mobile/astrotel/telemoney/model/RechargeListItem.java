/*
 * Holds one row of recharge history for display: the date, payment type and amount as preformatted
 * strings, plus a boolean result flag. Values are stored and returned without parsing, so whoever
 * builds the item fixes the format of the date and amount.
 */
package com.mobile.astrotel.telemoney.model;

public class RechargeListItem {

    private String date;
    private String paymentType;
    private String amount;
    private boolean result;

    public RechargeListItem() {
    }

    public RechargeListItem(String date, String paymentType, String amount, boolean result) {
        this.date = date;
        this.paymentType = paymentType;
        this.amount = amount;
        this.result = result;
    }

    public String getDate() {
        return date;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isResult() {
        return result;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
