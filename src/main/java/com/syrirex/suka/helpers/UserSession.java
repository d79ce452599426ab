/*
 * Keeps one UserResponse.Data in a static field shared across the process; it is null until
 * setCurrentUser first runs.
 */
package com.syrirex.suka.helpers;

import com.syrirex.suka.models.services.UserResponse;

public class UserSession {

    private static UserResponse.Data currentUser;

    private UserSession() {

    }

    public static void setCurrentUser(UserResponse.Data user) {
        currentUser = user;
    }

    public static UserResponse.Data getCurrentUser() {
        return currentUser;
    }
}
