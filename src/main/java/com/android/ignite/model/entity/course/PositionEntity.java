/*
 * Serializable holder for a numeric code and a message string.
 */
package com.android.ignite.model.entity.course;

import java.io.Serializable;

public class PositionEntity implements Serializable {

    public int code;
    public String msg;
}
