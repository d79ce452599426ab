/*
 * Holds a product name, point amount, status and details for one entry, set only by the
 * constructor and read through getters, with no setters.
 */
package com.syrirex.suka.models;

public class ClaimedPoint {
    private String productName;
    private int pointAmount;
    private String status;
    private String details;

    public ClaimedPoint(String productName, int pointAmount, String status, String details) {
        this.productName = productName;
        this.pointAmount = pointAmount;
        this.status = status;
        this.details = details;
    }

    // Getters
    public String getProductName() { return productName; }
    public int getPointAmount() { return pointAmount; }
    public String getStatus() { return status; }
    public String getDetails() { return details; }
}
