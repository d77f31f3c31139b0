/*
 * Gson model of one meal booking. It pairs a registration and a meal type with a purchase date, a
 * meal date, a price, and a cancelled flag with its date. SerializedName maps the Italian JSON
 * keys, and id matches its key directly. Unlike the other models here, it does not implement
 * Serializable, so Java serialization of an object graph that contains it fails.
 */
package com.mobile.astrotel.telemoney.model;

import com.google.gson.annotations.SerializedName;

public class BookingMealItem {

    private long id;
    @SerializedName(value = "iscritto")
    private CurrentRegistration registration;
    @SerializedName(value = "tipoPasto")
    private MealTypeItem mealTypeItem;
    /**
     * Dates are longs exactly as sent by the server; this class does not convert them.
     */
    @SerializedName(value = "dataAcquisto")
    private long purchaseDate;
    @SerializedName(value = "giornoPasto")
    private long mealDate;
    /**
     * Price as sent by the server, stored as a double.
     */
    @SerializedName(value = "prezzo")
    private double mealPrice;
    /**
     * When these keys are absent from the JSON, deleted stays false and deleteDate stays 0.
     */
    @SerializedName(value = "cancellato")
    private boolean deleted;
    @SerializedName(value = "dataCancellazione")
    private long deleteDate;

    /**
     * Leaves every field at its default: zero, false or null.
     */
    public BookingMealItem() {
    }

    /**
     * Full constructor that sets every field.
     */
    public BookingMealItem(long id, CurrentRegistration registration, MealTypeItem mealTypeItem, long purchaseDate, long mealDate, double mealPrice, boolean deleted, long deleteDate) {
        this.id = id;
        this.registration = registration;
        this.mealTypeItem = mealTypeItem;
        this.purchaseDate = purchaseDate;
        this.mealDate = mealDate;
        this.mealPrice = mealPrice;
        this.deleted = deleted;
        this.deleteDate = deleteDate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public long getMealDate() {
        return mealDate;
    }

    public void setMealDate(long mealDate) {
        this.mealDate = mealDate;
    }

    public double getMealPrice() {
        return mealPrice;
    }

    public void setMealPrice(double mealPrice) {
        this.mealPrice = mealPrice;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getDeleteDate() {
        return deleteDate;
    }

    public void setDeleteDate(long deleteDate) {
        this.deleteDate = deleteDate;
    }

    public CurrentRegistration getRegistration() {
        return registration;
    }

    public void setRegistration(CurrentRegistration registration) {
        this.registration = registration;
    }

    public MealTypeItem getMealTypeItem() {
        return mealTypeItem;
    }

    public void setMealTypeItem(MealTypeItem mealTypeItem) {
        this.mealTypeItem = mealTypeItem;
    }
}
