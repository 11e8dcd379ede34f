/*
 * Stand-in: replaces the BLE library com.inuker.bluetooth.library (not served), only what the app calls.
 */
package com.inuker.bluetooth.library.connect.response;

/** Answers a request with Constants.REQUEST_SUCCESS or REQUEST_FAILED. */
public interface BleResponse {
    void onResponse(int code);
}
