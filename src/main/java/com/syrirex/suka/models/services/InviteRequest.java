/*
 * Request body holding one reff_code string, fixed at construction since there is no setter.
 */
package com.syrirex.suka.models.services;

public class InviteRequest {
    String reff_code;

    public InviteRequest(String reff_code) {
        this.reff_code = reff_code;
    }
}
