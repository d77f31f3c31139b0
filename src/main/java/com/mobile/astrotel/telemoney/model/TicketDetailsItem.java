/*
 * A plain mutable bean: each setter stores its argument unchanged and each getter returns it, with
 * every field null until set; nothing is parsed, checked or formatted.
 */
package com.mobile.astrotel.telemoney.model;

/**
 * Display row of one ticket (a meal bought). It has no Gson names; every field is text.
 */
public class TicketDetailsItem {

    private String ticketType;
    private String mealType;
    private String mealDate;
    private String purchaseDate;
    /**
     * Kept as text, so no arithmetic, rounding or currency handling is done on it here.
     */
    private String ticketPrice;

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public String getMealDate() {
        return mealDate;
    }

    public void setMealDate(String mealDate) {
        this.mealDate = mealDate;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(String ticketPrice) {
        this.ticketPrice = ticketPrice;
    }
}
