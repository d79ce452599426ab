/*
 * Gson model of one claim page whose array sits directly under "data", not nested like
 * ClaimHistoryResponse. Data adds nothing, so Gson fills the fields inherited from
 * ClaimHistoryItem. currentPage has no getter.
 */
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

    public static class Data extends ClaimHistoryItem {
    }
}
