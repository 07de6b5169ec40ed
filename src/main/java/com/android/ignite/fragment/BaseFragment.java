package com.android.ignite.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.framework.widget.dialog.CustomProgressDialog;
import com.google.gson.Gson;

public abstract class BaseFragment extends Fragment implements
		View.OnClickListener {
	public View currentView;
	public MyAsyncHttpClient client;
	public Gson gson;
	protected Activity mActivity;

	public Activity baseAct;
	public CustomProgressDialog dialog = null;

	public BaseFragment() {
		super();
	}

	protected <T extends View> T findView(int res) {
		return (T) currentView.findViewById(res);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = super.getActivity();
		baseAct = activity;
		client = new MyAsyncHttpClient();
		gson = new Gson();
		dialog = new CustomProgressDialog(baseAct);
	}

	public void showToast(String str) {
		if (baseAct != null) {
			Toast.makeText(baseAct, str, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToast(int str) {
		showToast(getStr(str));
	}

	public void showProgressDialog(String content) {
		// 加载数据
		dialog.setMessage(content);
		dialog.show();
	}

	public void showLoadingDialog() {
		// 加载数据
		dialog.setMessage(getStr(R.string.loading_data));
		dialog.show();
	}

	public void cancelDialog() {
		if (mActivity != null && dialog != null) {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		}
	}

	public String getStr(int res) {
		return mActivity == null ? "" : mActivity.getResources().getString(res);
	}

	public int getColor(int color) {
		return mActivity == null ? -1 : mActivity.getResources().getColor(
				color);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		cancelDialog();
	}

}
