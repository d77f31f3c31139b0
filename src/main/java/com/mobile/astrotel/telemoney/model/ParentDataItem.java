/*
 * Holds a parent's account and personal record exchanged with a JSON service through Gson;
 * annotated fields take the service's key and the rest use their own names. Besides contact and
 * address data, it carries credit, an isee value, login details, an SMS allowance, the list of
 * children and the owning institution. Most String setters replace null with the placeholder
 * constant, so a field written through one of them never reads back as null. Gson, however, writes
 * fields directly by reflection, and the constructor assigns its arguments as given, so values set
 * by either can still be null. getLocality composes a one-line address from four of the fields.
 */
package com.mobile.astrotel.telemoney.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ParentDataItem implements Serializable {
    /**
     * This is the placeholder stored by the null-guarding setters. Because it is a fixed string,
     * callers can compare against it to tell a value that was not provided apart from real data.
     */
    private static final String nullValue = "N.D.";
    private long id;

    /**
     * The setters for name, surname and birth have no null guard, unlike the setters for the
     * contact fields below.
     */
    private String name;
    private String surname;
    private String birth;

    @SerializedName("indirizzo")
    private String address;

    @SerializedName("cap")
    private String zipCode;

    @SerializedName("comune")
    private String municipality;

    @SerializedName("provincia")
    private String district;

    @SerializedName("codiceFiscale")
    private String taxCode;

    @SerializedName("cellulare1")
    private String cellNumb1;

    @SerializedName("cellulare2")
    private String cellNumb2;

    private String email;

    @SerializedName("telefono")
    private String phone;

    @SerializedName("codiceServizi")
    private String serviceCode;

    /**
     * The credit balance is a double with no rounding applied here, so any currency formatting
     * happens in the caller.
     */
    @SerializedName("credito")
    private double remainingCredit;
    private double isee;

    @SerializedName("nominativoDelegato")
    private String delegate;

    @SerializedName("nominativoReferente")
    private String referent;

    @SerializedName("login")
    private String username;

    @SerializedName("password")
    private String password;

    @SerializedName("protocollo")
    private String protocolNumber;

    /**
     * A numeric identifier mapped from the "anagrafica" key.
     */
    @SerializedName("anagrafica")
    private long registry;

    @SerializedName("descrizione")
    private String description;

    @SerializedName("attivo")
    private boolean active;

    @SerializedName("ricariche")
    private String recharges;

    /**
     * smsPack passes through the placeholder guard in its setter. smsAvailable is a plain count
     * with no lower bound enforced.
     */
    private String smsPack;
    private long smsAvailable;

    /**
     * Gson fills this list with ChildItem elements from the "figli" array. If that key is absent,
     * the field keeps its default of null.
     */
    @SerializedName("figli")
    private ArrayList<ChildItem> children;

    @SerializedName("ente")
    private InstitutionItem institution;

    /**
     * Whatever is stored here is overwritten by getLocality on every read.
     */
    private String locality;

    public ParentDataItem() {
    }

    /**
     * Assigns every argument directly, so a null passed here is stored as null; only the
     * individual setters apply the placeholder. locality is not a parameter and stays null until
     * getLocality runs. Several neighbouring parameters share type String, so a swapped argument
     * still compiles.
     */
    public ParentDataItem(long id, String name, String surname, String birth, String address, String zipCode, String municipality, String district, String taxCode, String cellNumb1, String cellNumb2, String email, String phone, String serviceCode, double remainingCredit, double isee, String delegate, String referent, String username, String password, String protocolNumber, long registry, String description, boolean active, String recharges, String smsPack, long smsAvailable, ArrayList<ChildItem> children, InstitutionItem institution) {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.birth = birth;
        this.address = address;
        this.zipCode = zipCode;
        this.municipality = municipality;
        this.district = district;
        this.taxCode = taxCode;
        this.cellNumb1 = cellNumb1;
        this.cellNumb2 = cellNumb2;
        this.email = email;
        this.phone = phone;
        this.serviceCode = serviceCode;
        this.remainingCredit = remainingCredit;
        this.isee = isee;
        this.delegate = delegate;
        this.referent = referent;
        this.username = username;
        this.password = password;
        this.protocolNumber = protocolNumber;
        this.registry = registry;
        this.description = description;
        this.active = active;
        this.recharges = recharges;
        this.smsPack = smsPack;
        this.smsAvailable = smsAvailable;
        this.children = children;
        this.institution = institution;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getTaxCode() {
        return taxCode;
    }

    /**
     * The other String setters, except setName, setSurname, setBirth and setLocality, follow the
     * same pattern. A null argument becomes the placeholder, and anything else, including an empty
     * string, is stored unchanged.
     */
    public void setTaxCode(String taxCode) {
        if(taxCode == null){
            this.taxCode = nullValue;
        } else {
            this.taxCode = taxCode;
        }
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        if(email == null){
            this.email = nullValue;
        } else {
            this.email = email;
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        if(phone == null){
            this.phone = nullValue;
        } else {
            this.phone = phone;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCellNumb2() {
        return cellNumb2;
    }

    public void setCellNumb2(String cellNumb2) {
        if(cellNumb2 == null){
            this.cellNumb2 = nullValue;
        } else {
            this.cellNumb2 = cellNumb2;
        }
    }

    public String getCellNumb1() {
        return cellNumb1;
    }

    public void setCellNumb1(String cellNumb1) {
        if(cellNumb1 == null){
            this.cellNumb1 = nullValue;
        } else {
            this.cellNumb1 = cellNumb1;
        }
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        if(serviceCode == null){
            this.serviceCode = nullValue;
        } else {
            this.serviceCode = serviceCode;
        }
    }

    public double getRemainingCredit() {
        return remainingCredit;
    }

    public void setRemainingCredit(double remainingCredit) {
        this.remainingCredit = remainingCredit;
    }

    public double getIsee() {
        return isee;
    }

    public void setIsee(double isee) {
        this.isee = isee;
    }

    public InstitutionItem getInstitution() {
        return institution;
    }

    public void setInstitution(InstitutionItem institution) {
        this.institution = institution;
    }

    public String getDelegate() {
        return delegate;
    }

    public void setDelegate(String delegate) {
        if(delegate == null){
            this.delegate = nullValue;
        } else {
            this.delegate = delegate;
        }
    }

    public String getReferent() {
        return referent;
    }

    public void setReferent(String referent) {
        if(referent == null){
            this.referent = nullValue;
        } else {
            this.referent = referent;
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        if(username == null){
            this.username = nullValue;
        } else {
            this.username = username;
        }
    }

    public String getProtocolNumber() {
        return protocolNumber;
    }

    public void setProtocolNumber(String protocolNumber) {
        if(protocolNumber == null){
            this.protocolNumber = nullValue;
        } else {
            this.protocolNumber = protocolNumber;
        }
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        if(password == null){
            this.password = nullValue;
        } else {
            this.password = password;
        }
    }

    public long getRegistry() {
        return registry;
    }

    public void setRegistry(long registry) {
        this.registry = registry;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        if(description == null){
            this.description = nullValue;
        } else {
            this.description = description;
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getRecharges() {
        return recharges;
    }

    public void setRecharges(String recharges) {
        if(recharges == null){
            this.recharges = nullValue;
        } else {
            this.recharges = recharges;
        }
    }

    public String getSmsPack() {
        return smsPack;
    }

    public void setSmsPack(String smsPack) {
        if(smsPack == null){
            this.smsPack = nullValue;
        } else {
            this.smsPack = smsPack;
        }
    }

    public long getSmsAvailable() {
        return smsAvailable;
    }

    public void setSmsAvailable(long smsAvailable) {
        this.smsAvailable = smsAvailable;
    }

    /**
     * Returns the stored list itself, so adding or removing elements through it changes this
     * object's children.
     */
    public ArrayList<ChildItem> getChildren() {
        return children;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setChildren(ArrayList<ChildItem> children) {
        this.children = children;
    }

    public String getAddress() {
        return address;
    }

    /**
     * address, zipCode, municipality and district all become the placeholder on null. A locality
     * built after these setters therefore shows the placeholder in place of each missing part.
     */
    public void setAddress(String address) {
        if(address == null){
            this.address = nullValue;
        } else {
            this.address = address;
        }
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        if(zipCode == null){
            this.zipCode = nullValue;
        } else {
            this.zipCode = zipCode;
        }
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        if(municipality == null){
            this.municipality = nullValue;
        } else {
            this.municipality = municipality;
        }
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        if(district == null){
            this.district = nullValue;
        } else {
            this.district = district;
        }
    }

    /**
     * The stored value lasts only until the next getLocality call, which rebuilds it.
     */
    public void setLocality(String locality){
        this.locality = locality;
    }

    /**
     * Rebuilds locality from address, zipCode, municipality and district on each call; for
     * example, parts A, Z, M and D give "A Z M (D)". A part still null after Gson or the
     * constructor appears as the text "null" through string concatenation. A part set to null
     * through its setter appears as the placeholder instead. The result is also written back to
     * the field, so a later Gson serialization emits this composed string.
     */
    public String getLocality(){
        locality = address + " " + zipCode + " " + municipality + " (" + district + ")";
        return locality;
    }
}
