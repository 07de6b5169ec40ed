/*
 * Response wrapping a single integer index in its data field.
 */
package com.android.ignite.entity;

public class CmtQueryIndexResponseEntity extends BaseResponseEntity {

	public static class QueryIndexEntity {
		public int index;
	}

	public QueryIndexEntity data;
}
