/*
 * Gson target for a server answer whose capitalised JSON fields map onto these fields; any field
 * absent from the JSON stays null.
 */
package com.pelbefen.tasks.entity;

import com.google.gson.annotations.SerializedName;

public class FinancialsGetIdsResponse {
    @SerializedName("Status")
    public String status;
    @SerializedName("ErrorReason")
    public String errorReason;
    @SerializedName("IdsUrl")
    public String idsUrl;
    @SerializedName("Tenant")
    public String tenant;
    @SerializedName("Scope")
    public String scope;
    @SerializedName("ClientId")
    public String clientId;
}
