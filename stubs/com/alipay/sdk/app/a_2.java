// Stand-in for the Alipay SDK as the app calls it under its obfuscated name: com.alipay.sdk.app.a_2
// is PayTask, and a(String) is pay(String). See PayTask: unpaid (cancelled) unless a test says so.
package com.alipay.sdk.app;

import android.app.Activity;

public class a_2 extends PayTask {

    public a_2(Activity activity) {
        super(activity);
    }

    public String a(String orderInfo) {
        return pay(orderInfo);
    }
}
