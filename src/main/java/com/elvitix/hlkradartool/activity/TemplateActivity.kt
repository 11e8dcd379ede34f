/*
 * Lists parameter templates loaded from SharedPreferences. The user can save the module's current
 * sensitivities under a typed name, rename a template, or write a template back to the module. On
 * create it queues a parameter read, so DataAnalysisHelper fills DeviceState with the
 * sensitivities a new template copies. Writes go through a CommandQueue, and EventBus replies tell
 * whether a write worked.
 */
package com.elvitix.hlkradartool.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvitix.hlkradartool.R
import com.elvitix.hlkradartool.dao.Template
import com.elvitix.hlkradartool.data.CommandQueue
import com.elvitix.hlkradartool.data.DataAnalysisHelper
import com.elvitix.hlkradartool.data.ReceiveInfo
import com.google.gson.Gson
import com.smart.hlk_b50.adapter.TemplateAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The 2410's parameter templates: save the module's sensitivities under a name, rename, set them back. */
class TemplateActivity : BaseActivity(), TemplateAdapter.OnItemClickListener {
    private var strNowDevMac = ""
    /**
     * True from the start of a template write until its success or first failure is shown. The
     * read queued in onCreate leaves it false, so that read shows no toast.
     */
    private var isSetting = false
    private lateinit var template: Template
    private lateinit var adapter: TemplateAdapter
    private lateinit var commandQueue: CommandQueue
    private lateinit var etName: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template)
        strNowDevMac = intent.getStringExtra("address")!!
        findViewById<TextView>(R.id.tvBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvTitle).text = DemoApplication.getInstance().nowSelectDevice.devName
        etName = findViewById(R.id.etName)
        template = Template.load(this)
        adapter = TemplateAdapter(template, this, this)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            val strName = templateName() ?: return@setOnClickListener
            // If no 6101 reply for this MAC has been parsed yet, the state is new and its lists
            // are empty; toList stores a snapshot of them.
            val deviceState = DataAnalysisHelper.getInstance(mContext).getDeviceStateByMAC(strNowDevMac)
            template.templateList.add(
                Template.Entry(
                    DemoApplication.getInstance().nowSelectDevice.devName.substring(0, 11), strName,
                    deviceState.sportDoorSPLList.toList(), deviceState.staticDoorSPLList.toList()
                )
            )
            saveAndShow()
        }
        EventBus.getDefault().register(this)
        commandQueue = CommandQueue(strNowDevMac)
        // The module's current sensitivities, which a new template takes.
        commandQueue.start("FDFCFBFA0200610004030201")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /** The typed name, or null (and a toast) when it is empty. */
    private fun templateName(): String? {
        val strName = etName.text.toString().trim()
        if (strName.isEmpty()) {
            showToast(getString(R.string.template_name_empty))
            return null
        }
        return strName
    }

    private fun saveAndShow() {
        // The whole template list is stored as JSON under Template.KEY, which Template.load reads
        // back.
        saveValueBySharedPreferences(Template.KEY, Gson().toJson(template))
        adapter.updateDataInfo()
    }

    /** Renames the template to the typed name. */
    override fun onItemEditClick(position: Int) {
        template.templateList[position].templateName = templateName() ?: return
        saveAndShow()
    }

    /** Writes the template's sensitivities door by door (64), then reads the parameters back (61). */
    override fun onItemSetClick(position: Int) {
        val entry = template.templateList[position]
        // One frame per door, sent after the queue's FF00. For door 2 with sensitivities 40 and
        // 30, the values read 02000000, 28000000 and 1E000000. The length field 1400 gives 20
        // bytes: the 2-byte word 6400 plus three pairs of a 2-byte word and a 4-byte value.
        val frames = entry.sportSensitivity.indices.map {
            "FDFCFBFA14006400" + "0000" + le32(it) + "0100" + le32(entry.sportSensitivity[it]) +
                    "0200" + le32(entry.staticSensitivity[it]) + "04030201"
        } + "FDFCFBFA0200610004030201"
        isSetting = true
        commandQueue.start(*frames.toTypedArray())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveInfoMessage(receiveInfo: ReceiveInfo) {
        // A failed reply for this MAC shows its reply word with the failure text. onReply then
        // ends the queue and returns true, but isSetting is already false, so no success toast
        // follows.
        if (isSetting && !receiveInfo.blParam && receiveInfo.strMac.equals(strNowDevMac, true)) {
            isSetting = false
            showToast(receiveInfo.strParam + getString(R.string.shezhi_shibai))
        }
        // Success is shown only when the queue ends on an ok reply, that is after the final 6101
        // read.
        if (commandQueue.onReply(receiveInfo) && isSetting) {
            isSetting = false
            showToast(getString(R.string.shezhi_chenggong))
        }
    }

    /**
     * Four bytes, low byte first: 0x1234 gives 34120000.
     */
    private fun le32(value: Int): String = String.format(
        "%02X%02X%02X%02X", value and 0xFF, (value shr 8) and 0xFF, (value shr 16) and 0xFF, (value shr 24) and 0xFF
    )
}
