/*
 * Gson model of the reward list, nested as data.data. Callers read getData().getRewardItems(), and
 * each level is null when its field is absent.
 */
package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;
import com.syrirex.suka.models.RewardItem;

import java.util.List;

/**
 * The rewards the user earned from scans.
 */
public class RewardHistoryResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("data")
        private List<RewardItem> rewardItems;

        public List<RewardItem> getRewardItems() {
            return rewardItems;
        }
    }
}
