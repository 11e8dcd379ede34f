/*
 * Shared base for the app's screens. onCreate records the screen as the static instance and sets
 * up a loading dialog and a non-cancelable disconnect dialog that restarts the device list.
 * showToast and a preferences helper are available to every subclass.
 */
package com.elvitix.hlkradartool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.view.LoadingDialog;

public class BaseActivity extends Activity {
    private static BaseActivity instance;

    public Context mContext;
    public LoadingDialog loadingDialog;
    /** Says that the device is disconnected; its button returns to the device list. */
    public AlertDialog disconnectStatusHint;
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /** The newest screen. */
    public static BaseActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each screen overwrites this in onCreate, so it names the most recently created one.
        instance = this;
        mContext = this;
        loadingDialog = new LoadingDialog(this);
        // The intent flags clear the task, leaving a new device list as the only screen.
        disconnectStatusHint = new AlertDialog.Builder(this)
                .setMessage(R.string.device_disconnected)
                .setCancelable(false)
                .setPositiveButton(R.string.back_to_device_list, (dialog, which) -> startActivity(
                        new Intent(this, BLEListActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)))
                .create();
    }

    /** Callable from any thread. */
    public void showToast(String text) {
        // mHandler runs on the main looper, so the toast is always built and shown on the main
        // thread.
        mHandler.post(() -> Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show());
    }

    public void saveValueBySharedPreferences(String key, String value) {
        // Same preferences file name that Template.load reads; apply writes in the background.
        getSharedPreferences("hlkradartool", MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
