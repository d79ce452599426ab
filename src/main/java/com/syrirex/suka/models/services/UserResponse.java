/*
 * Holds the JSON body of the login, forgot-password and profile calls as Gson reads it. Gson fills
 * the private fields by reflection from the keys named in @SerializedName, and callers read them
 * only through the getters. The nested Data carries the account, its role and its point counters.
 * A key the body lacks leaves its field at 0, false or null.
 */
package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's profile as the API sends it; the login call adds the token.
 */
public class UserResponse {

    /**
     * Comes from the body; the HTTP status is kept apart in the Retrofit Response that wraps this
     * object.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("token")
    private String token;

    /**
     * Null whenever the body has no data key, so callers must check it before reading its fields.
     */
    @SerializedName("data")
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        @SerializedName("email")
        private String email;

        @SerializedName("phone")
        private String phone;

        @SerializedName("address")
        private String address;

        @SerializedName("role")
        private String role;

        /**
         * Gson matches the JSON key in the annotation, not the Java field name. Renaming the field
         * is safe, but changing that string breaks the mapping.
         */
        @SerializedName("reff_code")
        private String reffCode;

        /**
         * A missing or null key leaves this false.
         */
        @SerializedName("is_email_verified")
        private boolean isEmailVerified;

        @SerializedName("total_points")
        private int totalPoints;

        /**
         * Unlike the other totals this arrives as a string, so Gson keeps the text as sent and
         * nothing here does arithmetic on it.
         */
        @SerializedName("total_accumulated")
        private String totalAccumulated;

        @SerializedName("total_claimed")
        private int totalClaimed;

        @SerializedName("custom_point")
        private int customPoint;

        @SerializedName("default_amount")
        private int defaultAmount;

        @SerializedName("pending_claims")
        private int pendingClaims;

        @SerializedName("referral_points")
        private int referralPoints;

        @SerializedName("default_referral_amount")
        private int defaultReferralAmount;

        @SerializedName("pending_referral_claims")
        private int pendingReferralClaims;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public String getRole() {
            return role;
        }

        public String getReffCode() {
            return reffCode;
        }

        public boolean Is_email_verified() {
            return isEmailVerified;
        }

        public int getTotalPoints() {
            return totalPoints;
        }

        public String getTotalAccumulated() {
            return totalAccumulated;
        }

        public int getTotalClaimed() {
            return totalClaimed;
        }

        public int getCustomPoint() {
            return customPoint;
        }

        public int getDefaultAmount() {
            return defaultAmount;
        }

        public int getPendingClaims() {
            return pendingClaims;
        }

        public int getReferralPoints() {
            return referralPoints;
        }

        public int getDefault_referral_amount() {
            return defaultReferralAmount;
        }

        public int getPendingReferralClaims() {
            return pendingReferralClaims;
        }
    }
}
