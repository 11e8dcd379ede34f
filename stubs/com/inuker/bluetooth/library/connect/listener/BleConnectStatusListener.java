/*
 * Stand-in: replaces the BLE library com.inuker.bluetooth.library (not served), only what the app calls.
 */
package com.inuker.bluetooth.library.connect.listener;

public interface BleConnectStatusListener {
    /** status: Constants.STATUS_DISCONNECTED. */
    void onConnectStatusChanged(String mac, int status);
}
