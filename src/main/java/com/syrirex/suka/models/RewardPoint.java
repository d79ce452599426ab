/*
 * Holds one rewarded product's barcode, point amount, name and rewardedAt text, set only by the
 * constructor and read through getters.
 */
package com.syrirex.suka.models;

public class RewardPoint {
    private String productBarcode;
    private int pointAmount;
    private String productName;
    private String rewardedAt;

    /**
     * The order is barcode, points, name, time, unlike ClaimedPoint, which takes the name first.
     */
    public RewardPoint(String productBarcode, int pointAmount, String productName, String rewardedAt) {
        this.productBarcode = productBarcode;
        this.pointAmount = pointAmount;
        this.productName = productName;
        this.rewardedAt = rewardedAt;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public String getProductName() {
        return productName;
    }

    public String getRewardedAt() {
        return rewardedAt;
    }

    public int getPointAmount() {
        return pointAmount;
    }
}
