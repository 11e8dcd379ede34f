/*
 * Tests of the layer between the Bluetooth link and the screens. Raw reply frames are fed to
 * DataAnalysisHelper, which should fill the DeviceState of that address and post one ReceiveInfo
 * per reply on EventBus. A powered-off module should lead to a disconnect broadcast and to
 * reconnect outcomes in order. Utils.contrastVersion is checked at and around its base version.
 */
package com.elvitix.hlkradartool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.data.ReceiveInfo;
import com.elvitix.hlkradartool.util.Utils;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    /**
     * Collects each posted ReceiveInfo as "strParam iCode blParam", in the order they arrive.
     */
    public static class Replies {
        public final List<String> seen = new ArrayList<>();

        @Subscribe
        public void onReceiveInfo(ReceiveInfo info) {
            seen.add(info.getStrParam() + " " + info.getICode() + " " + info.getBlParam());
        }
    }

    @After
    public void closeScreens() {
        TestSupport.closeAll();
    }

    @Test
    public void replyFramesBecomeDeviceStateAndReceiveInfo() {
        BLEListActivity list = TestSupport.startApp();
        Replies replies = new Replies();
        EventBus.getDefault().register(replies);
        String version = "FDFCFBFA0C00A00100005024040214191023" + "04030201";
        String area = "FDFCFBFA1E00C101000002001800E80320033C0F" + "0".repeat(32) + "04030201";
        String failed = "FDFCFBFA04006401010004030201";
        // Three frames arrive in one byte array, so the parser must split them itself. The address
        // is given as "AA:BB" but looked up below as "aa:bb", and both must reach the same state.
        DataAnalysisHelper.getInstance(list).analysisData("AA:BB", ByteUtils.stringToBytes(version + area + failed));
        EventBus.getDefault().unregister(replies);
        DeviceState state = DataAnalysisHelper.getInstance(list).getDeviceStateByMAC("aa:bb");
        assertEquals("V2.04.23101914", state.getStrFirmwareVer());
        assertEquals(2, state.getFiltrationMode());
        assertArrayEquals(new int[]{24, 1000, 800, 3900}, state.getCoordinateFiltrationMap().get(1));
        assertArrayEquals(new int[4], state.getCoordinateFiltrationMap().get(3));
        // One entry per frame, in order. The failed reply carries false.
        assertEquals(Arrays.asList("A001 2 true", "C101 2 true", "6401 1 false"), replies.seen);

        // 6101: max door 2, max moving door 2, max static door 1, sensitivities 50 40 30 / 20 10 5, 5 s
        String body = "6101" + "0000" + "AA" + "02" + "02" + "01" + "32281E" + "140A05" + "0500";
        DataAnalysisHelper.getInstance(list).analysisData("AA:BB",
                ByteUtils.stringToBytes("FDFCFBFA" + String.format("%02X00", body.length() / 2) + body + "04030201"));
        assertEquals(2, state.getISportDoorNum());
        assertEquals(Arrays.asList(50, 40, 30), state.getSportDoorSPLList());
        assertEquals(Arrays.asList(20, 10, 5), state.getStaticDoorSPLList());
        assertEquals(5, state.getIKeepTime());
    }

    @Test
    public void aDroppedLinkIsBroadcastAndReconnectTellsItsOutcome() {
        BLEListActivity list = TestSupport.startApp();
        TestSupport.tap(list, TestSupport.MAC_2450);
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("BLEDisconnect");
        filter.addAction("ReconnectSuccess");
        filter.addAction("ReconnectFailure");
        list.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        // While the module is off, the drop must be broadcast and the first reconnect must fail.
        // After powering on, the second must succeed, giving exactly three actions in this order.
        TestSupport.radar2450.setPowered(false);
        TestSupport.idle(100);
        list.reConnectDevice(true);
        TestSupport.idle(100);
        TestSupport.radar2450.setPowered(true);
        list.reConnectDevice(true);
        TestSupport.idle(100);
        assertEquals(Arrays.asList("BLEDisconnect", "ReconnectFailure", "ReconnectSuccess"), heard);
    }

    @Test
    public void contrastVersionHoldsFromItsBaseOn() {
        // Parts are compared as hex numbers: 0x2310191A is greater than 0x23101914, so the first
        // is true. V1.99 loses on the first part, 1 < 2. The empty string has no hex part, so it
        // is false.
        assertTrue(Utils.contrastVersion("2.04.23101914", "V2.04.23101914"));
        assertTrue(Utils.contrastVersion("2.04.23101914", "2.05.00000000"));
        assertTrue(Utils.contrastVersion("2.04.23101914", "V2.04.2310191A"));
        assertFalse(Utils.contrastVersion("2.04.23101914", "V2.04.23101913"));
        assertFalse(Utils.contrastVersion("2.04.23101914", "V1.99.99999999"));
        assertFalse(Utils.contrastVersion("2.04.23101914", ""));
    }
}
