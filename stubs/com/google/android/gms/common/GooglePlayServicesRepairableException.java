// Stand-in for the security-provider installer's checked failure "provider needs a repair first".
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
