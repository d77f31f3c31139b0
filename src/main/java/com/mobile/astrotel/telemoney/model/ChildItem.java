/*
 * Gson model of a child in a family account, with personal details, allergy information, an active
 * flag and the current registration. TicketFragment orders children by the active flag, uses id as
 * the child id in row callbacks, and follows currentRegistration to the academic year chain.
 * SerializedName maps the Italian JSON keys, so those Java field names can change without
 * affecting parsing. id maps by its field name and must keep it. It is Serializable so parent data
 * holding a list of children can travel in a Bundle, which requires every field type it holds to
 * be Serializable too.
 */
package com.mobile.astrotel.telemoney.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChildItem implements Serializable {

    private long id;
    @SerializedName("nominativo")
    private String name;
    @SerializedName("sesso")
    private String sex;
    @SerializedName("codiceFiscale")
    private String taxCode;
    @SerializedName("indirizzo")
    private String address;
    @SerializedName("cap")
    private String zipCode;
    @SerializedName("comune")
    private String municipality;
    @SerializedName("provincia")
    private String district;
    /**
     * Numeric counter from the server; this class does not interpret it.
     */
    @SerializedName("progressivo")
    private long progressiveNumber;
    /**
     * The field isAllergic maps to the key allergico; its getter is isAllergic() and its setter is
     * setIsAllergic.
     */
    @SerializedName("allergico")
    private boolean isAllergic;
    /**
     * TicketFragment reads this flag to put active children first in the child spinner.
     */
    @SerializedName("attivo")
    private boolean active;
    @SerializedName("descrizioneAllergia")
    private String allergyDescription;
    @SerializedName("docenteAggiunto")
    private String supportTeacher;
    /**
     * family and registrations are kept as plain strings, not as nested objects.
     */
    @SerializedName("famiglia")
    private String family;
    @SerializedName("iscrizioni")
    private String registrations;
    /**
     * Registration for the current year. TicketFragment reads its academic year when this child is
     * chosen in the spinner.
     */
    @SerializedName("iscrizioneAttuale")
    private CurrentRegistration currentRegistration;

    /**
     * Empty constructor for deserialization and for filling the fields through setters.
     */
    public ChildItem() {
    }

    /**
     * Sets every field except family, which stays null.
     */
    public ChildItem(long id, String name, String sex, String taxCode, String address, String zipCode, String municipality, String district, long progressiveNumber, boolean isAllergic, boolean active, String allergyDescription, String supportTeacher, String registrations, CurrentRegistration currentRegistration) {
        this.id = id;
        this.name = name;
        this.sex = sex;
        this.taxCode = taxCode;
        this.address = address;
        this.zipCode = zipCode;
        this.municipality = municipality;
        this.district = district;
        this.progressiveNumber = progressiveNumber;
        this.isAllergic = isAllergic;
        this.active = active;
        this.allergyDescription = allergyDescription;
        this.supportTeacher = supportTeacher;
        this.registrations = registrations;
        this.currentRegistration = currentRegistration;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

    public long getProgressiveNumber() {
        return progressiveNumber;
    }

    public void setProgressiveNumber(long progressiveNumber) {
        this.progressiveNumber = progressiveNumber;
    }

    public boolean isAllergic() {
        return isAllergic;
    }

    public void setIsAllergic(boolean isAllergic) {
        this.isAllergic = isAllergic;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getAllergyDescription() {
        return allergyDescription;
    }

    public void setAllergyDescription(String allergyDescription) {
        this.allergyDescription = allergyDescription;
    }

    public String getSupportTeacher() {
        return supportTeacher;
    }

    public void setSupportTeacher(String supportTeacher) {
        this.supportTeacher = supportTeacher;
    }

    public String getRegistrations() {
        return registrations;
    }

    public void setRegistrations(String registrations) {
        this.registrations = registrations;
    }

    public CurrentRegistration getCurrentRegistration() {
        return currentRegistration;
    }

    public void setCurrentRegistration(CurrentRegistration currentRegistration) {
        this.currentRegistration = currentRegistration;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
