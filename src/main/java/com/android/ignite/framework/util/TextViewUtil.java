/*
 * Turns a string-resource name into display text by looking up a "string" resource of that name in
 * the app package. When no such resource exists, the given value itself is shown or returned.
 * getString also falls back to the data_error text when the value is empty.
 */
package com.android.ignite.framework.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;

public class TextViewUtil {

    public static void setText(TextView view, String value) {
        try {
            // getIdentifier returns 0 when nothing matches, and the thrown exception sends control
            // to the catch; for example "hello" with no such resource shows "hello".
            int resId = view.getResources().getIdentifier(value, "string", view.getContext().getPackageName());
            if (resId == 0) {
                throw new Exception("not fond resource:" + value);
            }
            view.setText(resId);
        } catch (Exception e) {
            view.setText(value);
        }
    }

    public static int string2Resource(Context ctx, String value) throws Exception {
        int resId;
        resId = ctx.getResources().getIdentifier(value, "string", ctx.getPackageName());
        if (resId == 0) {
            throw new Exception("not fond resource:" + value);
        }
        return resId;
    }

    public static String getString(Context ctx, String value) {
        String ret = null;
        try {
            // The passed context is replaced by the application instance, so the lookup uses the
            // application's resources whatever the caller passed.
            ctx = IgniteApplication.getInstance();
            int resId = string2Resource(ctx, value);
            ret = (0 == resId ? value : ctx.getResources().getString(resId));
        } catch (Exception e) {
            // Reached when no resource matches; a null or empty value yields the data_error string
            // instead.
            ret =
                    !TextUtils.isEmpty(value) ? value : ctx.getResources().getString(R.string.data_error);
        }
        return ret;
    }

}
