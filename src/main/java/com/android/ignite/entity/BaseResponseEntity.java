/*
 * Base for the response entities, holding the numeric code and message that subclasses inherit.
 */
package com.android.ignite.entity;

public class BaseResponseEntity {

    public int code;

    public String msg;

}
