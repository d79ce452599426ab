/*
 * Gson model of one page of stock records, with the page number and an overall total. Each record
 * links to a product, and each product to its box. A caller walks getData().getData(), then
 * getProduct() and getBox(), and any level is null when the JSON omits it.
 */
package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of tracked products, with the total across all pages.
 */
public class TrackingResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("current_page")
        private int currentPage;

        /**
         * Counts records over all pages, while getData() holds only this page, so the total can
         * exceed the list size.
         */
        @SerializedName("total")
        private int total;

        @SerializedName("data")
        private List<TrackingData> data;

        public int getTotal() {
            return total;
        }

        public List<TrackingData> getData() {
            return data;
        }
    }

    /**
     * A stock record of one product.
     */
    public static class TrackingData {
        /**
         * No getter; only Gson writes it.
         */
        @SerializedName("id")
        private int id;

        @SerializedName("product")
        private Product product;

        public Product getProduct() {
            return product;
        }
    }

    public static class Product {
        @SerializedName("id")
        private int id;

        @SerializedName("product_name")
        private String product_name;

        @SerializedName("barcode")
        private String barcode;

        /**
         * The box has its own barcode, separate from the product's barcode.
         */
        @SerializedName("box")
        private Box box;

        public String getProduct_name() {
            return product_name;
        }

        public String getBarcode() {
            return barcode;
        }

        public Box getBox() {
            return box;
        }
    }

    /**
     * The box a product is packed in.
     */
    public static class Box {
        @SerializedName("barcode")
        private String barcode;

        public String getBarcode() {
            return barcode;
        }
    }
}
