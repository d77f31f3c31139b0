package com.mobile.astrotel.telemoney.model;

/**
 * Display row of the account statement: a recharge (type 1) or a meal (type 2). It has no Gson
 * names.
 */
public class AccountStatementListItem {

    private String operation;
    private double amount;
    private long date;
    private int type;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
