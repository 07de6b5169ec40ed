/*
 * Wraps one appointment's JSON object by reference, without reading any key.
 */
package com.android.ignite.model.bo.appoint;

import org.json.JSONObject;

/**
 * One appointment of the appointment list, kept as the server sent it; no caller reads its
 * fields yet.
 */
public class Appoint {

    private JSONObject json;

    public Appoint(JSONObject json) {
        this.json = json;
    }
}
