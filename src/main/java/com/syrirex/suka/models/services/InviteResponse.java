/*
 * Gson model of the invited user's id and name under "data". A missing id reads as 0, and a
 * missing "data" leaves getData() null.
 */
package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;

/**
 * The user who joined the inviter through a referral code.
 */
public class InviteResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
