/*
 * Robolectric tests of the 2410 ground-noise screen and its template screen. The simulated module
 * streams per-door moving and static energies, and the screen is expected to keep min, max and
 * average for each of nine doors, saved per device. Frames are also injected as raw broadcasts to
 * check decoding. Templates are created, applied to the module, renamed and filtered by device
 * type.
 */
package com.elvitix.hlkradartool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.activity.DemoApplication;
import com.elvitix.hlkradartool.activity.GroundNoiseActivity;
import com.elvitix.hlkradartool.activity.TemplateActivity;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.smart.hlk_b50.adapter.TemplateAdapter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroundNoiseTest {
    /**
     * Nine doors each. LOUD differs from QUIET only at doors 0 and 2.
     */
    private static final int[] QUIET = {10, 20, 30, 8, 6, 5, 4, 3, 2};
    private static final int[] LOUD = {40, 20, 10, 8, 6, 5, 4, 3, 2};
    private GroundNoiseActivity screen;

    @Before
    public void open() {
        BLEListActivity list = TestSupport.startApp();
        // Energies are set before opening, so every frame before the change below is quiet.
        TestSupport.radar2410.setEnergies(QUIET, QUIET);
        screen = TestSupport.open(list, TestSupport.MAC_2410, GroundNoiseActivity.class);
    }

    @After
    public void closeScreens() {
        TestSupport.closeAll();
    }

    /**
     * Only rows bound on screen have a holder.
     */
    private String row(int door, int id) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        return ((TextView) list.findViewHolderForAdapterPosition(door).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void eachDoorShowsMinMaxAverageAndTheyAreSavedPerDevice() {
        // The quiet frames count so far is kept. Door 0's average is then the frame-weighted mean:
        // for example, 4 quiet and 6 loud frames give (40 + 240) / 10 = 28. Static stays QUIET, so
        // door 2's static average is exactly 30.0.
        int quietFrames = screen.getSumReceive();
        TestSupport.radar2410.setEnergies(LOUD, QUIET);
        TestSupport.idle(500);
        int frames = screen.getSumReceive();
        assertEquals(9, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("10", row(0, R.id.tvMovementMin));
        assertEquals("40", row(0, R.id.tvMovementMax));
        assertEquals("" + Math.rint((quietFrames * 10.0 + (frames - quietFrames) * 40) / frames), row(0, R.id.tvMovementAverage));
        assertEquals("30.0", row(2, R.id.tvStaticAverage));
        // The max is stored under the MAC followed by the field name and door number.
        assertEquals("40", screen.getSharedPreferences("hlkradartool", Context.MODE_PRIVATE)
                .getString(TestSupport.MAC_2410 + "MovementMax0", null));
    }

    @Test
    public void engineeringFramesAreDecodedAndOtherFramesIgnored() {
        // The module is off, so only the two injected frames can arrive.
        TestSupport.radar2410.setPowered(false);
        String body = "01AA034B00209600109600" + "02" + "01" + "0A1428" + "0506" + "0000" + "5500";
        String basic = "02AA034B002096001096005500";
        for (String frame : new String[]{body, basic}) {
            // Each frame gets its length field from its body. The first body is 44 hex characters
            // (22 bytes, "1600"), the second 26 (13 bytes, "0D00").
            String hex = "F4F3F2F1" + String.format("%02X00", frame.length() / 2) + frame + "F8F7F6F5";
            screen.sendBroadcast(new Intent("action.character_changed").putExtra("extra.byte.value", ByteUtils.stringToBytes(hex)));
            TestSupport.idle(50);
        }
        // Only the first frame counts. The second, whose first byte differs, must be ignored.
        assertEquals(1, screen.getSumReceive());
        assertArrayEquals(new int[]{10, 20, 40}, screen.getMovementMax());
        assertArrayEquals(new int[]{5, 6}, screen.getStaticSum());
    }

    @Test
    public void templatesAreSavedSetRenamedAndNamed() {
        screen.findViewById(R.id.tvMore).performClick();
        // Opening the template screen must turn the module's engineering mode off.
        TemplateActivity templates = TestSupport.startFrom(screen, TemplateActivity.class);
        TestSupport.idle(500);
        assertFalse(TestSupport.radar2410.engineeringMode);
        EditText name = templates.findViewById(R.id.etName);
        RecyclerView list = templates.findViewById(R.id.recyclerView);
        // Saving with an empty name shows a toast and adds no row.
        templates.findViewById(R.id.tvSave).performClick();
        TestSupport.idle(50);
        assertEquals(templates.getString(R.string.template_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());

        name.setText("Kitchen");
        templates.findViewById(R.id.tvSave).performClick();
        TestSupport.idle(50);
        TextView row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName);
        assertEquals("Kitchen", row.getText().toString());

        // The module is changed away from the saved values. Applying the template must write them
        // back, and also refresh the stored door list.
        TestSupport.radar2410.movingSensitivity[3] = 99;
        TestSupport.radar2410.staticSensitivity[8] = 0;
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvSet).performClick();
        TestSupport.idle(800);
        assertEquals(templates.getString(R.string.shezhi_chenggong), ShadowToast.getTextOfLatestToast());
        assertEquals(30, TestSupport.radar2410.movingSensitivity[3]);
        assertEquals(20, TestSupport.radar2410.staticSensitivity[8]);
        assertEquals(Arrays.asList(50, 50, 40, 30, 20, 15, 15, 15, 15),
                DataAnalysisHelper.getInstance(templates).getDeviceStateByMAC(TestSupport.MAC_2410).getSportDoorSPLList());

        name.setText("Hall");
        // Renaming takes the text in the name field and updates both the row and the saved JSON.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvEdit).performClick();
        TestSupport.idle(50);
        assertEquals("Hall", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());
        assertEquals(true, templates.getSharedPreferences("hlkradartool", Context.MODE_PRIVATE)
                .getString("template", "").contains("\"deviceType\":\"HLK-LD2410_\",\"templateName\":\"Hall\""));

        // The device name is switched around the save, so the new template belongs to the 2450
        // type. Binding it while a 2410 is selected is expected to hide the row.
        DemoApplication.getInstance().nowSelectDevice.setDevName("HLK-LD2450_A1B2");
        templates.findViewById(R.id.tvSave).performClick();
        DemoApplication.getInstance().nowSelectDevice.setDevName("HLK-LD2410_C3D4");
        TestSupport.idle(50);
        RecyclerView.ViewHolder recycled = list.findViewHolderForAdapterPosition(0);
        ((TemplateAdapter) list.getAdapter()).onBindViewHolder((TemplateAdapter.ViewHolder) recycled, 1);
        assertEquals(View.GONE, recycled.itemView.getVisibility());
    }
}
