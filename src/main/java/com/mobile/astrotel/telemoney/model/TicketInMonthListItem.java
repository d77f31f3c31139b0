/*
 * A plain mutable bean whose setters store values unchanged; the three numbers start at 0 and date
 * at null until set.
 */
package com.mobile.astrotel.telemoney.model;

/**
 * Display row of one month's tickets. It has no Gson names.
 */
public class TicketInMonthListItem {

    private long year;
    /**
     * Nothing ties year or monthID to date, or checks that monthID lies in 1 to 12; each value is
     * stored as passed.
     */
    private long monthID;
    private String date;
    private long ticketAmount;

    public long getYear() {
        return year;
    }

    public void setYear(long year) {
        this.year = year;
    }

    public long getMonthID() {
        return monthID;
    }

    public void setMonthID(long monthID) {
        this.monthID = monthID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getTicketAmount() {
        return ticketAmount;
    }

    public void setTicketAmount(long ticketAmount) {
        this.ticketAmount = ticketAmount;
    }
}
