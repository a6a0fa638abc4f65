// Stand-in for the Facebook SDK Graph API response: only carries an error or none.
package com.facebook;

public final class GraphResponse {
    private final Error error;

    GraphResponse(Error error) {
        this.error = error;
    }

    /** The error, or null on success. */
    public Error a() {
        return error;
    }

    public static final class Error {
        private final String message;

        Error(String message) {
            this.message = message;
        }

        /** Error message. */
        public String c() {
            return message;
        }
    }
}
