/*
 * Maps the body of the users-by-role call: Gson fills Data with the page number, the overall total
 * and that page's users.
 */
package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of users of a role, with the total across all pages.
 */
public class UserRolesResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("current_page")
        private int currentPage;

        @SerializedName("total")
        private int total;

        /**
         * Reuses UsersResponse.User, so each listed user may carry nested members too.
         */
        @SerializedName("data")
        private List<UsersResponse.User> data;

        public int getTotal() {
            return total;
        }

        public List<UsersResponse.User> getData() {
            return data;
        }
    }
}
