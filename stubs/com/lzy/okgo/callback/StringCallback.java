/*
 * Stand-in: replaces the HTTP library com.lzy.okgo (not served) with just what HttpVolume calls; the
 * work is handed on to OkHttp with its defaults, callbacks come on the main looper.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {
    /** Any answer of the server, whatever its status code. */
    public abstract void onSuccess(Response<String> response);

    /** No answer came: code -1. */
    public abstract void onError(Response<String> response);
}
