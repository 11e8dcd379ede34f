/*
 * Stand-in: replaces the HTTP library com.lzy.okgo (not served) with just what HttpVolume calls; the
 * work is handed on to OkHttp with its defaults, callbacks come on the main looper.
 */
package com.lzy.okgo.cache;

/** DEFAULT: follow the server's HTTP cache headers (OkHttp keeps no cache here, so: always ask). */
public enum CacheMode {
    DEFAULT
}
