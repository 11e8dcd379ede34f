/*
 * Lists the Bluetooth LE devices found by a search started in onCreate. When one is tapped, it
 * stores that device as the selected one, connects, and enables notifications on the module's
 * notify characteristic before opening a control screen. Every notification is parsed by
 * DataAnalysisHelper and also broadcast raw as "action.character_changed"; a disconnect is
 * broadcast as "BLEDisconnect". The companion instance lets other classes such as CommandQueue
 * send frames through sendDataByMAC, so this screen must have been created before they write.
 */
package com.elvitix.hlkradartool.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.data.ClientManager
import com.elvitix.hlkradartool.data.DataAnalysisHelper
import com.elvitix.hlkradartool.data.DeviceInfo
import com.inuker.bluetooth.library.Constants
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.inuker.bluetooth.library.utils.ByteUtils
import java.util.UUID

/** The device list (the start): finds the radars, links to the one tapped and opens its screen. */
class BLEListActivity : BaseActivity() {
    /**
     * Kept in step with the adapter's rows: each found device is added to both, so a row position
     * is also its index here.
     */
    private val devices = ArrayList<DeviceInfo>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        setContentView(R.layout.activity_ble_list)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        val listView = findViewById<ListView>(R.id.device_list)
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ -> openDevice(devices[position]) }
        findViewById<TextView>(R.id.tvFeedback).setOnClickListener {
            startActivity(
                Intent(this, FeedbackActivity::class.java)
                    .putExtra("mName", DemoApplication.getInstance().nowSelectDevice.devName)
            )
        }
        ClientManager.getClient().search(object : SearchResponse {
            override fun onDeviceFounded(name: String, mac: String) {
                devices.add(DeviceInfo(name, mac))
                adapter.add(name + "\n" + mac)
            }

            override fun onSearchStopped() {
            }
        })
    }

    private fun openDevice(device: DeviceInfo) {
        DemoApplication.getInstance().nowSelectDevice = device
        loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
        // The loading dialog is dismissed on success and on failure. On success, a device name
        // containing "2410" opens GroundNoiseActivity and any other name opens
        // Control2450Activity, each given the MAC as "address".
        connect(device.strMac) { linked ->
            loadingDialog.dismiss()
            if (!linked) {
                showToast(getString(R.string.connect_failure))
                return@connect
            }
            val screen = if (device.devName.contains("2410")) GroundNoiseActivity::class.java
            else Control2450Activity::class.java
            startActivity(Intent(this, screen).putExtra("address", device.strMac))
        }
    }

    /** Links to mac and turns on its notifications; every notification goes to DataAnalysisHelper. */
    private fun connect(mac: String, onLinked: (Boolean) -> Unit) {
        val client = ClientManager.getClient()
        client.registerConnectStatusListener(mac, BleConnectStatusListener { _, status ->
            if (status == Constants.STATUS_DISCONNECTED) {
                sendBroadcast(Intent("BLEDisconnect"))
            }
        })
        // onLinked(true) needs both steps to work: the connect must succeed, then enabling
        // notifications must succeed. A failure at either step reports false.
        client.connect(mac) { code ->
            if (code != Constants.REQUEST_SUCCESS) {
                onLinked(false)
                return@connect
            }
            client.notify(mac, ClientManager.SERVICE_UUID, ClientManager.NOTIFY_UUID, object : BleNotifyResponse {
                override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
                    // Parsing runs first, so DeviceState is updated and ReceiveInfo events are
                    // posted before other screens receive the raw bytes.
                    DataAnalysisHelper.getInstance(mContext).analysisData(mac, value)
                    sendBroadcast(Intent("action.character_changed").putExtra("extra.byte.value", value))
                }

                override fun onResponse(code: Int) {
                    onLinked(code == Constants.REQUEST_SUCCESS)
                }
            })
        }
    }

    /**
     * strData is a hex string turned into bytes; the write's result code is ignored.
     */
    fun sendDataByMAC(mac: String, strData: String) {
        ClientManager.getClient().write(
            mac, ClientManager.SERVICE_UUID, ClientManager.WRITE_UUID, ByteUtils.stringToBytes(strData)
        ) {}
    }

    /** Links to the selected device again; isBroadcast: tell "ReconnectSuccess" or "ReconnectFailure". */
    fun reConnectDevice(isBroadcast: Boolean) {
        // With isBroadcast false the outcome is dropped, and only the connection and notification
        // setup take effect.
        connect(DemoApplication.getInstance().nowSelectDevice.strMac) { linked ->
            if (isBroadcast) {
                sendBroadcast(Intent(if (linked) "ReconnectSuccess" else "ReconnectFailure"))
            }
        }
    }

    companion object {
        private var instance: BLEListActivity? = null

        @JvmStatic
        fun getInstance(): BLEListActivity = instance!!
    }
}
