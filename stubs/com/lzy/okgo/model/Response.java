/*
 * Stand-in: replaces the HTTP library com.lzy.okgo (not served) with just what HttpVolume calls; the
 * work is handed on to OkHttp with its defaults, callbacks come on the main looper.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final int code;
    private final T body;
    private final String message;

    public Response(int code, T body, String message) {
        this.code = code;
        this.body = body;
        this.message = message;
    }

    public T body() {
        return body;
    }

    /** The HTTP status, or -1 when no answer came. */
    public int code() {
        return code;
    }

    public String message() {
        return message;
    }
}
