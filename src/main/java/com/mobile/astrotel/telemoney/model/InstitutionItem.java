package com.mobile.astrotel.telemoney.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The institution (district) that runs the service, mapped from JSON by Gson. It is Serializable
 * because it travels inside ParentDataItem.
 */
public class InstitutionItem implements Serializable {

    private long id;
    @SerializedName("descrizione")
    private String description;

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
