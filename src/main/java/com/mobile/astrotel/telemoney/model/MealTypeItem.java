/*
 * Describes a meal type received as JSON through Gson. @SerializedName maps the service's keys
 * onto the description, the active flag, the owning institution and the list of meal bands. Both
 * constructors are private, so code outside the class cannot build one directly. Instances come
 * from Gson, which can call the private no-argument constructor by reflection, and can then be
 * changed through the public setters.
 */
package com.mobile.astrotel.telemoney.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MealTypeItem implements Serializable {
    private long id;

    @SerializedName("descrizione")
    private String description;

    @SerializedName("attivo")
    private boolean active;

    @SerializedName("ente")
    private InstitutionItem institution;

    /**
     * The list of meal bands stays a raw string and is not parsed into MealCategory objects.
     */
    @SerializedName("fascePasto")
    private String mealCategories;

    private MealTypeItem() {
    }

    private MealTypeItem(long id, String description, boolean active, InstitutionItem institution, String mealCategories) {
        this.id = id;
        this.description = description;
        this.active = active;
        this.institution = institution;
        this.mealCategories = mealCategories;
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

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public InstitutionItem getInstitution() {
        return institution;
    }

    public void setInstitution(InstitutionItem institution) {
        this.institution = institution;
    }

    public String getMealCategories() {
        return mealCategories;
    }

    public void setMealCategories(String mealCategories) {
        this.mealCategories = mealCategories;
    }
}
