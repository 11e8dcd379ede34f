/*
 * Robolectric tests of the app's server calls against a local HTTP server with its own data
 * folder. The feedback form is checked for input rules, the fields it sends and how it reacts to a
 * refused signature. The version list is checked for listing, downloading and reusing its cache.
 * Each HttpVolume call is checked for the answer it gives, and also for its error after the server
 * is closed. The server starts before the app, and each test closes the app's screens before the
 * server.
 */
package com.elvitix.hlkradartool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.activity.Control2450Activity;
import com.elvitix.hlkradartool.activity.DemoApplication;
import com.elvitix.hlkradartool.activity.FeedbackActivity;
import com.elvitix.hlkradartool.activity.VersionListActivity;
import com.elvitix.hlkradartool.data.DataAnalysisHelper;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.http.GetFirmwareInfoBean;
import com.elvitix.hlkradartool.http.HelperInfoBean;
import com.elvitix.hlkradartool.http.HttpVolume;
import com.elvitix.hlkradartool.http.NewAppInfoCache;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.VendorServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Replaced in one test by a server over another data folder.
     */
    private VendorServerStandIn server;
    private BLEListActivity list;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        list = TestSupport.startApp();
    }

    @After
    public void stop() throws Exception {
        TestSupport.closeAll();
        server.close();
    }

    /**
     * Fills the three fields of a new feedback form and submits once, leaving later checks to the
     * caller.
     */
    private FeedbackActivity feedbackForm(String feedback, String version, String email) {
        list.findViewById(R.id.tvFeedback).performClick();
        FeedbackActivity form = TestSupport.startFrom(list, FeedbackActivity.class);
        ((EditText) form.findViewById(R.id.feedback_edit)).setText(feedback);
        ((EditText) form.findViewById(R.id.firmware_version_edit)).setText(version);
        ((EditText) form.findViewById(R.id.email_edit)).setText(email);
        form.findViewById(R.id.submit).performClick();
        return form;
    }

    @Test
    public void feedbackIsCheckedCountedAndSentWithoutAVersion() throws Exception {
        // Empty feedback is refused with a toast before anything is sent.
        FeedbackActivity form = feedbackForm("", "", "someone@example.com");
        assertEquals(form.getString(R.string.check_input), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.feedback_edit)).setText("x".repeat(120));
        // The asserts expect the counter to read "120-500" both at 120 and at 501 characters.
        assertEquals("120-500", ((TextView) form.findViewById(R.id.text_number)).getText().toString());
        ((EditText) form.findViewById(R.id.feedback_edit)).setText("x".repeat(501));
        assertEquals("120-500", ((TextView) form.findViewById(R.id.text_number)).getText().toString());
        ((EditText) form.findViewById(R.id.email_edit)).setText("not an email");
        // A bad email must also block sending.
        form.findViewById(R.id.submit).performClick();
        assertTrue(server.feedback.isEmpty());

        ((EditText) form.findViewById(R.id.feedback_edit)).setText("The radar loses targets");
        ((EditText) form.findViewById(R.id.email_edit)).setText("someone@example.com");
        form.findViewById(R.id.submit).performClick();
        TestSupport.waitFor("the server's answer", () -> !form.loadingDialog.isShowing());
        Map<String, String> sent = server.feedback.get(0);
        assertEquals("The radar loses targets", sent.get("Question"));
        // An empty version field sends no FirmwareVersion value at all.
        assertNull(sent.get("FirmwareVersion"));
        assertEquals("en", sent.get("Lng"));
        // AppInfo must start with the platform and end with the app version.
        assertTrue(sent.get("AppInfo").startsWith("Android,") && sent.get("AppInfo").endsWith(",V1.0.0"));
        assertEquals(form.getString(R.string.submit_successfully), ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(BLEListActivity.class.getName(), back.getComponent().getClassName());
        // On success the form returns to the device list as the only task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
    }

    @Test
    public void feedbackWithAVersionIsSent() throws Exception {
        FeedbackActivity form = feedbackForm("Hello", "V2.04.23101914", "a@b.cn");
        TestSupport.waitFor("the server's answer", () -> !server.feedback.isEmpty() && !form.loadingDialog.isShowing());
        assertEquals("V2.04.23101914", server.feedback.get(0).get("FirmwareVersion"));
    }

    @Test
    public void aRefusedSignatureToastsFailure() throws Exception {
        // The server checks signatures with a different key, so it refuses. The form must show
        // failure, store nothing and start no screen.
        server.signingKey = "another key";
        FeedbackActivity form = feedbackForm("Hello", "", "a@b.cn");
        TestSupport.waitFor("the server's answer", () -> !form.loadingDialog.isShowing());
        assertEquals(form.getString(R.string.submit_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback.isEmpty());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void versionListShowsTheServersFirmwareAndDownloadsOne() throws Exception {
        Control2450Activity control = TestSupport.open(list, TestSupport.MAC_2450, Control2450Activity.class);
        control.findViewById(R.id.version_linear).performClick();
        VersionListActivity versions = TestSupport.startFrom(control, VersionListActivity.class);
        ListView listView = versions.findViewById(R.id.listView);
        TestSupport.waitFor("the firmware list", () -> listView.getAdapter().getCount() == 2);
        // Each entry shows its version and size in bytes.
        assertEquals("V2.04.23101914  (53 B)", listView.getAdapter().getItem(0));
        TextView progress = versions.findViewById(R.id.tvProgress);
        // Downloads are cached under their version name in the app cache folder.
        File cached = new File(DemoApplication.getAppCacheDirPath(), "V2.04.23121115");
        shadowOf(listView).performItemClick(1);
        TestSupport.waitFor("the download", () -> progress.getText().toString().contains("downloaded"));
        assertEquals(Files.readAllBytes(new File("stubs/vendor-data/firmware/2450/102_V2.04.23121115.bin").toPath()).length, cached.length());

        // With the server gone, a second click must still finish from the cached file.
        server.close();
        progress.setText("");
        shadowOf(listView).performItemClick(1);
        TestSupport.waitFor("the cached file", () -> progress.getText().toString().contains("downloaded"));
    }

    /**
     * Runs one call and waits for its callback. An error becomes the string "error code msg", and
     * the cast to T fails only where the result is used.
     */
    private static <T> T answer(Consumer<HttpVolume.HttpHelperCallBack> call) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new HttpVolume.HttpHelperCallBack() {
            @Override
            public void onSuccess(int code, Object object) {
                answer.set(object);
            }

            @Override
            public void onError(int code, String msg) {
                answer.set("error " + code + " " + msg);
            }
        });
        TestSupport.waitFor("an answer", () -> answer.get() != null);
        @SuppressWarnings("unchecked") T result = (T) answer.get();
        return result;
    }

    @Test
    public void eachServerCallReturnsTheServersAnswer() throws Exception {
        HttpVolume http = HttpVolume.getInstance();
        assertEquals("1.0.1", this.<NewAppInfoCache>answer(http::getNewAPPInfoByServer).getVersion());
        assertEquals("V2.05.24010100", this.<NewAppInfoCache>answer(c -> http.getFreshNewFirmwareInfoByServer(c, "2450")).getVersion());
        // For the "2410B" type, the firmware id the server lists is expected to be "401".
        NewAppInfoCache firmware2410B = answer(c -> http.getFirmwareInfoByServer(c, "2410B"));
        assertEquals("401", firmware2410B.getId());
        assertEquals("V2.04.23101914", this.<NewAppInfoCache>answer(c -> http.getFirmwareInfoByServer(c, "2450")).getVersion());
        List<GetFirmwareInfoBean.ResultBean> firmware2410 = answer(c -> http.getFirmwareListInfoByServer(c, "2410"));
        assertEquals("V1.07.22091615", firmware2410.get(0).getVersion());
        assertEquals("How to connect a radar", this.<HelperInfoBean>answer(http::getHelperInfo).getResult().get(0).getTitle());

        DemoApplication.getInstance().nowSelectDevice.setDevName("HLK-LD2410_C3D4");
        DeviceState state = DataAnalysisHelper.getInstance(list).getDeviceStateByMAC(TestSupport.MAC_2410);
        state.setSportDoorSPLList(new ArrayList<>(List.of(50, 40)));
        // The upload's JSON must carry the MAC and the door list joined by commas.
        http.uploadModuleInfo(state);
        TestSupport.waitFor("the upload", () -> !server.uploads.isEmpty());
        assertTrue(server.uploads.get(0).contains("\"mac\":\"" + TestSupport.MAC_2410 + "\""));
        assertTrue(server.uploads.get(0).contains("\"detectMotion\":\"50,40\""));

        // With no server, each call must report error code -1.
        server.close();
        assertTrue(this.<String>answer(c -> http.getFirmwareListInfoByServer(c, "2410")).startsWith("error -1"));
        assertTrue(this.<String>answer(http::getHelperInfo).startsWith("error -1"));
    }

    @Test
    public void aNineteenByteDownloadIsRejected() throws Exception {
        File data = Files.createTempDirectory("vendor-data").toFile();
        // The server reads firmware from firmware/<type>/<id>_<version>.bin, so this file is id 7,
        // version V9.
        new File(data, "firmware/9").mkdirs();
        Files.write(new File(data, "firmware/9/7_V9.bin").toPath(), "nineteen bytes long".getBytes());
        server.close();
        server = TestSupport.startServer(data);
        List<String> events = new ArrayList<>();
        // The declared size matches the file's 19 bytes. The asserts expect full progress, then an
        // error, and no cached file.
        HttpVolume.getInstance().onDownloadFirmware(false, "V9", 19, "7", new HttpVolume.HttpDownloadCallBack() {
            @Override
            public void onSuccess(int code, Object object) {
                events.add("success");
            }

            @Override
            public void onProgress(int iPro) {
                events.add("progress " + iPro);
            }

            @Override
            public void onError(int code, String msg) {
                events.add("error");
            }
        });
        TestSupport.waitFor("the download", () -> events.contains("error"));
        assertEquals(List.of("progress 100", "error"), events);
        assertFalse(new File(DemoApplication.getAppCacheDirPath(), "V9").exists());
    }
}
