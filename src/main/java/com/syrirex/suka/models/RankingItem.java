/*
 * Gson target for one ranking entry with no constructor or setters. total_points and
 * available_points bind to those keys by annotation, while the other fields bind to the key equal
 * to the field name under Gson's default naming.
 */
package com.syrirex.suka.models;

import com.google.gson.annotations.SerializedName;

public class RankingItem {
    private int ranking;
    private String name;
    private String phone;
    private String email;
    private String address;
    @SerializedName("total_points")
    int total_points;
    /**
     * Package-private and unannotated, so it reads a "total" key and stays 0 when that key is
     * absent.
     */
    int total;

    @SerializedName("available_points")
    int available_points;
    private String rewardAmount;

    public int getTotal_points() {
        return total_points;
    }

    public int getRanking() {
        return ranking;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getRewardAmount() {
        return rewardAmount;
    }

    public String getName() {
        return name;
    }

    public int getTotal() {
        return total;
    }

    public int getAvailable_points() {
        return available_points;
    }
}
