/*
 * Describes one meal band exchanged with a JSON service through Gson. Each @SerializedName binds a
 * Java field to the service's key, and the unannotated fields (id, iseeDa, iseeA) use their own
 * names as keys. A band links to its meal type and its owning institution as nested objects. It
 * also carries a numeric range in iseeDa and iseeA and keeps fees as a raw string. Implementing
 * Serializable lets an instance be passed whole through Java serialization.
 */
package com.mobile.astrotel.telemoney.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MealCategory implements Serializable {
    private long id;

    @SerializedName("codice")
    private String code;

    @SerializedName("descrizione")
    private String description;

    @SerializedName("categoriaPasto")
    private MealTypeItem mealType;

    @SerializedName("ente")
    private InstitutionItem institution;

    @SerializedName("attivo")
    private boolean active;

    /**
     * Both bounds are stored exactly as received. The class applies no ordering or range check
     * between the two.
     */
    private double iseeDa;
    private double iseeA;

    /**
     * Fees arrive as a single string rather than a structured list, so any parsing is left to
     * whoever reads them.
     */
    @SerializedName("tariffe")
    private String fees;

    public MealCategory() {
    }

    public MealCategory(long id, String code, String description, MealTypeItem mealType, InstitutionItem institution, boolean active, double iseeDa, double iseeA, String fees) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.mealType = mealType;
        this.institution = institution;
        this.active = active;
        this.iseeDa = iseeDa;
        this.iseeA = iseeA;
        this.fees = fees;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public MealTypeItem getMealType() {
        return mealType;
    }

    public void setMealType(MealTypeItem mealType) {
        this.mealType = mealType;
    }

    public InstitutionItem getInstitution() {
        return institution;
    }

    public void setInstitution(InstitutionItem institution) {
        this.institution = institution;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public double getIseeDa() {
        return iseeDa;
    }

    public void setIseeDa(double iseeDa) {
        this.iseeDa = iseeDa;
    }

    public double getIseeA() {
        return iseeA;
    }

    public void setIseeA(double iseeA) {
        this.iseeA = iseeA;
    }

    public String getFees() {
        return fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    @Override
    public String toString() {
        return "*** FASCIA PASTO *** \n" +
                "id: " + id + "\n" +
                "codice: " + code + "\n" +
                "descrizione: " + description + "\n" +
                "categoriaPasto: " + mealType.toString() + institution.toString();
    }
}
