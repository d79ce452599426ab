/*
 * Gson target for one page of point records: current_page plus a data list of Data entries, each
 * with an amount, a reason text, timestamps and an optional scan_id. A record tied to a scan can
 * embed that Scan, which in turn embeds its Product and two user records, UserData and
 * ScannedData, declared with identical keys and getters. Every field binds to its @SerializedName
 * key. Keys missing from the JSON leave int fields at 0, and leave the Integer scanId and all
 * object and list fields null. ReferralPoint takes the same values as Data and stores a Data.Scan
 * directly.
 */
package com.syrirex.suka.models.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReferralPointsResponse {

    /**
     * Page number of this reply. No total or last-page key is read, so this object alone can't
     * tell a caller whether more pages follow.
     */
    @SerializedName("current_page")
    private int currentPage;

    /**
     * Null, not empty, when "data" is missing; otherwise entries keep the JSON array order.
     */
    @SerializedName("data")
    private List<Data> data;

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the stored list itself rather than a copy, so edits through it are seen by later
     * callers.
     */
    public List<Data> getData() {
        return data;
    }

    /**
     * One point record: points is the amount as an int and reason its text, with scan_id and scan
     * linking it to a scan when present.
     */
    public static class Data {
        @SerializedName("id")
        private int id;

        @SerializedName("user_id")
        private int userId;

        @SerializedName("points")
        private int points;

        @SerializedName("reason")
        private String reason;

        /**
         * Integer so a missing or JSON null scan_id stays null; assigning getScanId() to an int
         * then throws NullPointerException on unboxing.
         */
        @SerializedName("scan_id")
        private Integer scanId;

        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("updated_at")
        private String updatedAt;

        /**
         * Parsed independently of scanId, so one can be null while the other is set; check each on
         * its own.
         */
        @SerializedName("scan")
        private Scan scan;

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

        /**
         * Returns the boxed value, so test it with == null, not == 0, to detect a record without a
         * scan.
         */
        public Integer getScanId() {
            return scanId;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        /**
         * Returns null for records without a scan object, so chains such as getScan().getProduct()
         * need a null check first.
         */
        public Scan getScan() {
            return scan;
        }

        /**
         * One scan: productId, scannedId and userId hold raw ids, while product, userData and
         * scannedData hold the embedded objects, each null when its key is absent.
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

            /**
             * scan_time and time are separate strings, each with its own getter, returned exactly
             * as sent with no parsing.
             */
            @SerializedName("scan_time")
            private String scanTime;

            @SerializedName("time")
            private String time;

            @SerializedName("created_at")
            private String createdAt;

            @SerializedName("updated_at")
            private String updatedAt;

            @SerializedName("product")
            private Product product;

            @SerializedName("user_data")
            private UserData userData;

            @SerializedName("scanned_data")
            private ScannedData scannedData;

            public int getId() {
                return id;
            }

            public int getProductId() {
                return productId;
            }

            public int getScannedId() {
                return scannedId;
            }

            public int getUserId() {
                return userId;
            }

            public String getScanTime() {
                return scanTime;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public String getUpdatedAt() {
                return updatedAt;
            }

            /**
             * Null when the scan had no "user_data" object.
             */
            public UserData getUserData() {
                return userData;
            }

            /**
             * Null when the scan had no "scanned_data" object.
             */
            public  ScannedData getScannedData() {
                return scannedData;
            }
            public String getTime() {
                return time;
            }

            /**
             * Null when the scan had no "product" object.
             */
            public Product getProduct() {
                return product;
            }

            /**
             * Product as embedded in a scan. Compared with ProductDetailResponse.Data.Product it
             * adds production_code and expired_date and has no scans list, so the two types aren't
             * interchangeable.
             */
            public static class Product {
                @SerializedName("id")
                private int id;

                @SerializedName("product_name")
                private String productName;

                @SerializedName("description")
                private String description;

                /**
                 * Kept as the JSON string, so arithmetic needs a parse such as new
                 * BigDecimal(getPrice()), which throws NumberFormatException on non-numeric text
                 * and NullPointerException on null.
                 */
                @SerializedName("price")
                private String price;

                @SerializedName("production_code")
                private String productionCode;

                @SerializedName("category_id")
                private int categoryId;

                @SerializedName("barcode")
                private String barcode;

                @SerializedName("expired_date")
                private String expiredDate;

                /**
                 * int, like category_id and id, so a missing key reads 0.
                 */
                @SerializedName("box_id")
                private int boxId;

                @SerializedName("qr_code")
                private String qrCode;

                @SerializedName("production_date")
                private String productionDate;

                @SerializedName("created_at")
                private String createdAt;

                @SerializedName("updated_at")
                private String updatedAt;

                public int getId() {
                    return id;
                }

                public String getProductName() {
                    return productName;
                }

                public String getDescription() {
                    return description;
                }

                public String getPrice() {
                    return price;
                }

                public String getBarcode() {
                    return barcode;
                }

                public int getBoxId() {
                    return boxId;
                }

                public String getQrCode() {
                    return qrCode;
                }

                public String getCreatedAt() {
                    return createdAt;
                }

                public String getExpiredDate() {
                    return expiredDate;
                }

                public String getProductionCode() {
                    return productionCode;
                }

                public String getUpdatedAt() {
                    return updatedAt;
                }

                public int getCategoryId() {
                    return categoryId;
                }

                public String getProductionDate() {
                    return productionDate;
                }

            }

            /**
             * User record under user_data. ScannedData declares the identical key set, so a key
             * added to one has to be added to the other for both records to carry it.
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

                @SerializedName("custom_point")
                private int customPoint;

                @SerializedName("reff_code")
                private String reffCode;

                /**
                 * int, as are referred_by, referral_points and pending_claims, so each reads 0
                 * when absent.
                 */
                @SerializedName("custom_referral_point")
                private int customReferralPoint;

                /**
                 * int here, whereas ProductDetailResponse's UserData declares referred_by as a
                 * String.
                 */
                @SerializedName("referred_by")
                private int referredBy;

                @SerializedName("total_points")
                private int totalPoints;

                /**
                 * A String while total_points and total_claimed are int, so combining them needs a
                 * parse. Integer.parseInt(getTotalAccumulated()) throws NumberFormatException on
                 * text like "12.5" and on null.
                 */
                @SerializedName("total_accumulated")
                private String totalAccumulated;

                @SerializedName("total_claimed")
                private int totalClaimed;

                @SerializedName("default_amount")
                private int defaultAmount;
                /**
                 * Raw text, null when the key is absent or JSON null.
                 */
                @SerializedName("inactivity_reason")
                private String inactivityReason;

                @SerializedName("referral_points")
                private int referralPoints;

                @SerializedName("created_at")
                private String createdAt;

                @SerializedName("role")
                private String role;

                @SerializedName("phone")
                private String phone;

                @SerializedName("address")
                private String address;

                /**
                 * Returned exactly as sent; parsing it into a date is left to the caller.
                 */
                @SerializedName("last_order_date")
                private String lastOrderDate;

                @SerializedName("updated_at")
                private String updatedAt;

                @SerializedName("pending_claims")
                private int pendingClaims;


                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getEmail() {
                    return email;
                }

                public String getRole() {
                    return role;
                }

                public String getPhone() {
                    return phone;
                }

                public String getAddress() {
                    return address;
                }

                /**
                 * Returns the raw email_verified_at string, null when the key is absent or JSON
                 * null.
                 */
                public String getEmailVerifiedAt() {
                    return emailVerifiedAt;
                }

                public String getStatus() {
                    return status;
                }

                public int getCustomPoint() {
                    return customPoint;
                }

                public int getCustomReferralPoint() {
                    return customReferralPoint;
                }

                public String getReffCode() {
                    return reffCode;
                }

                public int getReferredBy() {
                    return referredBy;
                }

                public int getReferralPoints() {
                    return referralPoints;
                }

                public String getCreatedAt() {
                    return createdAt;
                }

                public String getUpdatedAt() {
                    return updatedAt;
                }

                public int getTotalPoints() {
                    return totalPoints;
                }

                public String getTotalAccumulated() {
                    return totalAccumulated;
                }

                public int getTotalClaimed() {
                    return totalClaimed;
                }

                public int getDefaultAmount() {
                    return defaultAmount;
                }

                public int getPendingClaims() {
                    return pendingClaims;
                }

                public String getLastOrderDate() {
                    return lastOrderDate;
                }

                public String getInactivityReason() {
                    return inactivityReason;
                }


            }

            /**
             * User record under scanned_data. It matches UserData field for field but has no
             * shared supertype, so one can't be passed where the other is expected.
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

                @SerializedName("custom_referral_point")
                private int customReferralPoint;

                /**
                 * int, so a missing or JSON null referred_by reads 0 and can't be told apart from
                 * a sent 0.
                 */
                @SerializedName("referred_by")
                private int referredBy;

                @SerializedName("total_points")
                private int totalPoints;

                /**
                 * String like UserData's total_accumulated, so the same parse rules apply before
                 * adding it to totalPoints or totalClaimed.
                 */
                @SerializedName("total_accumulated")
                private String totalAccumulated;

                @SerializedName("total_claimed")
                private int totalClaimed;

                @SerializedName("default_amount")
                private int defaultAmount;
                @SerializedName("inactivity_reason")
                private String inactivityReason;

                @SerializedName("referral_points")
                private int referralPoints;

                @SerializedName("created_at")
                private String createdAt;

                @SerializedName("role")
                private String role;

                @SerializedName("phone")
                private String phone;

                @SerializedName("address")
                private String address;

                /**
                 * Same raw-string handling as UserData's lastOrderDate.
                 */
                @SerializedName("last_order_date")
                private String lastOrderDate;

                @SerializedName("updated_at")
                private String updatedAt;

                /**
                 * Reads 0 when absent; getPendingClaims returns it as is.
                 */
                @SerializedName("pending_claims")
                private int pendingClaims;


                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getEmail() {
                    return email;
                }

                public String getRole() {
                    return role;
                }

                public String getPhone() {
                    return phone;
                }

                public String getAddress() {
                    return address;
                }

                public String getEmailVerifiedAt() {
                    return emailVerifiedAt;
                }

                public String getStatus() {
                    return status;
                }

                public int getCustomPoint() {
                    return customPoint;
                }

                public int getCustomReferralPoint() {
                    return customReferralPoint;
                }

                public String getReffCode() {
                    return reffCode;
                }

                public int getReferredBy() {
                    return referredBy;
                }

                public int getReferralPoints() {
                    return referralPoints;
                }

                public String getCreatedAt() {
                    return createdAt;
                }

                public String getUpdatedAt() {
                    return updatedAt;
                }

                public int getTotalPoints() {
                    return totalPoints;
                }

                public String getTotalAccumulated() {
                    return totalAccumulated;
                }

                public int getTotalClaimed() {
                    return totalClaimed;
                }

                public int getDefaultAmount() {
                    return defaultAmount;
                }

                public int getPendingClaims() {
                    return pendingClaims;
                }

                public String getLastOrderDate() {
                    return lastOrderDate;
                }

                public String getInactivityReason() {
                    return inactivityReason;
                }


            }
        }
    }
}
