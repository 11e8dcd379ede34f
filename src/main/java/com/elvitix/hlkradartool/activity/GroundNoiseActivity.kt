/*
 * Shows ground-noise statistics for one module. On resume it queues the parameter read and
 * engineering-mode frames, and on pause it queues one more frame. Raw notifications arrive through
 * the "action.character_changed" broadcast, and each engineering frame updates, per door, the
 * minimum, maximum and running total of moving and static energy. The adapter is refreshed after
 * each frame and whenever a 6101 parameter reply for this MAC is posted on EventBus. The
 * statistics fields are public and the companion instance exposes the screen, so other code can
 * read them.
 */
package com.elvitix.hlkradartool.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.data.CommandQueue
import com.elvitix.hlkradartool.data.ReceiveInfo
import com.inuker.bluetooth.library.utils.ByteUtils
import com.smart.hlk_b50.adapter.GroudNoiseAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The 2410's ground noise: min, max and average energy of each door over the engineering frames. */
class GroundNoiseActivity : BaseActivity(), GroudNoiseAdapter.OnItemClickListener {
    /**
     * Indexed by door; empty until the first frame, then sized to the door counts that frame
     * reports.
     */
    var movementMin = IntArray(0)
    var movementMax = IntArray(0)
    var movementSum = IntArray(0)
    var staticMin = IntArray(0)
    var staticMax = IntArray(0)
    var staticSum = IntArray(0)
    /** How many engineering frames the totals hold. */
    var sumReceive = 0
    private var strNowDevMac = ""
    private lateinit var adapter: GroudNoiseAdapter
    private lateinit var commandQueue: CommandQueue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        setContentView(R.layout.activity_ground_noise)
        // Required extra: the screen throws if "address" is missing.
        strNowDevMac = intent.getStringExtra("address")!!
        commandQueue = CommandQueue(strNowDevMac)
        findViewById<TextView>(R.id.tvBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvTitle).text = DemoApplication.getInstance().nowSelectDevice.devName
        findViewById<TextView>(R.id.tvMore).setOnClickListener {
            startActivity(Intent(this, TemplateActivity::class.java).putExtra("address", strNowDevMac))
        }
        adapter = GroudNoiseAdapter(strNowDevMac, this, this)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Registered until onDestroy, so frames keep being counted while the screen is paused.
        registerReceiver(mReceiver, IntentFilter("action.character_changed"))
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Read the parameters (iSportDoorNum) and turn engineering mode on.
        commandQueue.start("FDFCFBFA0200610004030201", "FDFCFBFA0200620004030201")
    }

    override fun onPause() {
        super.onPause()
        commandQueue.start("FDFCFBFA0200630004030201")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(mReceiver)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveInfoMessage(receiveInfo: ReceiveInfo) {
        // Every reply is handed to the queue so it can send the next frame. DataAnalysisHelper has
        // already stored the 6101 values in DeviceState before posting, so the adapter sees them.
        commandQueue.onReply(receiveInfo)
        if (receiveInfo.strParam == "6101" && receiveInfo.strMac.equals(strNowDevMac, true)) {
            adapter.updateDataInfo()
        }
    }

    /** The rows set no click: nothing calls this. */
    override fun onItemClick(position: Int, strSport: String, strStatic: String) {
    }

    /** Adds the door energies of one engineering frame (F4F3F2F1, type 01) to the totals. */
    private fun addEngineeringFrame(strData: String) {
        // Offsets are in hex characters, two per byte. Shorter strings, another header, or a type
        // other than 01 are ignored.
        if (strData.length < 40 || !strData.startsWith("F4F3F2F1") || strData.substring(12, 14) != "01") {
            return
        }
        // A count byte n means n + 1 doors. For example, 08 and 08 give 9 moving and 9 static
        // doors, whose energies follow from character 38, moving first, so the frame needs at
        // least 38 + 36 = 74 characters.
        val movingDoors = strData.substring(34, 36).toInt(16) + 1
        val staticDoors = strData.substring(36, 38).toInt(16) + 1
        if (strData.length < 38 + 2 * (movingDoors + staticDoors)) {
            return
        }
        val moving = IntArray(movingDoors) { strData.substring(38 + 2 * it, 40 + 2 * it).toInt(16) }
        val still = IntArray(staticDoors) {
            strData.substring(38 + 2 * (movingDoors + it), 40 + 2 * (movingDoors + it)).toInt(16)
        }
        // The first frame, or a change in door count, restarts the statistics with this frame as
        // both minimum and maximum. The sums start at zero and the loops below add this frame,
        // leaving sumReceive at 1.
        if (sumReceive == 0 || movementMin.size != movingDoors || staticMin.size != staticDoors) {
            movementMin = moving.copyOf()
            movementMax = moving.copyOf()
            movementSum = IntArray(movingDoors)
            staticMin = still.copyOf()
            staticMax = still.copyOf()
            staticSum = IntArray(staticDoors)
            sumReceive = 0
        }
        for (door in moving.indices) {
            movementMin[door] = minOf(movementMin[door], moving[door])
            movementMax[door] = maxOf(movementMax[door], moving[door])
            movementSum[door] += moving[door]
        }
        for (door in still.indices) {
            staticMin[door] = minOf(staticMin[door], still[door])
            staticMax[door] = maxOf(staticMax[door], still[door])
            staticSum[door] += still[door]
        }
        sumReceive++
        adapter.updateDataInfo()
    }

    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.getByteArrayExtra("extra.byte.value")?.let { addEngineeringFrame(ByteUtils.byteToString(it)) }
        }
    }

    companion object {
        private var instance: GroundNoiseActivity? = null

        @JvmStatic
        fun getInstance(): GroundNoiseActivity = instance!!
    }
}
