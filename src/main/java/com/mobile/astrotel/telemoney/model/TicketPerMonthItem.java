/*
 * Holds one month's ticket total as delivered by a JSON service through Gson. The keys "anno",
 * "mese", "meseId" and "totale" map onto the year, a month label, a numeric month id and the
 * total. The month is kept both as text for display and as a number, and the two are never
 * cross-checked.
 */
package com.mobile.astrotel.telemoney.model;

import com.google.gson.annotations.SerializedName;

public class TicketPerMonthItem {

    @SerializedName("anno")
    private long year;

    @SerializedName("mese")
    private String month;

    @SerializedName("meseId")
    private long monthID;

    /**
     * The total covers that single year and month. Summing across months is left to the caller.
     */
    @SerializedName("totale")
    private long totalTicketInMonth;

    public TicketPerMonthItem() {
    }

    public TicketPerMonthItem(long year, String month, long monthID, long totalTicketInMonth) {
        this.year = year;
        this.month = month;
        this.monthID = monthID;
        this.totalTicketInMonth = totalTicketInMonth;
    }

    public long getYear() {
        return year;
    }

    public void setYear(long year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public long getMonthID() {
        return monthID;
    }

    public void setMonthID(long monthID) {
        this.monthID = monthID;
    }

    public long getTotalTicketInMonth() {
        return totalTicketInMonth;
    }

    public void setTotalTicketInMonth(long totalTicketInMonth) {
        this.totalTicketInMonth = totalTicketInMonth;
    }
}
