package com.elvitix.hlkradartool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvitix.hlkradartool.activity.Control2450Activity;
import com.elvitix.hlkradartool.activity.SetParameter2450Activity;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.presenter.SetParameter2450Presenter;
import com.elvitix.hlkradartool.view.Drag2View;
import com.elvitix.hlkradartool.view.MySwitch;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetParameter2450Test {
    private SetParameter2450Activity screen;
    private Drag2View dragView;

    @Before
    public void openFromTheControlScreen() {
        // open idles 1500 ms, so the control screen has its first radar replies before the button
        // is pressed.
        Control2450Activity control = TestSupport.open(TestSupport.startApp(), TestSupport.MAC_2450, Control2450Activity.class);
        // The click only makes the control screen start the settings screen; startFrom takes that
        // intent, pauses and stops the control screen, then sets the new one up.
        control.findViewById(R.id.tvMore).performClick();
        screen = TestSupport.startFrom(control, SetParameter2450Activity.class);
        dragView = screen.findViewById(R.id.drag_view);
    }

    @After
    public void closeScreens() {
        TestSupport.closeAll();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((MySwitch) screen.findViewById(id)).isChecked();
    }

    private void submit() {
        screen.findViewById(R.id.submit_text).performClick();
        TestSupport.idle(300);
    }

    @Test
    public void openingShowsTheModulesTypeAndRegions() {
        // Region 1 opens switched on with its label and box, while unset region 2 shows all zeros
        // and has no box.
        assertTrue(((RadioButton) screen.findViewById(R.id.radioButton_2)).isChecked());
        assertTrue(checked(R.id.area_switch_1));
        assertEquals("(x:-1.0m,y:1.0m,w:2.0m,h:2.0m)", text(R.id.area_text_1));
        assertNotNull(dragView.getPeakArray(1));
        assertFalse(checked(R.id.area_switch_2));
        assertEquals("(x:0m,y:0m,w:0m,h:0m)", text(R.id.area_text_2));
        assertNull(dragView.getPeakArray(2));
    }

    @Test
    public void switchingARegionOnDrawsABoxAndOffHidesIt() {
        // The first click switches region 2 on and draws its box; the second switches it off and
        // drops the box again.
        screen.findViewById(R.id.area_switch_2).performClick();
        assertTrue(checked(R.id.area_switch_2));
        assertNotNull(dragView.getPeakArray(2));
        screen.findViewById(R.id.area_switch_2).performClick();
        assertFalse(checked(R.id.area_switch_2));
        assertNull(dragView.getPeakArray(2));
    }

    @Test
    public void draggingABoxUpdatesItsTextAndSubmitSendsIt() {
        // The test treats child 0 as region 1's box, as the label it checks afterwards shows.
        View box = dragView.getChildAt(0);
        // Down at (5, 5) and a move to (15, 12) drag the box by 10 by 7 pixels.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 15, 12, 0));
        TestSupport.idle(50);
        int[] peak = dragView.getPeakArray(1);
        // Millimetres per pixel over an 8000 mm tall view, in integer division: a 100 px view
        // gives 80.
        int scale = 8000 / dragView.getMeasuredHeight();
        // Corners relative to the origin column for x and from the top for y, as {x1, y1, x2, y2}
        // in millimetres.
        int[] mm = {(peak[0] - dragView.getOrigin()) * scale, peak[1] * scale, (peak[2] - dragView.getOrigin()) * scale, peak[3] * scale};
        // Region 1 opened at x = -1000 mm, so a changed x proves that the drag moved the box.
        assertNotEquals(-1000, mm[0]);
        // The expected label gives width as x2 - x1 and height as y2 - y1, in metres with one
        // decimal; Locale.US keeps the decimal point a dot.
        assertEquals(String.format(java.util.Locale.US, "(x:%.1fm,y:%.1fm,w:%.1fm,h:%.1fm)", mm[0] / 1000.0, mm[1] / 1000.0,
                (mm[2] - mm[0]) / 1000.0, (mm[3] - mm[1]) / 1000.0), text(R.id.area_text_1));

        submit();
        assertEquals(screen.getString(R.string.shezhi_chenggong), ShadowToast.getTextOfLatestToast());
        // With radioButton_2 checked, submit sends type 1; radioButton_1 sends 0 in
        // noFilterSendsTypeZeroAndNoRegions.
        assertEquals(1, TestSupport.radar2450.areaType);
        assertArrayEquals(mm, TestSupport.radar2450.regions[0]);
        // Region 2 is switched off, so it is sent as four zeros.
        assertArrayEquals(new int[4], TestSupport.radar2450.regions[1]);
    }

    @Test
    public void aSwitchedOnRegionWithoutABoxIsRefused() {
        screen.findViewById(R.id.area_switch_2).performClick();
        // After this click, switch 2 stays on but has no box, which is the state that submit must
        // refuse.
        screen.findViewById(R.id.radioButton_2).performClick();
        assertTrue(checked(R.id.area_switch_2));
        assertNull(dragView.getPeakArray(2));
        // A marker value: seeing 2 again after submit proves that the refused submit wrote
        // nothing.
        TestSupport.radar2450.areaType = 2;
        submit();
        assertEquals(screen.getString(R.string.not_defined_area_2), ShadowToast.getTextOfLatestToast());
        assertEquals(2, TestSupport.radar2450.areaType);
    }

    @Test
    public void noFilterSendsTypeZeroAndNoRegions() {
        // Choosing no filter also switches region 1 off.
        screen.findViewById(R.id.radioButton_1).performClick();
        assertFalse(checked(R.id.area_switch_1));
        submit();
        assertEquals(0, TestSupport.radar2450.areaType);
        assertArrayEquals(new int[4], TestSupport.radar2450.regions[0]);
    }

    @Test
    public void regionConversionsRoundTripAndAnUnsetRegionReadsEmpty() {
        DeviceState state = new DeviceState("x");
        String hex = state.getSingleCoordinateFiltrationStringToModule(new int[]{60, 20, 140, 70}, 25, 100);
        // 16 hex characters are 8 bytes, two for each of the four values.
        assertEquals(16, hex.length());
        // The expected corners fit (x - 100) * 25 and y * 25: (60-100)*25 = -1000, 20*25 = 500,
        // (140-100)*25 = 1000, 70*25 = 1750.
        assertArrayEquals(new int[]{-1000, 500, 1000, 1750}, state.getCoordinateFiltration(hex).get(1));
        SetParameter2450Presenter presenter = new SetParameter2450Presenter(screen);
        // A null box goes through the view string and the parser, and it still renders as all
        // zeros.
        Map<Integer, int[]> unset = state.getCoordinateFiltration(state.getSingleCoordinateFiltrationStringToView(null, 25, 100));
        assertEquals("(x:0m,y:0m,w:0m,h:0m)", presenter.getMoveDataToActualData(unset, 100));
        // Width (1000 - -1000) / 1000 = 2.0 m and height (1750 - 500) / 1000 = 1.25 m, which is
        // shown as 1.3.
        assertEquals("(x:-1.0m,y:0.5m,w:2.0m,h:1.3m)", presenter.getOriginalDataToActualData(state.getCoordinateFiltration(hex), 100)[0]);
        // Index 2 is the third region; it is missing from the empty map and reads as zeros.
        assertEquals("(x:0m,y:0m,w:0m,h:0m)", presenter.getOriginalDataToActualData(new HashMap<>(), 100)[2]);
    }
}
