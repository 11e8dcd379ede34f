/*
 * Stand-in: replaces the HTTP library com.lzy.okgo (not served) with just what HttpVolume calls; the
 * work is handed on to OkHttp with its defaults, callbacks come on the main looper.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;

public class Request<T> {
    private final String method;
    private final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Ignores the mode and keeps no cache, unlike OkGo, where the cache mode decides when a cached
     * answer is used.
     */
    public Request<T> cacheMode(CacheMode cacheMode) {
        return this;
    }

    public Request<T> headers(String name, String value) {
        headers.add(name, value);
        return this;
    }

    /** A form field for POST, a query parameter for GET. */
    public Request<T> params(String name, String value) {
        params.put(name, value == null ? "" : value);
        return this;
    }

    public void execute(StringCallback callback) {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (method.equals("POST")) {
                form.add(param.getKey(), param.getValue());
            } else {
                httpUrl.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(httpUrl.build()).headers(headers.build())
                .method(method, method.equals("POST") ? form.build() : null).tag(tag).build();
        Handler main = new Handler(Looper.getMainLooper());
        OkGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(new Response<>(-1, null, e.getMessage())));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String body = response.body().string();
                main.post(() -> callback.onSuccess(new Response<>(response.code(), body, response.message())));
            }
        });
    }
}
