/*
 * Holds the default headers shared by every Request it creates. get and post pass this Webb along,
 * so Request.send copies the headers as they stand when the request runs, not when it was created.
 */
package com.android.ignite.goebl.david;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small HTTP client over HttpURLConnection (the project's DavidWebb-style helper). A Webb holds
 * the headers sent with every request it starts; get/post start a {@link Request}.
 */
public class Webb {

    /**
     * Insertion-ordered; a later setDefaultHeader call with the same name replaces the earlier
     * value.
     */
    final Map<String, Object> defaultHeaders = new LinkedHashMap<String, Object>();

    public static Webb create() {
        return new Webb();
    }

    /**
     * Adds the given headers to those sent with every request of this Webb.
     */
    public void setDefaultHeader(Map<String, ?> headers) {
        if (headers != null) {
            defaultHeaders.putAll(headers);
        }
    }

    public Request get(String url) {
        return new Request(this, "GET", url);
    }

    public Request post(String url) {
        return new Request(this, "POST", url);
    }
}
