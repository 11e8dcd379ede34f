/*
 * Runs a control screen for one radar device, chosen by the "address" extra. It sends hex command
 * strings through BLEListActivity and handles replies that arrive as ReceiveInfo events on
 * EventBus. Commands from the controls and from onResume go through sendSetValue, which sends a
 * fixed preliminary command and holds the real one in strWillSendData until the "FF01" reply
 * releases it. onResume asks for the version and, a second later, the filter regions; the "C101"
 * reply draws those regions on the Drag2View once the view has been measured. A broadcast receiver
 * handles Bluetooth state and reconnect notices, and for raw frames it updates up to three target
 * readouts and markers.
 */
package com.elvitix.hlkradartool.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.data.ClientManager
import com.elvitix.hlkradartool.data.DataAnalysisHelper
import com.elvitix.hlkradartool.data.DeviceState
import com.elvitix.hlkradartool.data.ReceiveInfo
import com.elvitix.hlkradartool.permissions.GPSWIFIBLEListening
import com.elvitix.hlkradartool.util.Utils
import com.elvitix.hlkradartool.view.AreaConfirmWindowHint
import com.elvitix.hlkradartool.view.Drag2View
import com.elvitix.hlkradartool.view.MySwitch
import com.inuker.bluetooth.library.Constants
import com.inuker.bluetooth.library.utils.ByteUtils
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Control2450Activity : BaseActivity() {

    private val TAG: String = Control2450Activity::class.java.simpleName
    /**
     * Set true after a successful "A201" or "A301" reply. The confirm dialog's refresh callback
     * reads it, sends the restart command once and clears it.
     */
    private var isRestart: Boolean = false
    /**
     * Set by the "8001" and "9001" replies. Once it is true, a later BLEDisconnect broadcast calls
     * reConnectDevice(true) instead of showing the disconnect hint. Nothing here sets it back to
     * false.
     */
    private var isNeedReconnect: Boolean = false
    /**
     * True only between onResume and onPause. onReceiveInfoMessage drops every reply while it is
     * false.
     */
    private var isShowTask: Boolean = false
    /**
     * MAC of the controlled device, taken from the "address" extra. Incoming replies are matched
     * to it ignoring case.
     */
    private var strNowDevMac: String = ""
    private var gpswifibleListening: GPSWIFIBLEListening? = null
    /**
     * Looked up by MAC in onCreate. The frame parsing in the receiver and initMoveView read the
     * regions and filter mode from it, while onReceiveInfoMessage fetches its own fresh copy.
     */
    private lateinit var deviceState: DeviceState
    private var areaConfirmWindowHint: AreaConfirmWindowHint? = null
    /**
     * Holds the first marker's margins. initView sets marginStart to the drag view's origin, and
     * later frames move the marker by setting x and y directly.
     */
    private var moveLayoutParams: ViewGroup.MarginLayoutParams? = null
    /**
     * Command held by sendSetValue until the device answers "FF01". Nothing here clears it, so
     * each later accepted "FF01" reply sends the last held command again.
     */
    private var strWillSendData = ""

    /**
     * On a press, this consumes the touch when the button is already checked, so normal handling
     * does not run. Otherwise it sets the button's tag to true and lets normal handling go on.
     */
    private val onTouchListener = View.OnTouchListener { view, event ->
        val radioButton = view as RadioButton
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (radioButton.isChecked) {
                return@OnTouchListener true
            }
            radioButton.isChecked = false
            radioButton.tag = true
        }
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_control2450)
        // The "address" extra is required. If it is missing, the !! throws NullPointerException
        // and the screen does not start.
        strNowDevMac = intent.getStringExtra("address")!!
        gpswifibleListening = GPSWIFIBLEListening(this)
        initView()
        // Covers Bluetooth state, disconnect, reconnect outcome and raw characteristic frames.
        // onDestroy unregisters this receiver and the EventBus subscription.
        val intentFilter = IntentFilter()
        intentFilter.addAction("GPSWIFIBLEListening")
        intentFilter.addAction("BLEDisconnect")
        intentFilter.addAction("ReconnectFailure")
        intentFilter.addAction("ReconnectSuccess")
        intentFilter.addAction("action.character_changed")
        registerReceiver(mReceiver, intentFilter)
        EventBus.getDefault().register(this)
        deviceState = DataAnalysisHelper.getInstance(mContext)
            .getDeviceStateByMAC(strNowDevMac)
    }

    @SuppressLint("SetTextI18n")
    fun initView() {
        findViewById<TextView>(R.id.tvBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvTitle).text =
            DemoApplication.getInstance().nowSelectDevice.devName
        findViewById<TextView>(R.id.tvMore).setOnClickListener {
            startActivity(
                Intent(this, SetParameter2450Activity::class.java)
                    .putExtra("address", strNowDevMac)
                    .putExtra("LD_TYPE", "2450")
            )
        }
        // Restart and factory reset both open the wait dialog first. The "A201" or "A301" reply
        // closes it, and so does a disconnect.
        findViewById<LinearLayout>(R.id.restart_module_linear).setOnClickListener {
            loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
            // onReceiveInfoMessage recognises this same string as the held command and switches
            // the wait text to R.string.zhengzai_chongqi when "FF01" arrives.
            sendSetValue("FDFCFBFA0200A30004030201")
        }
        findViewById<LinearLayout>(R.id.factory_reset_linear).setOnClickListener {
            loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
            sendSetValue("FDFCFBFA0200A20004030201")
        }
        findViewById<RelativeLayout>(R.id.version_linear).setOnClickListener {
            startActivity(
                Intent(mContext, VersionListActivity::class.java)
                    .putExtra("address", strNowDevMac)
                    .putExtra("LD_TYPE", "2450")
            )
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // Positions 1 to 8 send commands that differ only in one byte, which equals the position.
        // Position 0 and any other value send nothing, so the initial selection event for position
        // 0 sends nothing.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                when (position) {
                    1 -> {
                        sendSetValue("FDFCFBFA0400A100010004030201")
                    }

                    2 -> {
                        sendSetValue("FDFCFBFA0400A100020004030201")
                    }

                    3 -> {
                        sendSetValue("FDFCFBFA0400A100030004030201")
                    }

                    4 -> {
                        sendSetValue("FDFCFBFA0400A100040004030201")
                    }

                    5 -> {
                        sendSetValue("FDFCFBFA0400A100050004030201")
                    }

                    6 -> {
                        sendSetValue("FDFCFBFA0400A100060004030201")
                    }

                    7 -> {
                        sendSetValue("FDFCFBFA0400A100070004030201")
                    }

                    8 -> {
                        sendSetValue("FDFCFBFA0400A100080004030201")
                    }

                    else -> {}
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
        // Sends one of two commands, chosen by the switch's isChecked at click time. The "8001" or
        // "9001" reply then sets the switch to deviceState.isMultipleTarget, so the shown state
        // follows the device rather than the tap.
        findViewById<MySwitch>(R.id.multi_switch).setOnClickListener {
            if (findViewById<MySwitch>(R.id.multi_switch).isChecked) {
                sendSetValue("FDFCFBFA0200800004030201")
            } else {
                sendSetValue("FDFCFBFA0200900004030201")
            }
            loadingDialog.showAndMsg(getString(R.string.qing_shaohou))
        }
        // Confirm dialog shown after a successful "A201" reply. Its refresh callback sends the
        // restart command straight to BLEListActivity without the sendSetValue preliminary step,
        // and only while isRestart is true.
        areaConfirmWindowHint = AreaConfirmWindowHint(
            this, R.style.dialog_style,
            getString(R.string.cangshu_shezhi_chengong), object : AreaConfirmWindowHint.PeriodListener {
                override fun refreshListener() {
                    if (isRestart) {
                        BLEListActivity.getInstance()
                            .sendDataByMAC(strNowDevMac, "FDFCFBFA0200A30004030201")
                        loadingDialog.showAndMsg(
                            getString(R.string.zhengzai_chongqi)
                        )
                        isRestart = false
                    }
                }

                override fun cancelListener() {

                }
            }
        )
        // Shows the MAC with every colon removed.
        findViewById<TextView>(R.id.mac_text).text = strNowDevMac.replace(":", "")
        moveLayoutParams =
            findViewById<AppCompatImageView>(R.id.move_image1).layoutParams as ViewGroup.MarginLayoutParams
        // Places the first marker at the drag view's origin, the same horizontal reference used
        // for region and target x positions.
        moveLayoutParams!!.marginStart = findViewById<Drag2View>(R.id.drag_view).origin
        findViewById<TextView>(R.id.version_title).text =
            getString(R.string.version_number) + getString(R.string.perform_click_to_OTA)
    }

    /**
     * Commands sent here take two steps: this method stores the real command and sends only a
     * fixed preliminary command. The real command goes out when the "FF01" reply reaches
     * onReceiveInfoMessage. Calling this again before that reply replaces the stored command, so
     * only the latest one is sent.
     */
    private fun sendSetValue(strWillSend: String) {
        strWillSendData = strWillSend
        BLEListActivity.getInstance()
            .sendDataByMAC(strNowDevMac, "FDFCFBFA0400FF00010004030201")
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveInfoMessage(receiveInfo: ReceiveInfo) {
        // Replies for other devices are ignored, and so is any reply while the screen is paused.
        if (!receiveInfo.strMac.equals(strNowDevMac, ignoreCase = true) ||
            !isShowTask
        ) {
            return
        }
        val iCode = receiveInfo.iCode
        // A fresh lookup that shadows the field, so the switch states and version read below come
        // from the latest parsed reply.
        val deviceState = DataAnalysisHelper.getInstance(mContext)
            .getDeviceStateByMAC(strNowDevMac)
        // iCode 1 carries a success flag for a command. A false flag ends handling with a failure
        // toast and sends nothing more.
        if (iCode == 1) {
            val blParam = receiveInfo.blParam
            val strParam = receiveInfo.strParam
            if (!blParam) {
                showToast(strParam + getString(R.string.shezhi_shibai))
                return
            }
            when {
                // The preliminary command was accepted, so the held command is sent and handling
                // stops. If nothing is held, control falls through to the follow-up command below.
                strParam.equals("FF01", ignoreCase = true) -> {
                    if (strWillSendData.equals("FDFCFBFA0200A30004030201", ignoreCase = true)) {
                        loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi))
                    }
                    if (!strWillSendData.equals("", ignoreCase = true)) {
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strWillSendData)
                        return
                    }
                }

                strParam.equals("FE01", ignoreCase = true) -> {

                }

                // Shows the restart prompt, stores a fixed control password on the selected device
                // and sets isRestart. Returning here skips the follow-up command.
                strParam.equals("A201", ignoreCase = true) -> {
                    loadingDialog.dismiss()
                    areaConfirmWindowHint?.setMsgAndShow(
                        getString(R.string.shezhi_chenggong) + getString(R.string.shebei_xuyao_chongqi),
                        getString(R.string.liji_chongqi)
                    )
                    showToast(getString(R.string.shezhi_chenggong))
                    DemoApplication.getInstance().nowSelectDevice.strCtrPwd = "HiLink"
                    isRestart = true
                    return
                }

                // Both multi-target replies set isNeedReconnect, so a following BLEDisconnect
                // leads to reConnectDevice(true) rather than the hint. They also set the switch to
                // match the device state.
                strParam.equals("8001", ignoreCase = true) -> {
                    isNeedReconnect = true
                    findViewById<MySwitch>(R.id.multi_switch).isChecked =
                        deviceState.isMultipleTarget

                }

                strParam.equals("9001", ignoreCase = true) -> {
                    isNeedReconnect = true
                    findViewById<MySwitch>(R.id.multi_switch).isChecked =
                        deviceState.isMultipleTarget
                }

                // Unlike "A201", this shows no prompt and falls through to the follow-up command,
                // but it still sets isRestart for the confirm dialog.
                strParam.equals("A301", ignoreCase = true) -> {
                    loadingDialog.dismiss()
                    showToast(getString(R.string.shezhi_chenggong))
                    DemoApplication.getInstance().nowSelectDevice.strCtrPwd = "HiLink"
                    isRestart = true
                }

                strParam.equals("A101", ignoreCase = true) -> {

                }
            }
            // Follow-up sent after every accepted iCode 1 reply that did not return above,
            // including values no branch matched.
            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
        } else if (iCode == 2) {
            // iCode 2 replies carry no success flag. Values no branch matches are ignored and send
            // nothing.
            val strParam = receiveInfo.strParam
            when {

                strParam.equals("A501", ignoreCase = true) -> {

                }

                // Shows the firmware version from the parsed device state. The "C101" branch below
                // compares against this displayed text.
                strParam.equals("A001", ignoreCase = true) -> {
                    val strFirmwareVer = deviceState.strFirmwareVer
                    findViewById<TextView>(R.id.version_text).text = strFirmwareVer
                }

                // Draws the regions first, then picks the next command. When Utils.contrastVersion
                // returns true for the fixed version string and the displayed version, it sends
                // one extra command; otherwise it sends the usual follow-up.
                strParam.equals("C101", ignoreCase = true) -> {
                    initMoveView()
                    if (Utils.contrastVersion(
                            "2.04.23101914",
                            findViewById<TextView>(R.id.version_text).text.toString()
                        )
                    ) {
                        BLEListActivity.getInstance()
                            .sendDataByMAC(strNowDevMac, "FDFCFBFA0200910004030201")
                    } else {
                        BLEListActivity.getInstance()
                            .sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
                    }
                }

                // Sets the switch from the parsed multi-target flag and ends with the follow-up
                // command.
                strParam.equals("9101", ignoreCase = true) -> {
                    Log.e(TAG, "查询目标追踪模式: " + deviceState.isMultipleTarget)
                    findViewById<MySwitch>(R.id.multi_switch).isChecked =
                        deviceState.isMultipleTarget
                    BLEListActivity.getInstance()
                        .sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initMoveView() {
        // Regions need the drag view measured and its origin set, because both feed the scale and
        // x offset in addDragView. Until then the branch below retries.
        if(findViewById<Drag2View>(R.id.drag_view).measuredHeight != 0 && findViewById<Drag2View>(R.id.drag_view).origin != 0){
            if (deviceState.filtrationMode == 0) {
                // Type 0 has no regions to draw. Only a reply that filled no regions is queried again.
                if (deviceState.coordinateFiltrationMap.isEmpty()) sendSetValue("FDFCFBFA0200C10004030201")
            } else {
                val hashMap =
                    deviceState.coordinateFiltrationMap
                // Each region reads four values. A missing key yields text containing null, which
                // passes the zero check, but the ?.let below then skips it.
                val strT1 =
                    "(" + hashMap[1]?.get(0) + "," + hashMap[1]?.get(1) + "," + hashMap[1]?.get(2) + "," + hashMap[1]?.get(3) + ")"
                val strT2 =
                    "(" + hashMap[2]?.get(0) + "," + hashMap[2]?.get(1) + "," + hashMap[2]?.get(2) + "," + hashMap[2]?.get(3) + ")"
                val strT3 =
                    "(" + hashMap[3]?.get(0) + "," + hashMap[3]?.get(1) + "," + hashMap[3]?.get(2) + "," + hashMap[3]?.get(3) + ")"
                Log.e(
                    TAG,
                    "initMoveView: " + hashMap[1]?.get(0) + "," + hashMap[1]?.get(1) + "," + hashMap[1]?.get(2) + "," + hashMap[1]?.get(3)
                )
                // A region whose four values are all zero counts as unset and is not drawn.
                if (!strT1.equals("(0,0,0,0)", ignoreCase = true)) {
                    hashMap[1]?.let { addDragView(it, 1) }
                }
                if (!strT2.equals("(0,0,0,0)", ignoreCase = true)) {
                    hashMap[2]?.let { addDragView(it, 2) }
                }
                if (!strT3.equals("(0,0,0,0)", ignoreCase = true)) {
                    hashMap[3]?.let { addDragView(it, 3) }
                }
            }
        }else{
            // Retries after a second by asking for the regions again. The new "C101" reply calls
            // this method again, so it repeats until the view has been laid out. The TimerTask
            // runs on the Timer's own thread and cancels that timer after one run.
            val timer = Timer()
            timer.schedule(object :TimerTask(){
                override fun run() {
                    showToast(getString(R.string.qing_shaohou))
                    sendSetValue("FDFCFBFA0200C10004030201")
                    timer.cancel()
                }
            },1000)
        }

    }

    /**
     * Maps device units to view pixels with the scale 8000.0 / measuredHeight of the live frames.
     * x is shifted by origin, and y uses the absolute value. Example: a height of 800 gives a
     * scale of 10, and area (-1500, 2000, 1500, 4000) becomes x from origin-150 to origin+150 and
     * y from 200 to 400.
     */
    @SuppressLint("SetTextI18n")
    private fun addDragView(area: IntArray, id: Int) {
        val scale = 8000.0 / findViewById<Drag2View>(R.id.drag_view).measuredHeight
        //x轴起始坐标
        val xStart = (area[0] / scale).toInt() + findViewById<Drag2View>(
            R.id.drag_view
        ).origin
        //y轴起始坐标
        val yStart =
            abs((area[1] / scale).toInt())
        //x轴结束坐标
        val xEnd =
            (area[2] / scale).toInt() +
                    findViewById<Drag2View>(R.id.drag_view).origin
        //y轴结束坐标
        val yEnd = abs((area[3] / scale).toInt())

        // toInt truncates toward zero. With a scale of 10, an x of -1505 gives -150 before the
        // origin is added, and a y of -2005 gives 200 after abs.
        findViewById<Drag2View>(R.id.drag_view).addDragView(
            R.layout.my_self_view, xStart, yStart, xEnd, yEnd, false, false,
            id, false
        )
        Log.e(TAG, "addDragView1: ")
    }

    override fun onResume() {
        super.onResume()
        // Turns on reply handling before the first query so its replies are not dropped.
        isShowTask = true
        // Asks for the version first, and the region query follows a second later. If the first
        // "FF01" has not come back by then, the delayed call replaces the held command.
        sendSetValue("FDFCFBFA0200A00004030201")
        mHandler.postDelayed(object :Runnable{
            override fun run() {
                sendSetValue("FDFCFBFA0200C10004030201")
            }

        },1000)
     }

    override fun onPause() {
        super.onPause()
        // Calls onDeleteMoveLayout before pausing. The next onResume queries the regions again,
        // and the reply redraws them through initMoveView.
        findViewById<Drag2View>(R.id.drag_view).onDeleteMoveLayout()
        isShowTask = false
    }

    override fun onDestroy() {
        super.onDestroy()

        // Undoes both registrations from onCreate so no further events reach a finished activity.
        EventBus.getDefault().unregister(this)
        unregisterReceiver(mReceiver)
        // The device is disconnected only when getConnectStatus returns STATUS_DEVICE_CONNECTED; any
        // other status leaves the link as it is.
        if (ClientManager.getClient().getConnectStatus(strNowDevMac) == Constants.STATUS_DEVICE_CONNECTED) {
            Log.e(
                TAG,
                "$strNowDevMac,控制页面即将关闭，主动断开连接-----------"
            )
            ClientManager.getClient().disconnect(strNowDevMac)
        }
        // Closes the hint, because a dialog still showing when the activity goes away would leak
        // its window.
        if (disconnectStatusHint.isShowing) {
            disconnectStatusHint.dismiss()
        }
    }

    @SuppressLint("SetTextI18n")
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "GPSWIFIBLEListening" -> {
                    val state = intent.getStringExtra("Listening")
                    // Only the Bluetooth notice is handled. When the adapter is off, the wait
                    // dialog closes and the disconnect hint appears.
                    if (state == "BLUETOOTH") {
                        if (!gpswifibleListening?.mBluetoothAdapter?.isEnabled!!) {
                            if (loadingDialog.isShowing) {
                                loadingDialog.dismiss()
                            }
                            disconnectStatusHint.show()
                        }
                    }
                }
                "BLEDisconnect" -> {
                    // Any pending wait ends on disconnect. After a multi-target change the link is
                    // rebuilt through reConnectDevice; otherwise the user sees the disconnect
                    // hint.
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                    if (isNeedReconnect) {
                        Log.e(TAG, "BLEDisconnect: $isNeedReconnect")
                        BLEListActivity.getInstance().reConnectDevice(true)
                    } else {
                        Log.e(TAG, "BLEDisconnect: $isNeedReconnect")
                        disconnectStatusHint.show()
                    }
                }
                "ReconnectFailure" -> {
                    Log.e(TAG, "ReconnectFailure: $isNeedReconnect")
                    disconnectStatusHint.show()
                }
                "ReconnectSuccess" -> {
                    // Closes the wait dialog and reports success once the link is rebuilt.
                    loadingDialog.dismiss()
                    showToast(getString(R.string.shezhi_chenggong))

                }
                "action.character_changed" -> {
                    // Raw frame bytes become a hex string of two characters per byte. Frames
                    // shorter than 56 characters (28 bytes), or without the fixed prefix, are
                    // dropped.
                    val bytes = intent.getByteArrayExtra("extra.byte.value")
                    if (bytes != null) {
                        val strRec = ByteUtils.byteToString(bytes)
                        if (strRec.length < 56) {
                            return
                        }
                        if (!strRec.startsWith("AAFF0300")) {
                            return
                        }
                        // An unmeasured view would make the 8000.0 / height scale infinite, so
                        // frames are skipped until layout.
                        if(findViewById<Drag2View>(R.id.drag_view).measuredHeight == 0){
                            return
                        }
                        // Returns up to three targets keyed 1 to 3. Indexes 0 to 2 of each array
                        // are shown with units, index 3 is added to origin for x, and index 4 is
                        // used as y.
                        val analysisData = deviceState.analysisAreaCoordinate(
                            8000.0 / findViewById<Drag2View>(R.id.drag_view).measuredHeight,
                                findViewById<Drag2View>(R.id.drag_view).origin,
                            strRec
                        )
                        if (analysisData[1] != null) {
                            findViewById<TextView>(R.id.target_1_juli_param).text =
                                analysisData[1]!![0].toString() + "m"
                            findViewById<TextView>(R.id.target_1_jiaodu_param).text =
                                analysisData[1]!![1].toString() + "°"
                            findViewById<TextView>(R.id.target_1_sudu_param).text =
                                analysisData[1]!![2].toString() + "m/s°"
                            findViewById<AppCompatImageView>(R.id.move_image1).visibility =
                                View.VISIBLE
                            // Centers the marker on the point. With origin 540, width 40 and
                            // offset 100, x is 540 - 20 + 100 = 620. width / 2 is integer
                            // division, so a width of 41 also subtracts 20.
                            findViewById<AppCompatImageView>(R.id.move_image1).x =
                                findViewById<Drag2View>(R.id.drag_view).origin.toFloat() -
                                        findViewById<AppCompatImageView>(R.id.move_image1).width / 2 +
                                        analysisData[1]!![3].toFloat()
                            findViewById<AppCompatImageView>(R.id.move_image1).y =
                                analysisData[1]!![4].toFloat() -
                                        findViewById<AppCompatImageView>(R.id.move_image1).height / 2
                        } else {
                            // A missing target resets its readouts to dashes and hides its marker,
                            // so an old position is not left on screen.
                            findViewById<TextView>(R.id.target_1_juli_param).text = "--m"
                            findViewById<TextView>(R.id.target_1_jiaodu_param).text = "--°"
                            findViewById<TextView>(R.id.target_1_sudu_param).text = "--m/s°"

                            findViewById<AppCompatImageView>(R.id.move_image1).visibility =
                                View.GONE
                        }

                        // Targets 2 and 3 repeat the same update with their own text views and
                        // markers.
                        if (analysisData[2] != null) {
                            findViewById<TextView>(R.id.target_2_juli_param).text =
                                analysisData[2]!![0].toString() + "m"
                            findViewById<TextView>(R.id.target_2_jiaodu_param).text =
                                analysisData[2]!![1].toString() + "°"
                            findViewById<TextView>(R.id.target_2_sudu_param).text =
                                analysisData[2]!![2].toString() + "m/s°"

                            findViewById<AppCompatImageView>(R.id.move_image2).visibility =
                                View.VISIBLE

                            findViewById<AppCompatImageView>(R.id.move_image2).x =
                                findViewById<Drag2View>(R.id.drag_view).origin.toFloat() -
                                        findViewById<AppCompatImageView>(R.id.move_image2).width / 2 +
                                        analysisData[2]!![3].toFloat()
                            findViewById<AppCompatImageView>(R.id.move_image2).y =
                                analysisData[2]!![4].toFloat() -
                                        findViewById<AppCompatImageView>(R.id.move_image2).height / 2
                        } else {
                            findViewById<TextView>(R.id.target_2_juli_param).text = "--m"
                            findViewById<TextView>(R.id.target_2_jiaodu_param).text = "--°"
                            findViewById<TextView>(R.id.target_2_sudu_param).text = "--m/s°"
                            findViewById<AppCompatImageView>(R.id.move_image2).visibility =
                                View.GONE
                        }

                        if (analysisData[3] != null) {
                            findViewById<TextView>(R.id.target_3_juli_param).text =
                                analysisData[3]!![0].toString() + "m"
                            findViewById<TextView>(R.id.target_3_jiaodu_param).text =
                                analysisData[3]!![1].toString() + "°"
                            findViewById<TextView>(R.id.target_3_sudu_param).text =
                                analysisData[3]!![2].toString() + "m/s°"

                            findViewById<AppCompatImageView>(R.id.move_image3).visibility =
                                View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.move_image3).x =
                                findViewById<Drag2View>(R.id.drag_view).origin.toFloat() -
                                        findViewById<AppCompatImageView>(R.id.move_image3).width / 2 +
                                        analysisData[3]!![3].toFloat()
                            findViewById<AppCompatImageView>(R.id.move_image3).y =
                                analysisData[3]!![4].toFloat() -
                                        findViewById<AppCompatImageView>(R.id.move_image3).height / 2
                        } else {
                            findViewById<TextView>(R.id.target_3_juli_param).text = "--m"
                            findViewById<TextView>(R.id.target_3_jiaodu_param).text = "--°"
                            findViewById<TextView>(R.id.target_3_sudu_param).text = "--m/s°"
                            findViewById<AppCompatImageView>(R.id.move_image3).visibility =
                                View.GONE
                        }
                    }
                }
                else -> {

                }
            }
        }
    }
}
