/*
 * Holds an int id and seven strings (warehouse, distributor, agent, reseller, product name,
 * product barcode and box barcode), all set once by the constructor and read back only through
 * getters.
 */
package com.syrirex.suka.models;

public class Product {
    private int id;
    private String warehouse;
    private String distributor;
    private String agent;
    private String reseller;
    private String productName;
    private String productBarcode;
    private String boxBarcode;

    /**
     * Arguments are positional strings, so swapping two neighbours such as productBarcode and
     * boxBarcode still compiles and stores each value in the other's field.
     */
    public Product(int id, String warehouse, String distributor, String agent, String reseller,
                   String productName, String productBarcode, String boxBarcode) {
        this.id = id;
        this.warehouse = warehouse;
        this.distributor = distributor;
        this.agent = agent;
        this.reseller = reseller;
        this.productName = productName;
        this.productBarcode = productBarcode;
        this.boxBarcode = boxBarcode;
    }

    // Getters
    public int getId() { return id; }
    public String getWarehouse() { return warehouse; }
    public String getDistributor() { return distributor; }
    public String getAgent() { return agent; }
    public String getReseller() { return reseller; }
    public String getProductName() { return productName; }
    public String getProductBarcode() { return productBarcode; }
    public String getBoxBarcode() { return boxBarcode; }
}
