/*
 * Holds one child's row for a home listing: an identifier, name and surname, meal and purchase
 * dates kept as preformatted strings, and two flags for booking and active state. Values come in
 * through the all-arguments constructor or the setters, and the getters return them unchanged. No
 * field is validated, converted or defaulted, so a date string keeps whatever format the caller
 * supplied.
 */
package com.mobile.astrotel.telemoney.model;

public class HomeChildListItem {

    private long childID;
    private String name;
    private String surname;
    private String mealDate;
    private String purchaseDate;
    /**
     * The accessors for this flag are isBooking and setBooking, not a get/set pair, because the
     * field name already starts with "is".
     */
    private boolean isBooking;
    private boolean active;

    public HomeChildListItem() {
    }

    public HomeChildListItem(long childID, String name, String surname, String mealDate, String purchaseDate, boolean isBooking, boolean active) {
        this.childID = childID;
        this.name = name;
        this.surname = surname;
        this.mealDate = mealDate;
        this.purchaseDate = purchaseDate;
        this.isBooking = isBooking;
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public boolean isBooking() {
        return isBooking;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setBooking(boolean booking) {
        isBooking = booking;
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

    public long getChildID() {
        return childID;
    }

    public void setChildID(long childID) {
        this.childID = childID;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
