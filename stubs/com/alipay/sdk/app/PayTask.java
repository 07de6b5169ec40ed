// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which cannot be had. No payment is
// made: pay() answers at once with the result string of a payment the user cancelled
// (resultStatus={6001}); only a test may make it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /**
     * For tests only (nothing in the app sets it): the resultStatus every pay() answers with.
     * "6001" = cancelled by the user (unpaid); a test may set "9000" (paid) or "8000" (pending).
     */
    public static String testResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Answers in Alipay's result format: resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo) {
        // No Alipay screen is shown and the activity and order are unused for any payment; the
        // SDK's pay() blocks until the user finishes paying.
        String status = testResultStatus;
        if ("9000".equals(status)) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        if ("6001".equals(status)) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
