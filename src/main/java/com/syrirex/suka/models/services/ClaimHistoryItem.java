/*
 * Gson model of one claim: the points claimed, a status string and the creation time, each taken
 * as sent. The id has no getter.
 */
package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;

/**
 * One withdrawal request of points (or of referral points).
 */
public class ClaimHistoryItem {

    @SerializedName("id")
    private int id;

    @SerializedName("claimed_points")
    private int claimedPoints;

    /**
     * Free text from the server; no value is mapped or checked here.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("created_at")
    private String createdAt;

    public int getClaimedPoints() {
        return claimedPoints;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
