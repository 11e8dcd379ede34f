/*
 * Holds the module's service and characteristic UUIDs and a single BluetoothClient built on the
 * application object.
 */
package com.elvitix.hlkradartool.data

import com.elvitix.hlkradartool.activity.DemoApplication
import com.inuker.bluetooth.library.BluetoothClient
import java.util.UUID

object ClientManager {
    /** The module's one service, its notify and its write characteristic. */
    val SERVICE_UUID: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
    val NOTIFY_UUID: UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
    val WRITE_UUID: UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")

    private var client: BluetoothClient? = null
    private var application: DemoApplication? = null

    /** The one BluetoothClient of the running application. */
    @JvmStatic
    fun getClient(): BluetoothClient {
        // A new client is built on first use and whenever DemoApplication's instance differs from
        // the one it was built with.
        if (client == null || application !== DemoApplication.getInstance()) {
            application = DemoApplication.getInstance()
            client = BluetoothClient(application)
        }
        return client!!
    }
}
