/*
 * Holds the same values as a ReferralPointsResponse.Data point record: ids, points, reason,
 * optional scan id, timestamps and the nested Scan. The constructor sets them all, and setScan is
 * the only setter.
 */
package com.syrirex.suka.models;

import com.google.gson.annotations.SerializedName;
import com.syrirex.suka.models.services.ReferralPointsResponse;

public class ReferralPoint {
    private int id;
    private int userId;
    private int points;
    private String reason;
    /**
     * Integer so a record without a scan can carry null; unboxing getScanId() into an int then
     * throws NullPointerException.
     */
    private Integer scanId;
    private String createdAt;
    private String updatedAt;
    /**
     * The annotation only takes effect when Gson builds this object; an object built through the
     * constructor is unaffected by it.
     */
    @SerializedName("scan")
    ReferralPointsResponse.Data.Scan scan;

    public ReferralPoint(int id, int userId, int points, String reason, Integer scanId, String createdAt, String updatedAt, ReferralPointsResponse.Data.Scan scan) {
        this.id = id;
        this.userId = userId;
        this.points = points;
        this.reason = reason;
        this.scanId = scanId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.scan = scan;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getPoints() {
        return points;
    }

    public String getReason() {
        return reason;
    }

    public Integer getScanId() {
        return scanId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setScan(ReferralPointsResponse.Data.Scan scan) {
        this.scan = scan;  // Set the scan object
    }

    public ReferralPointsResponse.Data.Scan getScan() {
        return scan;  // Get the scan object
    }
}
