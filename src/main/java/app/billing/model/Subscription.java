package app.billing.model;

/**
 * An active subscription as the billing layer found it: the plan's product id and when it was
 * bought.
 */
public class Subscription {

    private final String productId;
    private final long purchaseTime;

    public Subscription(String productId, long purchaseTime) {
        this.productId = productId;
        this.purchaseTime = purchaseTime;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
