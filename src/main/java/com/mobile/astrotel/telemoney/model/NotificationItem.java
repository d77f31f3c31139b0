/*
 * Holds one notification as Gson decodes it. Fields whose JSON key differs from the field name
 * carry @SerializedName, while id and url match their keys directly. The class has only getters,
 * so field values are set only by deserialization. isUnread turns the integer read flag into a
 * boolean.
 */
package com.mobile.astrotel.telemoney.model;

import com.google.gson.annotations.SerializedName;

/**
 * A notification to the family, mapped from JSON by Gson. NotificationFragment sends it back
 * under the same keys to mark it read.
 */
public class NotificationItem {

    /**
     * No annotation, so Gson matches the JSON key "id"; url below works the same way.
     */
    private long id;
    @SerializedName("oggetto")
    private String object;
    @SerializedName("descrizione")
    private String description;
    @SerializedName("tipo")
    private long type;
    @SerializedName("idPratica")
    private long practiceID;
    @SerializedName("note")
    private String text;
    @SerializedName("dataCreazione")
    private long creationDate;
    /**
     * 1 while unread, 0 once read.
     */
    @SerializedName("daLeggere")
    private int toRead;
    @SerializedName("tipoComunicazione")
    private long messageType;
    private String url;
    @SerializedName("ente")
    private long institutionID;
    @SerializedName("anagrafica")
    private long registry;

    public long getId() {
        return id;
    }

    public String getObject() {
        return object;
    }

    public String getDescription() {
        return description;
    }

    public long getType() {
        return type;
    }

    public long getPracticeID() {
        return practiceID;
    }

    public String getText() {
        return text;
    }

    public long getCreationDate() {
        return creationDate;
    }

    /**
     * Any nonzero toRead counts as unread, not only 1.
     */
    public boolean isUnread() {
        return toRead != 0;
    }

    public long getMessageType() {
        return messageType;
    }

    public String getUrl() {
        return url;
    }

    public long getInstitutionID() {
        return institutionID;
    }

    public long getRegistry() {
        return registry;
    }
}
