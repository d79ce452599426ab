/*
 * Gson target for one page of referrals: current_page gives the page number, and data lists Data
 * links. Each link joins a referrer id to a referred user id and embeds a ReferredUser with that
 * user's id, name, email and status. Keys absent from the JSON leave ints at 0 and objects and
 * lists null.
 */
package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReferralResponse {

    @SerializedName("current_page")
    private int currentPage;

    @SerializedName("data")
    private List<Data> data;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        @SerializedName("id")
        private int id;

        @SerializedName("referrer_id")
        private int referrerId;

        @SerializedName("referred_user_id")
        private int referredUserId;

        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("updated_at")
        private String updatedAt;

        /**
         * Null when "referred_user" is missing or JSON null, so callers need a null check before
         * reading its fields.
         */
        @SerializedName("referred_user")
        private ReferredUser referredUser;

        public int getId() {
            return id;
        }

        public int getReferrerId() {
            return referrerId;
        }

        public int getReferredUserId() {
            return referredUserId;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public ReferredUser getReferredUser() {
            return referredUser;
        }

        public static class ReferredUser {
            @SerializedName("id")
            private int id;

            @SerializedName("name")
            private String name;

            @SerializedName("email")
            private String email;

            /**
             * Package-private and the only field here with a setter, so status can change after
             * parsing while id, name and email stay as parsed.
             */
            @SerializedName("status")
            String status;

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getEmail() {
                return email;
            }
        }
    }
}
