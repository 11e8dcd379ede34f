/*
 * Robolectric tests of the 2450 control screen against a simulated module reached through
 * TestSupport. Each test starts the app at the device list, opens the screen for MAC_2450, and
 * changes the module's fields, such as targets, firmware, mode and baud index. It then lets the
 * looper run for a while and checks texts, views or what the module received. Positions on the
 * drag view are checked through the scale of 8000 mm per measured height, so they hold for any
 * screen size.
 */
package com.elvitix.hlkradartool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.activity.Control2450Activity;
import com.elvitix.hlkradartool.data.ClientManager;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.view.Drag2View;
import com.elvitix.hlkradartool.view.MySwitch;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Control2450Test {

    /**
     * Closing every screen after each test keeps one test's activities and dialogs from reaching
     * the next.
     */
    @After
    public void closeScreens() {
        TestSupport.closeAll();
    }
    private BLEListActivity list;

    @Before
    public void startApp() {
        list = TestSupport.startApp();
    }

    private Control2450Activity open() {
        return TestSupport.open(list, TestSupport.MAC_2450, Control2450Activity.class);
    }

    private static String text(Control2450Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The tall screen gives the drag view room to lay out. With scale in mm per pixel, region 1's
     * left edge is expected 1000 mm left of the module and its bottom at 3000 mm, truncated to
     * whole pixels. Region 2 is not shown, so getPeakArray returns null for it.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void openingShowsMacVersionModeAndTheModulesRegions() {
        Control2450Activity screen = open();
        assertEquals("A4C138245001", text(screen, R.id.mac_text));
        assertEquals("V2.04.23101914", text(screen, R.id.version_text));
        assertTrue(((MySwitch) screen.findViewById(R.id.multi_switch)).isChecked());
        Drag2View dragView = screen.findViewById(R.id.drag_view);
        double scale = 8000.0 / dragView.getMeasuredHeight();
        assertEquals(dragView.getOrigin() - (int) (1000 / scale), dragView.getPeakArray(1)[0]);
        assertEquals((int) (3000 / scale), dragView.getPeakArray(1)[3]);
        assertNull(dragView.getPeakArray(2));
    }

    @Test
    public void aModuleWithoutAreaFilterIsQueriedForItOnce() {
        // With areaType 0 the module has no area filter. The query frame must reach it exactly
        // once, not on every refresh.
        TestSupport.radar2450.areaType = 0;
        open();
        assertEquals(1, Collections.frequency(TestSupport.radar2450.received, "FDFCFBFA0200C10004030201"));
    }

    @Test
    public void olderFirmwareIsNotAskedForItsTrackingMode() {
        // Firmware major 0x0203 shows as "V2.03" in the version text. The switch stays unchecked
        // because no tracking-mode reply comes back.
        TestSupport.radar2450.firmwareMajor = 0x0203;
        Control2450Activity screen = open();
        assertEquals("V2.03.23101914", text(screen, R.id.version_text));
        assertFalse(((MySwitch) screen.findViewById(R.id.multi_switch)).isChecked());
    }

    @Test
    public void targetsMoveTheImagesAndFillTheTexts() {
        Control2450Activity screen = open();
        // Target 0 at (-500, 2000) mm traces to a distance of √(500² + 2000²) ≈ 2062 mm, shown as
        // "2.06m". Its angle is atan(-500/2000) ≈ -14.04°, shown as "-14.0°". Speed -10 appears as
        // -0.1 and speed 25 as 0.25. Target index 1 is never set, so its texts stay "--m".
        TestSupport.radar2450.setTarget(0, -500, 2000, -10);
        TestSupport.radar2450.setTarget(2, 300, 1200, 25);
        TestSupport.idle(300);
        assertEquals("2.06m", text(screen, R.id.target_1_juli_param));
        assertEquals("-14.0°", text(screen, R.id.target_1_jiaodu_param));
        assertEquals("-0.1m/s°", text(screen, R.id.target_1_sudu_param));
        assertEquals("0.25m/s°", text(screen, R.id.target_3_sudu_param));
        assertEquals("--m", text(screen, R.id.target_2_juli_param));
        View image1 = screen.findViewById(R.id.move_image1);
        Drag2View dragView = screen.findViewById(R.id.drag_view);
        double scale = 8000.0 / dragView.getMeasuredHeight();
        assertEquals(View.VISIBLE, image1.getVisibility());
        // The image's centre sits on the target: x is the origin minus half the image width plus
        // x/scale, and y is y/scale minus half the height.
        assertEquals(dragView.getOrigin() - image1.getWidth() / 2 + (float) (-500 / scale), image1.getX(), 0.01);
        assertEquals((float) (2000 / scale) - image1.getHeight() / 2, image1.getY(), 0.01);
        assertEquals(View.GONE, screen.findViewById(R.id.move_image2).getVisibility());

        // A null x removes the target, which clears both its text and its image.
        TestSupport.radar2450.setTarget(0, null, 0, 0);
        TestSupport.idle(300);
        assertEquals("--m", text(screen, R.id.target_1_juli_param));
        assertEquals(View.GONE, image1.getVisibility());
    }

    @Test
    public void targetDecodingReadsTheSignBitAndSkipsAbsentTargets() {
        // target 1: x raw 0x012C (top bit clear: -300), y 0x8000|1000, speed 0x8000|50; target 2 absent
        String frame = "AAFF0300" + "2C01E88332806801" + "0000000000000000" + "0000008000800000" + "55CC";
        // The assertions expect x -300 and y 1000 to come back divided by the first argument
        // (-30.0 and 100.0). Speed 50 comes back as 0.5, and the distance √(300² + 1000²) ≈ 1044
        // as 1.04.
        Map<Integer, double[]> targets = new DeviceState("x").analysisAreaCoordinate(10.0, 100, frame);
        assertEquals(-30.0, targets.get(1)[3], 0.001);
        assertEquals(100.0, targets.get(1)[4], 0.001);
        assertEquals(0.5, targets.get(1)[2], 0.001);
        assertEquals(1.04, targets.get(1)[0], 0.001);
        assertNull(targets.get(2));
        // Target 2's all-zero slot gets no entry. The third slot is not all zero, so it does.
        assertNotNull(targets.get(3));
    }

    @Test
    public void switchSendsTheOtherModeAndShowsWhatTheModuleReports() {
        Control2450Activity screen = open();
        MySwitch multiSwitch = screen.findViewById(R.id.multi_switch);
        // MySwitch ignores toggle. The checked state can change only through what the module
        // reports back after the new mode was sent.
        multiSwitch.performClick();
        TestSupport.idle(300);
        assertFalse(TestSupport.radar2450.multiTarget);
        assertFalse(multiSwitch.isChecked());
        multiSwitch.performClick();
        TestSupport.idle(300);
        assertTrue(TestSupport.radar2450.multiTarget);
        assertTrue(multiSwitch.isChecked());
    }

    @Test
    public void spinnerPositionSendsThatBaudIndex() {
        Control2450Activity screen = open();
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(3);
        TestSupport.idle(300);
        assertEquals(3, TestSupport.radar2450.baudIndex);
    }

    @Test
    public void restartDropsTheLinkAndShowsTheDisconnectHint() {
        Control2450Activity screen = open();
        screen.findViewById(R.id.restart_module_linear).performClick();
        TestSupport.idle(500);
        assertTrue(screen.disconnectStatusHint.isShowing());
        assertEquals(0, ClientManager.getClient().getConnectStatus(TestSupport.MAC_2450));
    }

    @Test
    public void factoryResetAsksThenRestarts() {
        // Starting from index 2 makes the reset to index 7 visible.
        TestSupport.radar2450.baudIndex = 2;
        Control2450Activity screen = open();
        screen.findViewById(R.id.factory_reset_linear).performClick();
        TestSupport.idle(300);
        assertEquals(7, TestSupport.radar2450.baudIndex);
        // The confirm dialog is the most recently shown one. Confirming restarts the module, which
        // drops the link.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.tvConfirm).performClick();
        TestSupport.idle(500);
        assertTrue(screen.disconnectStatusHint.isShowing());
    }

    @Test
    public void afterAModeChangeALostLinkIsReconnected() {
        // The mode change comes first. After it, a restart is expected to reconnect on its own
        // (status 2, no hint), and a new target on index 1 then reaches the second text field.
        Control2450Activity screen = open();
        screen.findViewById(R.id.multi_switch).performClick();
        TestSupport.idle(300);
        screen.findViewById(R.id.restart_module_linear).performClick();
        TestSupport.idle(500);
        assertFalse(screen.disconnectStatusHint.isShowing());
        assertEquals(2, ClientManager.getClient().getConnectStatus(TestSupport.MAC_2450));
        TestSupport.radar2450.setTarget(1, 0, 1500, 0);
        TestSupport.idle(300);
        assertEquals("1.5m", text(screen, R.id.target_2_juli_param));
    }

    @Test
    public void bluetoothSwitchedOffShowsTheHint() {
        Control2450Activity screen = open();
        BluetoothAdapter adapter = ((BluetoothManager) screen.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is disabled as well as the broadcast sent, so the screen sees Bluetooth off
        // whichever of the two it reads.
        shadowOf(adapter).setEnabled(false);
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        TestSupport.idle(200);
        assertTrue(screen.disconnectStatusHint.isShowing());
    }
}
