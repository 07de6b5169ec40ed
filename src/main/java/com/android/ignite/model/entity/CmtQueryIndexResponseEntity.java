/*
 * Response carrying a single int index inside QueryIndexEntity, which is 0 until assigned.
 */
package com.android.ignite.model.entity;

public class CmtQueryIndexResponseEntity extends BaseResponseEntity {
    public QueryIndexEntity data;

    public static class QueryIndexEntity {
        public int index = 0;
    }
}
