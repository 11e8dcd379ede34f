/*
 * Stand-in: replaces the BLE library com.inuker.bluetooth.library (not served), only what the app calls.
 */
package com.inuker.bluetooth.library.search.response;

public interface SearchResponse {
    void onDeviceFounded(String name, String mac);

    void onSearchStopped();
}
