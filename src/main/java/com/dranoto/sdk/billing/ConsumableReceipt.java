/*
 * Parcelable map from product id to order id, so a set of purchases to consume can move between
 * Android components in one object. Every method reads or writes one Bundle, which is also the
 * only thing written to and read from a Parcel.
 */
package com.dranoto.sdk.billing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

public final class ConsumableReceipt implements Parcelable {
    /**
     * Keyed by product id with the order id as value. Each product holds one order, and putting
     * the same product id again replaces its earlier order id.
     */
    private Bundle bundle;

    public ConsumableReceipt() {
        this.bundle = new Bundle();
    }

    private ConsumableReceipt(Parcel in) {
        // The class loader is given so the Bundle can rebuild its contents. This constructor must
        // read exactly what writeToParcel wrote.
        this.bundle = in.readBundle(ConsumableReceipt.class.getClassLoader());
    }

    public ConsumableReceipt(String productId, String orderId) {
        this();
        bundle.putString(productId, orderId);
    }

    public static final Parcelable.Creator<ConsumableReceipt> CREATOR =
            new Parcelable.Creator<ConsumableReceipt>() {
                @Override
                public ConsumableReceipt createFromParcel(Parcel source) {
                    return new ConsumableReceipt(source);
                }

                @Override
                public ConsumableReceipt[] newArray(int size) {
                    return new ConsumableReceipt[size];
                }
            };

    /**
     * Returns this so calls can be chained, for example new ConsumableReceipt().put("a",
     * "1").put("b", "2"), which gives size 2.
     */
    public ConsumableReceipt put(String productId, String orderId) {
        bundle.putString(productId, orderId);
        return this;
    }

    public boolean has(String productId) {
        return bundle.containsKey(productId);
    }

    public boolean isEmpty() {
        return bundle.isEmpty();
    }

    /**
     * Returns null for a product id that was never put.
     */
    public String getOrderId(String productId) {
        return bundle.getString(productId);
    }

    public Set<String> getProductIdSet() {
        return bundle.keySet();
    }

    public int size() {
        return bundle.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the Bundle is written, which matches the Parcel constructor reading one Bundle
        // back.
        dest.writeBundle(bundle);
    }
}
