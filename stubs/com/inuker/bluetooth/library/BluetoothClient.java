/*
 * Stand-in: replaces the BLE library com.inuker.bluetooth.library (not served), only what the app calls.
 * Instead of Android's BLE stack it links in-process to the radar stand-ins (standin.RadarStandIn) that
 * are in range; every callback comes on the main looper, a short radio latency later.
 */
package com.inuker.bluetooth.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleResponse;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.RadarStandIn;

public class BluetoothClient {
    private static final long LATENCY_MS = 20;

    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final Map<String, BleConnectStatusListener> statusListeners = new ConcurrentHashMap<>();

    /**
     * Ignores the context, whereas the library's client uses it to reach Android's Bluetooth
     * service.
     */
    public BluetoothClient(Context context) {
    }

    /** Reports every powered radar in range, then the end of the search. */
    public void search(SearchResponse response) {
        for (RadarStandIn radar : RadarStandIn.inRange()) {
            if (radar.isPowered()) {
                later(() -> response.onDeviceFounded(radar.name, radar.mac));
            }
        }
        later(response::onSearchStopped);
    }

    public void connect(String mac, BleResponse response) {
        RadarStandIn radar = RadarStandIn.find(mac);
        Connection connection = new Connection(mac);
        boolean linked = radar != null && radar.link(connection);
        if (linked) {
            connection.radar = radar;
            connections.put(mac, connection);
        }
        later(() -> response.onResponse(linked ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED));
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        Connection connection = connections.get(mac);
        if (connection != null) {
            connection.service = service;
            connection.character = character;
            connection.notifyResponse = response;
        }
        later(() -> response.onResponse(connection != null ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED));
    }

    /** Writes one frame; the radar's answer, if any, comes as a notification. */
    public void write(String mac, UUID service, UUID character, byte[] value, BleResponse response) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            later(() -> response.onResponse(Constants.REQUEST_FAILED));
            return;
        }
        byte[] reply = connection.radar.receive(value);
        later(() -> response.onResponse(Constants.REQUEST_SUCCESS));
        if (reply != null) {
            later(() -> connection.onNotify(reply));
        }
    }

    public void disconnect(String mac) {
        Connection connection = connections.remove(mac);
        if (connection != null) {
            connection.radar.unlink();
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        statusListeners.put(mac, listener);
    }

    public int getConnectStatus(String mac) {
        return connections.containsKey(mac) ? Constants.STATUS_DEVICE_CONNECTED : Constants.STATUS_DEVICE_DISCONNECTED;
    }

    private static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, LATENCY_MS);
    }

    private class Connection implements RadarStandIn.Link {
        final String mac;
        RadarStandIn radar;
        UUID service;
        UUID character;
        BleNotifyResponse notifyResponse;

        Connection(String mac) {
            this.mac = mac;
        }

        @Override
        public void onNotify(byte[] value) {
            if (notifyResponse != null && connections.get(mac) == this) {
                notifyResponse.onNotify(service, character, value);
            }
        }

        @Override
        public void onLinkLost() {
            connections.remove(mac, this);
            BleConnectStatusListener listener = statusListeners.get(mac);
            if (listener != null) {
                later(() -> listener.onConnectStatusChanged(mac, Constants.STATUS_DISCONNECTED));
            }
        }
    }
}
