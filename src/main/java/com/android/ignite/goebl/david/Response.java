/*
 * Holds one reply: status code, status message and a body of type T. The body is null when it
 * could not be read. toString prints all three for logging.
 */
package com.android.ignite.goebl.david;

/**
 * The answer to a Webb request: HTTP status and the body read as the requested type. Every
 * status gives a Response (a 403 included); the caller decides what a status means.
 */
public class Response<T> {

    private final int statusCode;

    private final String statusLine;

    private final T body;

    public Response(int statusCode, String statusLine, T body) {
        this.statusCode = statusCode;
        this.statusLine = statusLine;
        this.body = body;
    }

    /**
     * Copies another response's fields, for subclasses that build on an existing Response.
     */
    protected Response(Response<T> other) {
        this(other.statusCode, other.statusLine, other.body);
    }

    public T getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "Response{" + statusCode + " " + statusLine + ", body=" + body + "}";
    }
}
