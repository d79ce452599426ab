/*
 * Gson target for a product-detail reply: success, message and a data block describing one record
 * that ties a product to a warehouse and, through optional ids, to a distributor, agent and
 * reseller. Data embeds the Product with its list of Scans; each Scan carries two user records,
 * userData and scannedData, and Data also holds a Warehouse record. Every field binds to its
 * @SerializedName key. Keys missing from the JSON leave int fields at 0 and Integer, object and
 * list fields null, so scans is null rather than empty.
 */
package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductDetailResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Swaps the whole Data block in one step, null included; the fields inside Data have no
     * setters.
     */
    public void setData(Data data) {
        this.data = data;
    }

    /**
     * One record with its own id plus product_id and warehouse_id, so id here is this record's key
     * while the product's own key is in Product.id.
     */
    public static class Data {
        @SerializedName("product_id")
        private int productId;

        @SerializedName("warehouse_id")
        private int warehouseId;

        /**
         * distributor_id, agent_id and reseller_id are Integer, so a missing or JSON null value
         * stays null, whereas product_id and warehouse_id are int and fall back to 0.
         */
        @SerializedName("distributor_id")
        private Integer distributorId;

        @SerializedName("agent_id")
        private Integer agentId;

        @SerializedName("reseller_id")
        private Integer resellerId;

        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("updated_at")
        private String updatedAt;

        @SerializedName("id")
        private int id;

        @SerializedName("product")
        private Product product;

        /**
         * Null when the reply has no "warehouse" object, and getWarehouse returns that null
         * unchanged.
         */
        @SerializedName("warehouse")
        private Warehouse warehouse;

        @SerializedName("agent")
        private Agent agent;


        /**
         * Null when the reply has no "product" object, so check it before calling getProductName
         * or getScans.
         */
        public Product getProduct() {
            return product;
        }

        public Warehouse getWarehouse() {
            return warehouse;
        }

        /**
         * The product as returned inside data. price is kept as the JSON string, so arithmetic
         * needs an explicit parse such as new BigDecimal(getPrice()).
         */
        public static class Product {
            @SerializedName("product_name")
            private String productName;

            @SerializedName("description")
            private String description;

            @SerializedName("barcode")
            private String barcode;

            @SerializedName("box_id")
            private int boxId;

            @SerializedName("created_at")
            private String createdAt;

            @SerializedName("category_id")
            private int categoryId;

            @SerializedName("price")
            private String price;

            @SerializedName("qr_code")
            private String qrCode;

            @SerializedName("production_date")
            private String productionDate;

            @SerializedName("updated_at")
            private String updatedAt;

            @SerializedName("id")
            private int id;

            /**
             * Null, not empty, when "scans" is missing; otherwise entries keep the order of the
             * JSON array.
             */
            @SerializedName("scans")
            private List<Scan> scans;


            public String getProductName() {
                return productName;
            }

            public String getBarcode() {
                return barcode;
            }

            public String getPrice() {
                return price;
            }

            /**
             * Returns the stored list itself, not a copy, so changes made through it show up for
             * every later caller.
             */
            public List<Scan> getScans() {
                return scans;
            }

            /**
             * One scan entry that keeps the raw ids product_id, scanned_id and user_id next to two
             * embedded user records, user_data and scanned_data. scan_time and time are separate
             * strings, and only time has a getter.
             */
            public static class Scan {
                @SerializedName("id")
                private int id;

                @SerializedName("product_id")
                private int productId;

                @SerializedName("scanned_id")
                private int scannedId;

                @SerializedName("user_id")
                private int userId;

                @SerializedName("created_at")
                private String createdAt;

                @SerializedName("updated_at")
                private String updatedAt;

                @SerializedName("scan_time")
                private String scanTime;

                /**
                 * Null when the JSON omits "user_data"; getUserData hands that null straight back.
                 */
                @SerializedName("user_data")
                private UserData userData;

                @SerializedName("time")
                private String time;

                @SerializedName("scanned_data")
                private ScannedData scannedData;

                public String getTime() {
                    return time;
                }

                public UserData getUserData() {
                    return userData;
                }

                public ScannedData getScannedData() {
                    return scannedData;
                }

                /**
                 * User record under user_data; ScannedData declares the same keys plus time.
                 * referred_by is a String here, and Gson reads a JSON number into it as text, so
                 * 12 becomes "12".
                 */
                public static class UserData {
                    @SerializedName("id")
                    private int id;

                    @SerializedName("name")
                    private String name;

                    @SerializedName("email")
                    private String email;

                    @SerializedName("email_verified_at")
                    private String emailVerifiedAt;

                    @SerializedName("status")
                    private String status;

                    /**
                     * int, so a missing custom_point reads 0, indistinguishable from a sent 0.
                     */
                    @SerializedName("custom_point")
                    private int customPoint;

                    @SerializedName("reff_code")
                    private String reffCode;

                    @SerializedName("referred_by")
                    private String referredBy;

                    @SerializedName("total_points")
                    private int totalPoints;

                    @SerializedName("created_at")
                    private String createdAt;

                    @SerializedName("role")
                    private String role;

                    @SerializedName("phone")
                    private String phone;

                    @SerializedName("address")
                    private String address;

                    @SerializedName("updated_at")
                    private String updatedAt;


                    public String getName() {
                        return name;
                    }

                    public String getAddress() {
                        return address;
                    }

                    public String getPhone() {
                        return phone;
                    }

                    public String getRole() {
                        return role;
                    }

                    public String getCreatedAt() {
                        return createdAt;
                    }
                }

                /**
                 * User record under scanned_data with UserData's keys plus time; its getters
                 * expose only role, name, address, phone and createdAt.
                 */
                public static class ScannedData {
                    @SerializedName("id")
                    private int id;

                    @SerializedName("name")
                    private String name;

                    @SerializedName("email")
                    private String email;

                    @SerializedName("email_verified_at")
                    private String emailVerifiedAt;

                    @SerializedName("status")
                    private String status;

                    @SerializedName("custom_point")
                    private int customPoint;

                    @SerializedName("reff_code")
                    private String reffCode;

                    @SerializedName("referred_by")
                    private String referredBy;

                    @SerializedName("total_points")
                    private int totalPoints;

                    @SerializedName("created_at")
                    private String createdAt;

                    @SerializedName("role")
                    private String role;

                    @SerializedName("phone")
                    private String phone;

                    @SerializedName("address")
                    private String address;

                    @SerializedName("updated_at")
                    private String updatedAt;

                    @SerializedName("time")
                    private String time;

                    public String getRole() {
                        return role;
                    }

                    public String getName() {
                        return name;
                    }

                    public String getAddress() {
                        return address;
                    }

                    public String getPhone() {
                        return phone;
                    }

                    public String getCreatedAt() {
                        return createdAt;
                    }
                }
            }
        }

        /**
         * Carries the same keys as Scan.UserData, with referred_by again a String, but only name
         * is readable through a getter.
         */
        public static class Warehouse {
            @SerializedName("id")
            private int id;

            @SerializedName("name")
            private String name;

            @SerializedName("address")
            private String address;

            @SerializedName("email")
            private String email;

            @SerializedName("email_verified_at")
            private String emailVerifiedAt;

            @SerializedName("status")
            private String status;

            @SerializedName("custom_point")
            private int customPoint;

            @SerializedName("reff_code")
            private String reffCode;

            @SerializedName("referred_by")
            private String referredBy;

            @SerializedName("total_points")
            private int totalPoints;

            @SerializedName("created_at")
            private String createdAt;

            @SerializedName("role")
            private String role;

            @SerializedName("phone")
            private String phone;

            @SerializedName("updated_at")
            private String updatedAt;

            public String getName() {
                return name;
            }
        }

        /**
         * Declares no fields, so for a non-null "agent" object Gson builds an empty instance and
         * drops the object's keys.
         */
        public static class Agent {
        }
    }
}
