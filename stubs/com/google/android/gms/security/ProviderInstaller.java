// Stand-in for the Play services security-provider installer (updates the TLS provider on old Android versions).
package com.google.android.gms.security;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {
    // No provider to install here: the running platform's TLS provider stays in use.
    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        if (context == null) {
            throw new GooglePlayServicesNotAvailableException("no context");
        }
        // Nothing is installed and only a log line is written, so no checked exception is thrown
        // for a non-null context, unlike Play services, which patches the provider.
        Log.d("Adbrix_QA", "Security provider: platform provider kept");
    }
}
