/*
 * Forwards the system's Bluetooth on/off broadcasts as the app's own "GPSWIFIBLEListening"
 * broadcast. Creating the class registers the receiver, and the adapter field is read once at
 * construction.
 */
package com.elvitix.hlkradartool.permissions

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** Re-broadcasts Bluetooth switching on or off as "GPSWIFIBLEListening" with "Listening" = "BLUETOOTH". */
class GPSWIFIBLEListening(context: Context) {
    var mBluetoothAdapter: BluetoothAdapter? =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    init {
        // Registered on the application context, so the receiver is not tied to the lifetime of
        // the context passed in.
        context.applicationContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Intermediate states such as turning on or turning off, and a missing extra (read
                // as ERROR), match no branch and send nothing.
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF -> context.sendBroadcast(
                        Intent("GPSWIFIBLEListening").putExtra("Listening", "BLUETOOTH")
                    )
                }
            }
        }, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }
}
