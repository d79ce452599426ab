/*
 * Combines a referral's name, email and date with the ReferredUser record type from
 * ReferralResponse, all passed to the constructor and read back through getters.
 */
package com.syrirex.suka.models;

import com.syrirex.suka.models.services.ReferralResponse;

public class Referral {

    private String name;
    private String email;
    private String referralDate;
    /**
     * Package-private, so other classes in this package can read or replace it without going
     * through getReferredUser.
     */
    ReferralResponse.Data.ReferredUser referredUser;
    private String status;

    public Referral(String name, String email, String referralDate, ReferralResponse.Data.ReferredUser referredUser) {
        this.name = name;
        this.email = email;
        this.referralDate = referralDate;
        this.referredUser = referredUser;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getReferralDate() {
        return referralDate;
    }

    public String getStatus() {
        return status;
    }

    public ReferralResponse.Data.ReferredUser getReferredUser() {
        return referredUser;
    }
}
