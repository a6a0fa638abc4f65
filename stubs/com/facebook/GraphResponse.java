// Stand-in for the Facebook SDK Graph API response: only carries an error or none.
package com.facebook;

/**
 * Only the error is kept; the SDK's response also carries the returned JSON.
 */
public final class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    /** The error, or null on success. */
    public FacebookRequestError getError() {
        return error;
    }
}
