package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user's referral point claims.
 */
public class ReferralClaimHistoryResponse {

    @SerializedName("current_page")
    private int currentPage;

    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        @SerializedName("id")
        private int id;

        @SerializedName("claimed_points")
        private int claimedPoints;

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
}
