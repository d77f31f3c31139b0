package com.mobile.astrotel.telemoney.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The school of a class, mapped from JSON by Gson. It is Serializable because it travels inside
 * ParentDataItem.
 */
public class SchoolItem implements Serializable {

    @SerializedName("descrizione")
    private String description;

    public String getDescription() {
        return description;
    }
}
