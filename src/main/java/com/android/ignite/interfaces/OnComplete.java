/*
 * Request callback: success receives the result string, fail shows a data-error toast by default,
 * and beforeUpload does nothing unless overridden.
 */
package com.android.ignite.interfaces;

import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;

public abstract class OnComplete {
	public abstract void success(String result);
	public Object obj = null;
	public void fail() {
		Toast toast = Toast.makeText(IgniteApplication.getInstance(), R.string.data_error, Toast.LENGTH_SHORT);
		toast.show();
	}
	public void beforeUpload(){
		
	}
}
