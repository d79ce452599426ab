/*
 * Gson model of four totals under "data". Each is an int, so a missing key reads as 0 and cannot
 * be told apart from a real zero.
 */
package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;

/**
 * The number of users per role.
 */
public class DashboardResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("total_warehouse")
        private int totalWarehouse;

        @SerializedName("total_distributor")
        private int totalDistributor;

        @SerializedName("total_agent")
        private int totalAgent;

        /**
         * The JSON key is plural, "total_sellers", unlike the other three.
         */
        @SerializedName("total_sellers")
        private int totalSellers;

        public int getTotalWarehouse() {
            return totalWarehouse;
        }

        public int getTotalDistributor() {
            return totalDistributor;
        }

        public int getTotalAgent() {
            return totalAgent;
        }

        public int getTotalSellers() {
            return totalSellers;
        }
    }
}
