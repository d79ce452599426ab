package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a recorded scan: the message says which points were awarded, or why not.
 */
public class ScanResponse {

    /**
     * Stays false when the key is missing, so a reply without it counts as a failure.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
