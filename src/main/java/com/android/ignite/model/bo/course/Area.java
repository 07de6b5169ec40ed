/*
 * Setter-filled record of one filter district. id and type can be written but not read back here.
 * areas is kept by reference as the JSONArray given, so later changes to that array show through
 * getAreas.
 */
package com.android.ignite.model.bo.course;

import org.json.JSONArray;

/**
 * A district of a city (id = its key) with its business areas as the server sent them, or a
 * local entry such as "hot areas" or "nearby" (type 200).
 */
public class Area {

    private String id;
    private String name;
    private int type;
    private JSONArray areas;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JSONArray getAreas() {
        return areas;
    }

    public void setAreas(JSONArray areas) {
        this.areas = areas;
    }
}
