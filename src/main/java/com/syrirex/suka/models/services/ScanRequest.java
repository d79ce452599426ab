/*
 * Request body with a barcode and three int ids for distributor, agent and reseller; being int
 * rather than Integer, none of the ids can be null.
 */
package com.syrirex.suka.models.services;

public class ScanRequest {
    String barcode;
    int distributor_id;
    int agent_id;
    int reseller_id;

    public ScanRequest(String barcode, int distributor_id, int agent_id, int reseller_id) {
        this.barcode = barcode;
        this.distributor_id = distributor_id;
        this.agent_id = agent_id;
        this.reseller_id = reseller_id;
    }
}
