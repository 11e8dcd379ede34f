/*
 * Fetches the firmware list for the module type passed as "LD_TYPE" (empty if absent) and shows
 * each entry's version and size. Tapping a row starts a download of that firmware. Progress and
 * completion are written to tvProgress, and errors are shown as toasts.
 */
package com.elvitix.hlkradartool.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.http.GetFirmwareInfoBean
import com.elvitix.hlkradartool.http.HttpVolume

/** The firmware of a module type on the server; a tap downloads one into the cache folder. */
class VersionListActivity : BaseActivity() {
    /**
     * Filled in the same order as the adapter, so a row position indexes this list.
     */
    private val firmwareList = ArrayList<GetFirmwareInfoBean.ResultBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version_list)
        findViewById<TextView>(R.id.tvBack).setOnClickListener { finish() }
        val tvProgress = findViewById<TextView>(R.id.tvProgress)
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ArrayList())
        val listView = findViewById<ListView>(R.id.listView)
        listView.adapter = adapter
        HttpVolume.getInstance().getFirmwareListInfoByServer(object : HttpVolume.HttpHelperCallBack {
            override fun onSuccess(code: Int, result: Any?) {
                @Suppress("UNCHECKED_CAST")
                firmwareList.addAll(result as List<GetFirmwareInfoBean.ResultBean>)
                // Each row shows the version followed by the size in bytes in parentheses.
                adapter.addAll(firmwareList.map { it.version + "  (" + it.size + " B)" })
            }

            override fun onError(code: Int, msg: String?) {
                // A null message shows an empty toast.
                showToast(msg ?: "")
            }
        }, intent.getStringExtra("LD_TYPE") ?: "")
        listView.setOnItemClickListener { _, _, position, _ ->
            val firmware = firmwareList[position]
            HttpVolume.getInstance().onDownloadFirmware(false, firmware.version, firmware.size, firmware.id,
                object : HttpVolume.HttpDownloadCallBack {
                    override fun onSuccess(code: Int, result: Any?) {
                        // Download callbacks update the text view through runOnUiThread, so they
                        // work on whichever thread they arrive.
                        runOnUiThread { tvProgress.text = getString(R.string.firmware_downloaded, firmware.version) }
                    }

                    override fun onProgress(iPro: Int) {
                        runOnUiThread { tvProgress.text = getString(R.string.firmware_downloading, iPro) }
                    }

                    override fun onError(code: Int, msg: String?) {
                        showToast(msg ?: "")
                    }
                })
        }
    }
}
