/*
 * Stand-in: replaces the BLE library com.inuker.bluetooth.library (not served), only what the app calls.
 */
package com.inuker.bluetooth.library;

public class Constants {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    /** The link state given to BleConnectStatusListener when a link drops. */
    public static final int STATUS_DISCONNECTED = 0x20;
    /** What getConnectStatus answers for a linked device. */
    public static final int STATUS_DEVICE_CONNECTED = 2;
    public static final int STATUS_DEVICE_DISCONNECTED = 0;
}
