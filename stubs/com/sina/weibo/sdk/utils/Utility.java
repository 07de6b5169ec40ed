// Stand-in for the Weibo SDK v3 (com.sina.weibo.sdk), which cannot be had: its helper for unique ids.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {
    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
