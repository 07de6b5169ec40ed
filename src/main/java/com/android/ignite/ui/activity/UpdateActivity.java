/*
 * Shows a dialog-style screen for an app update described by a version entity from the launching
 * intent, and lets the user cancel, skip that version, or download it. The download runs on a
 * worker thread that streams the package to external storage and posts progress messages to a
 * handler, which updates the title and progress bar. When the copy finishes it opens the system
 * package installer. A shared isRunning flag, cleared by cancel, skip or onDestroy, stops the copy
 * loop and suppresses the install step.
 */
package com.android.ignite.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.UpdateEntity;
import com.android.ignite.utils.SafeHandler;
import com.loopj.android.http.HttpGet;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 软件更新
 */
public class UpdateActivity extends Activity implements View.OnClickListener {
    private TextView titleTv = null;
    private TextView contentTv = null;
    private TextView cancelBtn = null;
    private TextView sureBtn = null;
    private TextView neverButton;
    private ProgressBar prog;

    /**
     * Message codes for the handler. It acts only on downPercent, downEnd and downFail, so
     * downBegin and setupBegin pass through without effect.
     */
    public final int downBegin = 550;
    public final int downEnd = 551;
    public final int downPercent = 552;
    public final int setupBegin = 553;
    public final int downFail = 554;

    /**
     * Written by the button handlers and onDestroy, and read by UpdateThread after each chunk it
     * reads.
     */
    private boolean isRunning = true;
    private UpdateEntity.VersionEntity versionEntity;

    /**
     * UpdateThread sends all its progress through this handler, and onDestroy empties its queue.
     */
    final Handler handler = new UpdateHandler(this);

    static class UpdateHandler extends SafeHandler<UpdateActivity> {
        String updatingString = "正在下载更新包";

        public UpdateHandler(UpdateActivity context) {
            super(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() can return null, and then the message is dropped without touching any view.
            UpdateActivity activity = outer.get();
            if (activity == null) {
                return;
            }
            if (msg.what == activity.downPercent) {
                // arg1 is the bytes written so far and arg2 the content length. Float division
                // avoids truncating to zero before scaling, so 512 of 2048 bytes gives 100 * 512.0
                // / 2048 = 25.
                int percent = (int) (100 * ((float) msg.arg1) / msg.arg2);
                activity.titleTv.setText(updatingString + "    " + percent + " % ");
                activity.prog.setProgress(percent);
            } else if (msg.what == activity.downEnd) {
                activity.titleTv.setText(updatingString + "    100%");
                activity.prog.setProgress(100);
            } else if (msg.what == activity.downFail) {
                activity.titleTv.setText("更新包下载失败");
                // Shows the upgrade button again so the user can tap it to start a fresh download
                // thread.
                activity.sureBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void findViews() {
        titleTv = (TextView) findViewById(R.id.title);
        contentTv = (TextView) findViewById(R.id.content);
        cancelBtn = (TextView) findViewById(R.id.cancelButton);
        sureBtn = (TextView) findViewById(R.id.sureButton);
        prog = (ProgressBar) findViewById(R.id.updateProgress);
        neverButton = (TextView) findViewById(R.id.neverButton);
    }

    protected void initDatas() {
        titleTv.setText("发现新版本" + versionEntity.version_name);
        contentTv.setText(versionEntity.update_intro);
    }

    /**
     * Left empty so back does nothing, and the screen can only be left through its buttons.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                isRunning = false;
                setResult(RESULT_CANCELED);
                this.finish();
                break;
            case R.id.neverButton:
                // Saves this version_number under ignored_version in the "update" preferences;
                // commit writes it before returning.
                getSharedPreferences("update", Context.MODE_PRIVATE).
                        edit().putInt("ignored_version", versionEntity.version_number).commit();
                isRunning = false;
                setResult(RESULT_CANCELED);
                this.finish();
                break;
            case R.id.sureButton:            //升级
                titleTv.setText("正在下载更新包" + "    " + "0%");
                // A forced update hides every button so the user cannot leave mid-download.
                // Otherwise cancel stays visible, and it aborts the copy through isRunning.
                if (versionEntity != null && versionEntity.force_update) {
                    sureBtn.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.GONE);
                    neverButton.setVisibility(View.GONE);
                } else {
                    sureBtn.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.VISIBLE);
                    neverButton.setVisibility(View.GONE);
                }
                // The file name is fixed, so each download overwrites the previous package in the
                // same place.
                UpdateThread updateThread = new UpdateThread(versionEntity.download_url, "ran.apk");
                updateThread.start();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before initDatas, which reads version_name and update_intro from this entity.
        versionEntity = (UpdateEntity.VersionEntity) getIntent().getSerializableExtra("versionEntity");
        setLayout();
        findViews();
        setEvents();
        initDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Drops queued progress messages so none reach the views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent; versionEntity keeps the value read in onCreate.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("更新页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("更新页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void setEvents() {
        cancelBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        neverButton.setOnClickListener(this);
    }

    protected void setLayout() {
        this.setContentView(R.layout.layout_update);
    }

    private class UpdateThread extends Thread {

        private String apkUrl;
        private String apkName;

        public UpdateThread(String apkUrl, String apkName) {
            this.apkUrl = apkUrl;
            this.apkName = apkName;
        }

        public void run() {
            handler.sendEmptyMessage(downBegin);
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(apkUrl);
            try {
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                // getContentLength returns a long, which is narrowed here to serve as the divisor
                // for the progress percentage.
                int length = (int) entity.getContentLength();
                InputStream is = entity.getContent();
                if (is != null) {
                    File file = new File(Environment.getExternalStorageDirectory(), apkName);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        // The read happens before isRunning is checked, so after a cancel one more
                        // chunk may be read and then discarded. The loop ends at end of stream or
                        // when the flag is cleared.
                        while ((ch = is.read(buf)) != -1 && isRunning) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            Message msg = Message.obtain();
                            msg.what = downPercent;
                            msg.arg1 = count;
                            msg.arg2 = length;
                            handler.sendMessage(msg);
                        }
                        // Runs only when the copy was not cancelled. A cancelled download leaves a
                        // partial file, which the finally block closes.
                        if (isRunning) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            // already closed, so the finally block leaves it alone
                            fileOutputStream = null;
                            handler.sendEmptyMessage(downEnd);
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            // The file URI hands the installer the package path on external
                            // storage, with the MIME type that marks it as an installable package.
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            startActivity(intent);
                            handler.sendEmptyMessage(setupBegin);
                        }
                    } finally {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                // Each failure path reports downFail, which re-shows the upgrade button so the
                // download can be retried.
                e.printStackTrace();
                handler.sendEmptyMessage(downFail);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(downFail);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(downFail);
            }
        }
    }
}
