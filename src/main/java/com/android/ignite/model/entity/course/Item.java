/*
 * Setter-filled pair of a business area's key and its display name; both are null until set.
 */
package com.android.ignite.model.entity.course;

/**
 * One business area of a district in the course filter: its key and name.
 */
public class Item {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
