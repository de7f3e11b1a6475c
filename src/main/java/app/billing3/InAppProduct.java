/*
 * Holds the sku of an in-app product, which is stored as one google_inApp row.
 */
package app.billing3;

public class InAppProduct {
    public InAppProduct(String sku) {
        this.sku = sku;
    }

    public String sku;
}
