/*
 * Gson model of a barcode check: product name, barcode and expiry date under "data", all kept as
 * raw strings. The getters keep the JSON's underscore names.
 */
package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;

/**
 * The product check for one barcode.
 */
public class ScanProductResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("product_name")
        private String product_name;

        @SerializedName("barcode")
        private String barcode;

        /**
         * The server's date string, not parsed into a date here.
         */
        @SerializedName("expired_date")
        private String expired_date;

        public String getProduct_name() {
            return product_name;
        }

        public String getBarcode() {
            return barcode;
        }

        public String getExpired_date() {
            return expired_date;
        }
    }
}
