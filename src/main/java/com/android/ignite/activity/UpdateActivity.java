/*
 * Shows an available app update and lets the user ignore that version, cancel, or download and
 * install it. Tapping the confirm button starts a worker thread that streams the package to
 * external storage and posts progress, end and failure messages to a handler that updates the
 * title and progress bar on the UI thread. The worker and the screen share the isRunning flag:
 * cancel, ignore and onDestroy clear it, and the download loop stops at its next chunk. Once the
 * download finishes, the package's signing certificates are compared with the installed app's
 * before the system installer is opened.
 */
package com.android.ignite.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import com.android.ignite.entity.UpdateEntity;
import com.android.ignite.util.SafeHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Expects a serialized VersionEntity under the "versionEntity" extra; onCreate, initDatas and the
 * click handlers dereference it.
 */
public class UpdateActivity extends Activity implements View.OnClickListener {

	private TextView titleTv = null;
	private TextView contentTv = null;
	private TextView cancelBtn = null;
	private TextView sureBtn = null;
	private ProgressBar prog;
	private UpdateEntity.VersionEntity versionEntity;
	private TextView neverButton;

	// 下载开始
	public final int downBegin = 550;
	public final int downEnd = 551;
	// 更新进度值
	public final int downPercent = 552;
	// 开始安装
	public final int setupBegin = 553;
	// 下载或校验失败
	public final int downFail = 554;
	private boolean isRunning = true;

	/**
	 * Left empty so the back key cannot close the screen; the buttons are the only way out.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Only downPercent, downEnd and downFail change the UI; downBegin and setupBegin reach this
	 * handler and are ignored.
	 */
	static class UpdateHandler extends SafeHandler<UpdateActivity> {
		String updatingString = "正在下载更新包";

		public UpdateHandler(UpdateActivity outer) {
			super(outer);
		}

		@Override
		public void handleMessage(Message msg) {
			// If get() returns null the message is dropped, so nothing here touches a destroyed
			// screen.
			UpdateActivity act = outer.get();
			if (act != null) {
				if (msg.what == act.downPercent) {
					// The float multiplication comes before the division, so the fraction is not
					// truncated to 0 by integer division: 512000 of 1024000 bytes gives 100.0 *
					// 512000 / 1024000 = 50.
					int percent = (int) (100.0F * msg.arg1 / msg.arg2);
					act.titleTv.setText(updatingString + "    " + percent + " % ");
					act.prog.setProgress(percent);
				} else if (msg.what == act.downEnd) {
					act.titleTv.setText(updatingString + "    100%");
					act.prog.setProgress(100);
				} else if (msg.what == act.downFail) {
					// Showing the confirm button again lets the user retry, and a retry starts a
					// new UpdateThread.
					act.titleTv.setText("更新包下载失败");
					act.sureBtn.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	final Handler handler = new UpdateHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		versionEntity = (UpdateEntity.VersionEntity) getIntent().getSerializableExtra("versionEntity");
		setLayout();
		findViews();
		setEvents();
		initDatas();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.neverButton:
		// 记录忽略的版本
			final SharedPreferences preferences = getSharedPreferences("update", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			// Stores the number of the version to skip in the private "update" preferences; commit
			// writes it synchronously before the screen closes.
			editor.putInt("ignored_version", versionEntity.version_number);
			editor.commit();
			isRunning = false;
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.cancelButton:
			isRunning = false;
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.sureButton:
			titleTv.setText("正在下载更新包    0%");
			// A forced update also hides cancel, so once the download starts the screen cannot be
			// left until the installer opens.
			if (versionEntity != null && versionEntity.force_update) {
				sureBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				neverButton.setVisibility(View.GONE);
			} else {
				sureBtn.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.VISIBLE);
				neverButton.setVisibility(View.GONE);
			}

			// Each download writes to the same file name, so it replaces the previous package.
			new UpdateThread(versionEntity.download_url, "ran.apk").start();
			break;
		}
	}

	private class UpdateThread extends Thread {
		private String apkUrl;
		private String apkName;

		public UpdateThread(String apkUrl, String apkName) {
			this.apkUrl = apkUrl;
			this.apkName = apkName;
		}

		@SuppressWarnings("resource")
		@Override
		public void run() {
			// The handler does not act on downBegin.
			handler.sendEmptyMessage(downBegin);
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(apkUrl);
			HttpEntity entity;
			try {
				HttpResponse response = client.execute(get);
				entity = response.getEntity();
				// This is the total size used as the divisor for progress; it is narrowed to int.
				int length = (int) entity.getContentLength();// 总大小
				InputStream is = entity.getContent();

				if (is != null) {
					File file = new File(Environment.getExternalStorageDirectory(), apkName);
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;// 已经下载大小
						// The chunk is read before isRunning is checked, so after a cancel one
						// more chunk may be read but is not written.
						while (((ch = is.read(buf)) != -1) && isRunning) {
							fos.write(buf, 0, ch);
							count += ch;
							Message msg = Message.obtain();
							msg.what = downPercent;
							msg.arg1 = count;
							msg.arg2 = length;
							// One progress message is sent for every chunk of up to 1024 bytes.
							handler.sendMessage(msg);
						}
						if (isRunning) {
							// The stream is closed and set to null before verification, so the
							// package is complete on disk and the finally block does not close it
							// a second time.
							fos.flush();
							fos.close();
							fos = null;

							// downEnd goes out before the signature check, so the title can show
							// 100% and then change to the failure text.
							handler.sendEmptyMessage(downEnd);

							if (!hasSameSignature(file)) {
								file.delete();
								handler.sendEmptyMessage(downFail);
								return;
							}

							// 安装APK
							Intent intent = new Intent();
							// ACTION_VIEW with the package MIME type hands the file to the system
							// installer.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							startActivity(intent);

							// The handler does not act on setupBegin.
							handler.sendEmptyMessage(setupBegin);
						}

					} finally {
						// This close runs only when the loop was cancelled or an exception was
						// thrown before the explicit close.
						if (fos != null) {
							fos.close();
						}
					}
				}

			} catch (ClientProtocolException e) {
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

	/**
	 * Returns true only when the archive parses, has at least one signature, has this app's
	 * package name, and its signature set equals the installed set; sets make order and duplicates
	 * irrelevant, so archive {A,B} matches installed {B,A}.
	 */
	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * onCreate calls these four in order: findViews needs the content view set first, and
	 * setEvents and initDatas use the views it finds.
	 */
	protected void setLayout() {
		setContentView(R.layout.layout_update);
	}

	protected void findViews() {
		this.titleTv = (TextView) findViewById(R.id.title);
		this.contentTv = (TextView) findViewById(R.id.content);
		this.cancelBtn = (TextView) findViewById(R.id.cancelButton);
		this.sureBtn = (TextView) findViewById(R.id.sureButton);
		this.prog = (ProgressBar) findViewById(R.id.updateProgress);
		this.neverButton = (TextView) findViewById(R.id.neverButton);
	}

	protected void setEvents() {
		this.cancelBtn.setOnClickListener(this);
		this.sureBtn.setOnClickListener(this);
		this.neverButton.setOnClickListener(this);
	}

	protected void initDatas() {
		this.titleTv.setText("发现新版本" + this.versionEntity.version_name);
		this.contentTv.setText(this.versionEntity.update_intro);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking for the analytics SDK; each start here is paired with the end in onPause.
		MobclickAgent.onPageStart("更新页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("更新页");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return this one.
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
		// Clearing isRunning stops a running download loop, and removing all queued messages keeps
		// stale progress messages from reaching the handler.
		handler.removeCallbacksAndMessages(null);
	}
}
