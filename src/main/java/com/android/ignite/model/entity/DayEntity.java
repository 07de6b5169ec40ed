/*
 * A pair of strings, name and value.
 */
package com.android.ignite.model.entity;

/**
 * 字符串实体，定义对象无需记录其他属性值
 */
public class DayEntity {
    public String name;
    public String value;

    /**
     * Returns value, not name, so anything rendered through toString shows value.
     */
    @Override
    public String toString() {
        return value;
    }
}
