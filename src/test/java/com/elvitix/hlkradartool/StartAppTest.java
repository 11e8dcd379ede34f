package com.elvitix.hlkradartool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.activity.Control2450Activity;
import com.elvitix.hlkradartool.activity.FeedbackActivity;
import com.elvitix.hlkradartool.activity.GroundNoiseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command runs the first test: the device list, written under target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @After
    public void closeScreens() {
        TestSupport.closeAll();
    }

    @Test
    public void deviceListShowsTheRadarsInRange() throws Exception {
        TestSupport.startServer();
        BLEListActivity list = TestSupport.startApp();
        ListView listView = list.findViewById(R.id.device_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Each row reads as the radar name, a newline and the mac; the 2450 is listed before
            // the 2410.
            rows.add(listView.getAdapter().getItem(i).toString());
        }
        assertEquals(Arrays.asList("HLK-LD2450_A1B2\n" + TestSupport.MAC_2450, "HLK-LD2410_C3D4\n" + TestSupport.MAC_2410), rows);

        View decor = list.getWindow().getDecorView();
        // The decor view already has its size from the layout that setup ran, so the bitmap
        // matches the window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream fails when target/ is missing, so the folder is made first.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File("target/start-screen.txt").toPath(), (String.join("\n", rows) + "\n").getBytes(StandardCharsets.UTF_8));
        System.out.println("start screen: target/start-screen.png, target/start-screen.txt");
    }

    @Test
    public void tappingARadarOpensItsScreenAndFeedbackOpensTheForm() {
        BLEListActivity list = TestSupport.startApp();
        // tap returns the started intent without opening the screen; the 2450 gets the control
        // screen and the 2410 gets the ground-noise screen, each with its mac as "address".
        Intent control = TestSupport.tap(list, TestSupport.MAC_2450);
        assertEquals(Control2450Activity.class.getName(), control.getComponent().getClassName());
        assertEquals(TestSupport.MAC_2450, control.getStringExtra("address"));

        Intent groundNoise = TestSupport.tap(list, TestSupport.MAC_2410);
        assertEquals(GroundNoiseActivity.class.getName(), groundNoise.getComponent().getClassName());
        assertEquals(TestSupport.MAC_2410, groundNoise.getStringExtra("address"));

        list.findViewById(R.id.tvFeedback).performClick();
        // getNextStartedActivity takes intents off a queue, and the two taps already took theirs,
        // so this one is the feedback intent.
        Intent feedback = shadowOf(list).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("HLK-LD2410_C3D4", feedback.getStringExtra("mName"));
    }
}
