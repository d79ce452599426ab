/*
 * Gson model with two levels: an outer "data" object that holds an inner "data" array of claims.
 * Callers read getData().getDataList(), and either level is null when its field is absent.
 */
package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's withdrawal requests.
 */
public class ClaimHistoryResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("data")
        private List<ClaimHistoryItem> dataList;

        public List<ClaimHistoryItem> getDataList() {
            return dataList;
        }
    }
}
