/*
 * Resolves string resources by name and falls back to the name itself. setText shows the resource
 * text when one exists and the key otherwise. getString does the same through the application
 * context, and a null or empty key yields the data_error string.
 */
package com.android.ignite.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;

/**
 * TextView 相关处理函数
 */
public class TextViewUtil {
	/**
	 * 按资源名设置文本，找不到资源时直接显示该字符串
	 */
	public static void setText(TextView textView, String key) {
        try {
            String packageName=textView.getContext().getPackageName();
            // getIdentifier returns 0 for an unknown name, and that case is thrown so the catch
            // shows the raw key.
            int resId = textView.getResources().getIdentifier( key, "string",packageName);
             if(resId==0)
                throw new Exception("not fond resource:" + key);
             textView.setText(resId);
        } catch (Exception e) {
        	textView.setText(key);
        }
	}
	
	/**
	 * 字符串转化为资源Id
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static int string2Resource(Context context, String key) throws Exception {
		int r = context.getResources().getIdentifier(key, "string", context.getPackageName());
		if (r == 0)
			throw new Exception("not fond resource:" + key);
		return r;
	}
	
	/**
	 * 获取字符串
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getString(Context context, String key) {
		String s;
		try {
			// The context passed in is replaced by the application instance, so the lookup never
			// uses the caller's context.
			context = IgniteApplication.getInstance();
			int r = string2Resource(context, key);
			if ( r == 0) {
				s = key;
			} else {
				s = context.getResources().getString(r);
			}
		} catch (Exception e) {
			// A null or empty key makes the lookup fail, and the data_error text is returned
			// instead of a blank.
			if (TextUtils.isEmpty(key)) {
				key = context.getResources().getString(R.string.data_error);
			}
			s = key;
		}
		return s;
	}
}
