/*
 * Gson model of a school year read from server JSON. SerializedName maps its Italian keys to
 * English field names, and id has no annotation, so it maps to the key of the same name. Each year
 * may link to the one before it through lastAcademicYear, so one instance carries a chain that
 * TicketFragment walks to fill its year spinner. It is Serializable because it is reached from the
 * parent data that the fragment reads from its arguments with getSerializable.
 */
package com.mobile.astrotel.telemoney.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AcademicYearItem implements Serializable {

    /**
     * Sent as the year id in the ticket report request.
     */
    private long id;
    @SerializedName("descrizione")
    private String description;
    @SerializedName("dataInizio")
    private long startDate;
    @SerializedName("dataFine")
    private long endDate;
    @SerializedName(value = "ente")
    private InstitutionItem institution;
    @SerializedName(value = "cancellato")
    private boolean deleted;
    @SerializedName(value = "incorso")
    private boolean inProgress;
    @SerializedName(value = "calendario")
    private String calendar;
    /**
     * A nested year object, not an id. A null value ends the chain, and the fragment keeps at most
     * 20 linked years.
     */
    @SerializedName(value = "annoScolasticoPrecedente")
    private AcademicYearItem lastAcademicYear;

    /**
     * Empty constructor for an instance that setters or deserialization fill in afterwards.
     */
    public AcademicYearItem() {
    }

    public AcademicYearItem(long id, String description, long startDate, long endDate, InstitutionItem institution, boolean deleted, boolean inProgress, String calendar, AcademicYearItem lastAcademicYear) {
        this.id = id;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.institution = institution;
        this.deleted = deleted;
        this.inProgress = inProgress;
        this.calendar = calendar;
        this.lastAcademicYear = lastAcademicYear;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public InstitutionItem getInstitution() {
        return institution;
    }

    public void setInstitution(InstitutionItem institution) {
        this.institution = institution;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public AcademicYearItem getLastAcademicYear() {
        return lastAcademicYear;
    }

    public void setLastAcademicYear(AcademicYearItem lastAcademicYear) {
        this.lastAcademicYear = lastAcademicYear;
    }
}
