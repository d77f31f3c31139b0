/*
 * Describes a recharge method received as JSON through Gson. The keys "descrizione",
 * "inserireCodice" and "utente" map onto a description and two flags, and id is taken under its
 * own name. Both flags are stored as received, and nothing here ties one to the other.
 */
package com.mobile.astrotel.telemoney.model;

import com.google.gson.annotations.SerializedName;

public class RechargeTypeItem {
    private long id;

    @SerializedName("descrizione")
    private String description;

    /**
     * Read through isInsertCode. The class only stores this flag and leaves any behaviour that
     * depends on it to callers.
     */
    @SerializedName("inserireCodice")
    private boolean insertCode;

    @SerializedName("utente")
    private boolean userDid;

    public RechargeTypeItem() {
    }

    public RechargeTypeItem(long id, String description, boolean insertCode, boolean userDid) {
        this.id = id;
        this.description = description;
        this.insertCode = insertCode;
        this.userDid = userDid;
    }

    public boolean isUserDid() {
        return userDid;
    }

    public void setUserDid(boolean userDid) {
        this.userDid = userDid;
    }

    public boolean isInsertCode() {
        return insertCode;
    }

    public void setInsertCode(boolean insertCode) {
        this.insertCode = insertCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
