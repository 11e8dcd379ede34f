/*
 * Stand-in: replaces the BLE library com.inuker.bluetooth.library (not served), only what the app calls.
 */
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse extends BleResponse {
    void onNotify(UUID service, UUID character, byte[] value);
}
