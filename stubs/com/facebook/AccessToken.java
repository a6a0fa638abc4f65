// Stand-in for the Facebook SDK access token: a generated token for the user the host's login screen returned.
package com.facebook;

import java.util.UUID;

public final class AccessToken {
    static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static AccessToken current;

    final String token;
    final String userId;
    final String email;
    final long expiresAt;

    AccessToken(String userId, String email, long expiresAt) {
        // The token string is a random hex value made here, not one issued by Facebook's login
        // servers.
        this.token = UUID.randomUUID().toString().replace("-", "");
        this.userId = userId;
        this.email = email;
        this.expiresAt = expiresAt;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Replaces the current token; null logs out. */
    public static synchronized void setCurrentAccessToken(AccessToken token) {
        // Only this in-memory field changes, so the token is lost when the process ends; the SDK
        // also caches it on disk and broadcasts the change.
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
