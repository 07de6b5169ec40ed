// Stand-in for Umeng analytics (com.umeng.analytics), which cannot be had: nothing is sent, so
// there is nothing to encrypt; the call does nothing.
package com.umeng.analytics;

public class AnalyticsConfig {
    private AnalyticsConfig() {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
