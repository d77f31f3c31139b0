/*
 * Holds one recharge as Gson decodes it, with each field's JSON key given by @SerializedName and
 * only getters exposed. MainActivity reads it to fill the recharge details screen: it converts the
 * date to text with DateConverter, takes the payment type from the nested RechargeTypeItem's
 * description, and shows confirmed as yes or no.
 */
package com.mobile.astrotel.telemoney.model;

import com.google.gson.annotations.SerializedName;

/**
 * One recharge of the family's credit, mapped from JSON by Gson.
 */
public class RechargeItem {

    /**
     * Stored as a number and turned into text only when shown.
     */
    @SerializedName("data")
    private long date;
    @SerializedName("importo")
    private double amount;
    /**
     * A nested JSON object; only its description is shown, as the payment type.
     */
    @SerializedName("tipoRicarica")
    private RechargeTypeItem rechargeType;
    @SerializedName("confermata")
    private boolean confirmed;
    @SerializedName("nominativo")
    private String personalData;
    @SerializedName("causale")
    private String reason;

    public long getDate() {
        return date;
    }

    public double getAmount() {
        return amount;
    }

    public RechargeTypeItem getRechargeType() {
        return rechargeType;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getPersonalData() {
        return personalData;
    }

    public String getReason() {
        return reason;
    }
}
