package com.elvitix.hlkradartool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elvitix.hlkradartool.activity.BLEListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.Radar2410StandIn;
import standin.Radar2450StandIn;
import standin.RadarStandIn;
import standin.VendorServerStandIn;

/** Starts the app as a user does: radars in range, the vendor server on this machine, the device list. */
public final class TestSupport {
    public static final String MAC_2450 = "A4:C1:38:24:50:01";
    public static final String MAC_2410 = "A4:C1:38:24:10:01";
    public static Radar2450StandIn radar2450;
    public static Radar2410StandIn radar2410;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    public static VendorServerStandIn startServer(File data) throws Exception {
        return new VendorServerStandIn(data).installSystemProperties();
    }

    public static VendorServerStandIn startServer() throws Exception {
        return startServer(new File("stubs/vendor-data"));
    }

    public static BLEListActivity startApp() {
        RadarStandIn.clear();
        radar2450 = RadarStandIn.place(new Radar2450StandIn("HLK-LD2450_A1B2", MAC_2450));
        radar2410 = RadarStandIn.place(new Radar2410StandIn("HLK-LD2410_C3D4", MAC_2410));
        BLEListActivity list = start(Robolectric.buildActivity(BLEListActivity.class));
        idle(200);
        return list;
    }

    /** Taps the device mac in the list; returns the intent of the screen the list starts for it. */
    public static Intent tap(BLEListActivity list, String mac) {
        ListView listView = list.findViewById(R.id.device_list);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (listView.getAdapter().getItem(i).toString().contains(mac)) {
                shadowOf(listView).performItemClick(i);
            }
        }
        idle(200);
        return shadowOf(list).getNextStartedActivity();
    }

    /** Taps the device and opens its screen; its first replies have come when this returns. */
    public static <T extends Activity> T open(BLEListActivity list, String mac, Class<T> screen) {
        T activity = start(Robolectric.buildActivity(screen, tap(list, mac)));
        idle(1500);
        return activity;
    }

    /** Sets the screen up; closeAll() closes it, so that no screen of one test hears the next. */
    public static <T extends Activity> T start(ActivityController<T> controller) {
        screens.add(controller);
        return controller.setup().get();
    }

    /** Opens the screen that from started, as Android does: from pauses and stops first. */
    public static <T extends Activity> T startFrom(Activity from, Class<T> screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == from) {
                controller.pause().stop();
            }
        }
        T activity = start(Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()));
        idle(500);
        return activity;
    }

    public static void closeAll() {
        for (ActivityController<?> controller : screens) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        screens.clear();
    }

    /** Runs the main looper for ms of its clock (radio latency, data frames, timers). */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** For answers that come from other threads (HTTP). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }
}
