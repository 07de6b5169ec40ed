package com.android.ignite.sina.weibo.sdk.openapi.models;

/**
 * 文本内容隐私数据。
 *
 */
public class Remind {
}
