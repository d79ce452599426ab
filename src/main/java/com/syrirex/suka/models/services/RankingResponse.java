/*
 * Gson target for a ranking reply. data lists the RankingItem entries, start_date and end_date are
 * kept as strings, and total binds to a "total" key by field name, staying 0 when absent.
 */
package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;
import com.syrirex.suka.models.RankingItem;

import java.util.List;

public class RankingResponse {

    @SerializedName("data")
    public List<RankingItem> data;

    @SerializedName("start_date")
    String startDate;

    @SerializedName("end_date")
    String endDate;
    int total;

    public int getTotal() {
        return total;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public List<RankingItem> getData() {
        return data;
    }
}
