/*
 * Holds one request's HTTP status code and body text, with status -1 when no response code was
 * read.
 */
package com.igaworks.v2.core.network;

public class HttpResults {
    public static class Result {
        public int statusCode;
        public String body;

        public Result(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }
    }
}
