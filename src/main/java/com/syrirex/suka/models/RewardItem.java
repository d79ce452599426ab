/*
 * Gson model of one scan reward: the amount, the time it was given, and the scan with its product.
 * Callers reach the product through getScanData().getProductData(). The id fields have no getters
 * and are only filled by Gson.
 */
package com.syrirex.suka.models;

import com.google.gson.annotations.SerializedName;

/**
 * One reward from a scan. The scan's product is null once the product was deleted.
 */
public class RewardItem {

    @SerializedName("id")
    private int id;

    /**
     * An int, so a missing field reads as 0.
     */
    @SerializedName("reward_amount")
    private int rewardAmount;

    /**
     * Kept as the server's string; nothing here parses it.
     */
    @SerializedName("rewarded_at")
    private String rewardedAt;

    @SerializedName("scan")
    private ScanData scanData;

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardedAt() {
        return rewardedAt;
    }

    public ScanData getScanData() {
        return scanData;
    }

    /**
     * The nested "scan" object. getProductData() is null when the JSON has no product.
     */
    public static class ScanData {
        @SerializedName("id")
        private int id;

        @SerializedName("product")
        private ProductData productData;

        public ProductData getProductData() {
            return productData;
        }
    }

    public static class ProductData {
        @SerializedName("product_name")
        private String productName;

        @SerializedName("barcode")
        private String barcode;

        public String getProductName() {
            return productName;
        }

        public String getBarcode() {
            return barcode;
        }
    }
}
