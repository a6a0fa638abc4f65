/*
 * Checked exception for Play Store billing failures, with an optional detail message.
 */
package com.dranoto.sdk.billing.playstore;

public class PlayStoreException extends Exception {
    public PlayStoreException() {
    }

    public PlayStoreException(String detailMessage) {
        super(detailMessage);
    }
}
