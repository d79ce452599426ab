/*
 * Maps the body of the user-list call into a list of User objects that Gson builds by reflection.
 * It follows the members key recursively, so one response can describe a whole tree.
 */
package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A list of users; each user carries its own members, nested to any depth.
 */
public class UsersResponse {

    @SerializedName("data")
    private List<User> data;

    public List<User> getData() {
        return data;
    }

    public static class User {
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
         * Kept as the raw string from the JSON; nothing here parses or checks the date.
         */
        @SerializedName("last_order_date")
        private String lastOrderDate;

        @SerializedName("inactivity_reason")
        private String inactivityReason;

        /**
         * Self-referencing list: Gson builds one level for each level of nesting in the JSON. A
         * user whose members key is absent gets null rather than an empty list, so code walking
         * the tree must test for null.
         */
        @SerializedName("members")
        private List<User> members;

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

        public String getLastOrderDate() {
            return lastOrderDate;
        }

        public String getInactivityReason() {
            return inactivityReason;
        }

        public List<User> getMembers() {
            return members;
        }
    }
}
