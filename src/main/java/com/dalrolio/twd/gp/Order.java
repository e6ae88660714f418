/*
 * Plain data holder for an order id, product id and subscription flag.
 */
package com.dalrolio.twd.gp;

public final class Order {
    public String orderId;
    public String productId;
    public boolean isSubscription;
}
