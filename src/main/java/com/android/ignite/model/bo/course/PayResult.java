/*
 * Splits the raw string on semicolons and takes resultStatus and result from the parts that start
 * with those keys. Other parts such as memo are ignored, and both fields stay null for empty
 * input.
 */
package com.android.ignite.model.bo.course;

import android.text.TextUtils;

/**
 * The Alipay result string "resultStatus={9000};memo={...};result={...}" split into its parts.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult))
            return;
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            }
        }
    }

    /**
     * The text between "key={" and the last "}".
     */
    private String getValue(String part, String key) {
        String prefix = key + "={";
        int end = part.lastIndexOf("}");
        // "result={}" gives an empty string (prefix length 8, last brace at 8), while a part
        // without "={" or a closing brace gives null.
        if (!part.startsWith(prefix) || end < prefix.length())
            return null;
        return part.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
