/*
 * Lets the user draw up to three rectangular areas on a drag view and send them to one BLE radar
 * device as an area-filter setting, in one of three modes picked from a radio group. Each write
 * goes through sendSetValue, which stores the frame in strWillSendData and first sends a fixed
 * frame; the stored frame is sent only when the device answers with code FF01. On resume the
 * screen queries the current filter config, and the C101 reply selects the matching mode button
 * and calls initData to redraw the stored areas from DeviceState. Device replies arrive as
 * EventBus ReceiveInfo events and are acted on only for this MAC while isShowTask is true; iCode
 * -1 events update the area labels before that check.
 */
package com.elvitix.hlkradartool.activity

import android.os.Bundle
import android.util.Log
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.callback.DrawViewCallback
import com.elvitix.hlkradartool.data.DataAnalysisHelper
import com.elvitix.hlkradartool.data.DeviceState
import com.elvitix.hlkradartool.data.ReceiveInfo
import com.elvitix.hlkradartool.presenter.SetParameter2450Presenter
import kotlinx.android.synthetic.main.activity_set_parameter2450.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

class SetParameter2450Activity : BaseActivity(), DrawViewCallback {
    private val TAG = SetParameter2450Activity::class.java.simpleName
    private lateinit var presenter: SetParameter2450Presenter
    private lateinit var deviceState: DeviceState
    /**
     * Set true in onResume and false in onPause, so replies that arrive while the screen is in the
     * background trigger no follow-up frames.
     */
    private var isShowTask = false                          //记录当前界面是不是真的显示才去执行监听
    private var strNowDevMac = ""                           //当前界面对应的MAC地址
    /**
     * Overwritten by every sendSetValue call, so a second call before the FF01 reply replaces the
     * first frame, which is then never sent.
     */
    private var strWillSendData = ""                        //将要发送的设置值，每次只有一个
    private var peakMap: MutableMap<Int, IntArray> = mutableMapOf()      //临时保存峰值列表
    private var areaNowIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_parameter2450)
        // The "address" extra must be present; the !! throws if it is missing.
        strNowDevMac = intent.getStringExtra("address")!!
        initView()
        // Paired with unregister in onDestroy; events still arrive while paused, and isShowTask
        // filters the device replies.
        EventBus.getDefault().register(this)
        // Looked up once here and reused by the event handler and initData.
        deviceState = DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(strNowDevMac)
        presenter = SetParameter2450Presenter(this)
    }

    fun initView() {
        tvBack.setOnClickListener {
            finish()
        }

        // The no-filter mode unchecks all three area switches and removes every drawn area from
        // the drag view.
        radioButton_1.setOnClickListener {
            area_switch_1.isChecked = false
            area_switch_2.isChecked = false
            area_switch_3.isChecked = false
            drag_view.onDeleteMoveLayout()
        }
        // The two filter modes both rebuild the drawn areas from the stored device state through
        // initData.
        radioButton_2.setOnClickListener {
            initData()
        }
        radioButton_3.setOnClickListener {
            initData()
        }

        // If the switch reads checked, it is cleared and area 1 is hidden; otherwise it is set and
        // area 1 is shown, with a new layout added only when showMoveLayout returns false. Areas 2
        // and 3 below follow the same pattern with their own keys.
        area_switch_1.setOnClickListener {
            if (area_switch_1.isChecked) {
                area_switch_1.isChecked = false
                drag_view.dismissMoveLayout(1)
            } else {
                area_switch_1.isChecked = true
                if (!drag_view.showMoveLayout(1)) {
                    drag_view.addDragView(
                        R.layout.my_self_view, false, false, 1, true
                    )
                }
            }
        }
        area_switch_2.setOnClickListener {
            if (area_switch_2.isChecked) {
                area_switch_2.isChecked = false
                drag_view.dismissMoveLayout(2)
            } else {
                area_switch_2.isChecked = true
                if (!drag_view.showMoveLayout(2)) {
                    drag_view.addDragView(
                        R.layout.my_self_view, false, false, 2, true
                    )
                }
            }
        }
        area_switch_3.setOnClickListener {
            if (area_switch_3.isChecked) {
                area_switch_3.isChecked = false
                drag_view.dismissMoveLayout(3)
            } else {
                area_switch_3.isChecked = true
                if (!drag_view.showMoveLayout(3)) {
                    drag_view.addDragView(
                        R.layout.my_self_view, false, false, 3, true
                    )
                }
            }
        }
        // Reads the DeviceState fresh on each click, then builds one frame from the selected mode
        // and the three area blocks and hands it to sendSetValue.
        submit_text.setOnClickListener {
            val mDeviceState = DataAnalysisHelper.getInstance(mContext)
                .getDeviceStateByMAC(strNowDevMac)
            val strData: String
            var strAreaData = ""
            when (radioGroup.checkedRadioButtonId) {             //发送数据之前，先根据界面数据筛选一下峰值
                R.id.radioButton_1 -> {         //没有屏蔽区域
                    // Each area takes a 16-character block, so the three blocks always add up to
                    // 48 characters between the fixed prefix and suffix.
                    strAreaData = "0000000000000000"        //区域1
                    strAreaData += "0000000000000000"       //区域2
                    strAreaData += "0000000000000000"       //区域3
                    strData = "FDFCFBFA1C00C2000000${strAreaData}04030201"
                    sendSetValue(strData)
                }
                R.id.radioButton_2 -> {         //内部屏蔽
                    // Before layout, measuredHeight is 0 and 8000 / measuredHeight would divide by
                    // zero, so the click returns without sending anything.
                    if (drag_view.measuredHeight == 0 || drag_view.origin == 0) return@setOnClickListener   //获取不到值，没有进行到onsizechange中
                    var peak: IntArray?
                    strAreaData += if (area_switch_1.isChecked) {
                        // Example: with measuredHeight 750, the scale 8000 / 750 is 10 after
                        // integer division, and that scale plus origin turn the drawn rectangle
                        // into the 16-character block.
                        peak = drag_view.getPeakArray(1)
                        // An enabled switch with no drawn rectangle aborts the whole submit after
                        // a toast, so no partial frame is sent.
                        if (peak == null) {
                            showToast(getString(R.string.not_defined_area_1))
                            return@setOnClickListener
                        }
                        mDeviceState.getSingleCoordinateFiltrationStringToModule(
                            peak, 8000 / drag_view.measuredHeight, drag_view.origin
                        )   //区域1
                    } else "0000000000000000"   //区域1
                    strAreaData += if (area_switch_2.isChecked) {
                        peak = drag_view.getPeakArray(2)
                        if (peak == null) {
                            showToast(getString(R.string.not_defined_area_2))
                            return@setOnClickListener
                        }
                        mDeviceState.getSingleCoordinateFiltrationStringToModule(
                            peak, 8000 / drag_view.measuredHeight, drag_view.origin
                        )   //区域2
                    } else "0000000000000000"   //区域2
                    strAreaData += if (area_switch_3.isChecked) {
                        peak = drag_view.getPeakArray(3)
                        if (peak == null) {
                            showToast(getString(R.string.not_defined_area_3))
                            return@setOnClickListener
                        }
                        mDeviceState.getSingleCoordinateFiltrationStringToModule(
                            peak, 8000 / drag_view.measuredHeight, drag_view.origin
                        )   //区域3
                    } else "0000000000000000"   //区域3
                    // Uses the same area concatenation as the no-filter branch; only the fixed
                    // text before the area data differs.
                    strData = "FDFCFBFA1C00C2000100${strAreaData}04030201"
                    sendSetValue(strData)
                }
                R.id.radioButton_3 -> {         //外部屏蔽
                    // Builds the three blocks the same way as the branch above, with each area
                    // taken from its own drag-view key.
                    strAreaData += if (area_switch_1.isChecked) {
                        val peak = drag_view.getPeakArray(1)
                        if (peak == null) {
                            showToast(getString(R.string.not_defined_area_1))
                            return@setOnClickListener
                        }
                        mDeviceState.getSingleCoordinateFiltrationStringToModule(
                            peak, 8000 / drag_view.measuredHeight, drag_view.origin
                        )   //区域1
                    } else "0000000000000000"   //区域1
                    strAreaData += if (area_switch_2.isChecked) {
                        val peak = drag_view.getPeakArray(2)
                        if (peak == null) {
                            showToast(getString(R.string.not_defined_area_2))
                            return@setOnClickListener
                        }
                        mDeviceState.getSingleCoordinateFiltrationStringToModule(
                            peak, 8000 / drag_view.measuredHeight, drag_view.origin
                        )   //区域2
                    } else "0000000000000000"   //区域2
                    strAreaData += if (area_switch_3.isChecked) {
                        val peak = drag_view.getPeakArray(3)
                        if (peak == null) {
                            showToast(getString(R.string.not_defined_area_3))
                            return@setOnClickListener
                        }
                        mDeviceState.getSingleCoordinateFiltrationStringToModule(
                            peak, 8000 / drag_view.measuredHeight, drag_view.origin
                        )   //区域3
                    } else "0000000000000000"   //区域3
                    strData = "FDFCFBFA1C00C2000200${strAreaData}04030201"
                    sendSetValue(strData)
                }
                else -> {                       //未选择模式
                    // Reached when no mode button is checked; strAreaData is still empty at this
                    // point.
                    strData = "FDFCFBFA1C00C200${strAreaData}04030201"
                    sendSetValue(strData)
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so the handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveInfoMessage(receiveInfo: ReceiveInfo) {
        val strMac = receiveInfo.strMac
        val iCode = receiveInfo.iCode
        when (iCode) {
            -1 -> {              //接收到的是原始坐标值，需要进行过滤
                // The key names which of the three areas changed. Its rectangle is turned into a
                // filtration string using drag_view.height, parsed into a map, and then formatted
                // by the presenter into label text.
                val coordinatePeak = drag_view.getPeakArray(receiveInfo.key)      //根据需要过滤的peak值过滤坐标
                val strFiltration = deviceState.getSingleCoordinateFiltrationStringToView(
                    coordinatePeak, 8000 / drag_view.height, drag_view.origin
                )
                val coordinateDrawFiltrationMap =
                    deviceState.getCoordinateFiltration(strFiltration)

                val coordinateDrawFiltration = presenter.getMoveDataToActualData(
                    coordinateDrawFiltrationMap, drag_view.origin
                )

                if (receiveInfo.key == 1) {
                    // Both strings are treated as "no area" and shown as the all-zero label.
                    if (coordinateDrawFiltration == "(x:0.1m,y:0.0m,w:0.0m,h:0.0m)" ||
                        coordinateDrawFiltration == "(x:0m,y:0m,w:0m,h:0m)"
                    ) {
                        area_text_1.text = "(x:0m,y:0m,w:0m,h:0m)"
                    } else {
                        area_text_1.text = coordinateDrawFiltration
                    }
                } else if (receiveInfo.key == 2) {
                    if (coordinateDrawFiltration == "(x:0.1m,y:0.0m,w:0.0m,h:0.0m)" ||
                        coordinateDrawFiltration == "(x:0m,y:0m,w:0m,h:0m)"
                    ) {
                        area_text_2.text = "(x:0m,y:0m,w:0m,h:0m)"
                    } else {
                        area_text_2.text = coordinateDrawFiltration
                    }
                } else if (receiveInfo.key == 3) {
                    if (coordinateDrawFiltration == "(x:0.1m,y:0.0m,w:0.0m,h:0.0m)" ||
                        coordinateDrawFiltration == "(x:0m,y:0m,w:0m,h:0m)"
                    ) {
                        area_text_3.text = "(x:0m,y:0m,w:0m,h:0m)"
                    } else {
                        area_text_3.text = coordinateDrawFiltration
                    }
                }
            }
        }

        // Everything below applies only to replies from this screen's device while the screen is
        // visible.
        if (strMac.equals(strNowDevMac, true) && isShowTask) {
            when (iCode) {
                1 -> {            //接收到了设置指令的回复
                    val param = receiveInfo.blParam
                    val strCode = receiveInfo.strParam
                    // On failure the toast shows the reply code, and the stored frame is not sent.
                    if (!param) {                           //设置指令不成功，非正常
                        showToast("$strCode${getString(R.string.shezhi_shibai)}")
                        return
                    }
                    // FF01 answers the fixed frame sent by sendSetValue, so the stored frame can
                    // now go out. An empty stored value sends nothing.
                    if (strCode.equals("FF01", true)) {
                        if (!strWillSendData.equals("", true))    //设置成功了就发送之前要设置的指令
                            BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, strWillSendData)
                        // When the stored frame equals this fixed frame, a loading dialog is shown
                        // and the handler returns.
                        if (strWillSendData.equals("FDFCFBFA0200A30004030201", true)) {//如果是重启的话
                            loadingDialog.showAndMsg(getString(R.string.zhengzai_chongqi))
                            return
                        }
                    } else if (strCode.equals("FE01", true)) {
                    } else if (strCode.equals("C201", true)) {
                        // C201 answers the area-filter frame. After the success toast, the same
                        // fixed frame as the iCode 2 branch is sent.
                        Log.e(TAG, "收到设置区域过滤设置的回复: ")
                        showToast(getString(R.string.shezhi_chenggong))
                        BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
                        return
                    }
                }
                2 -> {
                    val strCode = receiveInfo.strParam
                    if (strCode.equals("C101", true)) {            //查询当前的区域过滤配置
                        // The checks are cleared first so the radio state is rebuilt only from
                        // filtrationMode. Modes 0, 1 and 2 map to buttons 1, 2 and 3, and any
                        // other value leaves none checked.
                        radioGroup.clearCheck()
                        Log.e(TAG, "收到查询当前的区域过滤配置的回复: ")
                        when (deviceState.filtrationMode) {
                            0 -> {
                                radioButton_1.isChecked = true
                            }
                            1 -> {
                                radioButton_2.isChecked = true
                            }
                            2 -> {
                                radioButton_3.isChecked = true
                            }
                        }
                        // Setting isChecked in code does not fire the buttons' click listeners, so
                        // initData is called here directly.
                        initData()
                    }
                    // Sent after every iCode 2 reply from this device, not only after C101.
                    BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FDFCFBFA0200FE0004030201")
                }
            }
        }
    }

    /**
     * 初始化请求当前配置的过滤区域
     */
    private fun initData() {
        // Clears the drag view before it is redrawn from stored state.
        drag_view.onDeleteMoveLayout()
        // Before layout there is no scale to draw with, so the config is queried instead; the C101
        // reply calls initData again, and by then the view may be measured.
        if (drag_view.measuredHeight == 0 || drag_view.origin == 0) {  //当前view高度为0，所以获取不到要使用的值，请求过滤设置，回调中再处理
            sendSetValue("FDFCFBFA0200C10004030201")
            return
        }
        // Index 0, 1 and 2 of the presenter's array line up with map keys 1, 2 and 3.
        val coordinatePeakMap = deviceState.coordinateFiltrationMap
        val coordinateDrawFiltrationArray =
            presenter.getOriginalDataToActualData(coordinatePeakMap, drag_view.origin)

        //初始化区域
        if (coordinateDrawFiltrationArray[0] == "(x:0.1m,y:0.0m,w:0.0m,h:0.0m)" ||
            coordinateDrawFiltrationArray[0] == "(x:0m,y:0m,w:0m,h:0m)"
        ) {
            area_text_1.text = "(x:0m,y:0m,w:0m,h:0m)"
        } else {
            // A non-empty area turns its switch on. Its rectangle is redrawn only if the map holds
            // an entry for that key; otherwise only the label is set.
            area_switch_1.isChecked = true
            area_text_1.text = coordinateDrawFiltrationArray[0]
            val peakArray1 = coordinatePeakMap[1]
            if (peakArray1 != null) {
                addDragView(peakArray1, 1)
            }
        }
        if (coordinateDrawFiltrationArray[1] == "(x:0.1m,y:0.0m,w:0.0m,h:0.0m)" ||
            coordinateDrawFiltrationArray[1] == "(x:0m,y:0m,w:0m,h:0m)"
        ) {
            area_text_2.text = "(x:0m,y:0m,w:0m,h:0m)"
        } else {
            area_text_2.text = coordinateDrawFiltrationArray[1]
            area_switch_2.isChecked = true
            val peakArray2 = coordinatePeakMap[2]
            if (peakArray2 != null) {
                addDragView(peakArray2, 2)
            }
        }
        if (coordinateDrawFiltrationArray[2] == "(x:0.1m,y:0.0m,w:0.0m,h:0.0m)" ||
            coordinateDrawFiltrationArray[2] == "(x:0m,y:0m,w:0m,h:0m)"
        ) {
            area_text_3.text = "(x:0m,y:0m,w:0m,h:0m)"
        } else {
            area_text_3.text = coordinateDrawFiltrationArray[2]
            area_switch_3.isChecked = true
            val peakArray3 = coordinatePeakMap[3]
            if (peakArray3 != null) {
                addDragView(peakArray3, 3)
            }
        }
    }

    /**
     * 设置之前收到的数据，将view重新添加到拖动视图中
     */
    private fun addDragView(array: IntArray, key: Int) {
        // Example: measuredHeight 800 gives a scale of 10, and with origin 400 and array [-1500,
        // 2000, 1500, 3000], the four view arguments become 250, 200, 550 and 300.
        drag_view.addDragView(
            R.layout.my_self_view,
            array[0] / (8000 / drag_view.measuredHeight) + drag_view.origin,
            abs(array[1] / (8000 / drag_view.measuredHeight)),
            drag_view.origin + array[2] / (8000 / drag_view.measuredHeight),
            abs(array[3] / (8000 / drag_view.measuredHeight)), false, false, key, true
        )
        Log.e(TAG, "addDragView1: ")
    }

    /**
     * A two-step send: the real frame waits in strWillSendData, and the fixed frame goes out
     * first. onReceiveInfoMessage sends the stored frame when FF01 arrives.
     */
    private fun sendSetValue(strWillSend: String) {
        strWillSendData = strWillSend
        BLEListActivity.getInstance().sendDataByMAC(
            strNowDevMac, "FDFCFBFA0400FF00010004030201"
        )                //将MCU也调整为设置模式
    }

    override fun onResume() {
        super.onResume()
        isShowTask = true
        // Because onResume runs after every pause, each return to the screen queries the config
        // again.
        sendSetValue("FDFCFBFA0200C10004030201")          //这个状态是不可设置的，所以先查询状态，再设置指令
    }

    override fun onPause() {
        super.onPause()
        isShowTask = false
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Drag moves need no handling on this screen.
     */
    override fun moveCallback(key: Int) {

    }
}
