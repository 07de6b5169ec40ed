package com.android.ignite.sina.weibo.sdk.openapi.models;

/**
 * 定位地址隐私数据。
 *
 */

public class Privacy {
}
