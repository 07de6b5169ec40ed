/*
 * Base callback for uploads: subclasses must handle success, while beforeUpload does nothing and
 * fail shows a short data-error toast unless it is overridden.
 */
package com.android.ignite.callback;

import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;

/**
 * 上传回调
 * 
 */
public abstract class UploadCallback {

	/**
	 * 上传前的动作，比如弹出对话框
	 */
	public void beforeUpload() {
	};

	/**
	 * 上传成功
	 */
	public abstract void success(String result);

	/**
	 * 上传失败，默认提示数据错误
	 */
	public void fail() {
		Toast.makeText(IgniteApplication.getInstance(),
				R.string.data_error, Toast.LENGTH_SHORT).show();

	}

	public Object obj = null;

}
