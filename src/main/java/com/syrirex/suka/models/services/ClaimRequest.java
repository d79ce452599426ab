/*
 * Request body holding one claimed_points count, fixed at construction since there is no setter.
 */
package com.syrirex.suka.models.services;

public class ClaimRequest {
    int claimed_points;

    public ClaimRequest(int claimed_points) {
        this.claimed_points = claimed_points;
    }
}
