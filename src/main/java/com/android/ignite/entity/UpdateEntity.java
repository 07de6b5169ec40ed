/*
 * Models the version check response as code, msg and a version record. It declares its own code
 * and msg instead of extending BaseResponseEntity.
 */
package com.android.ignite.entity;

import java.io.Serializable;

/**
 * 版本更新实体类
 */
public class UpdateEntity {
	public int code;
	public String msg;
	public VersionEntity data;

	public static class VersionEntity implements Serializable {

		/**
		 * A fixed serial id keeps serialized VersionEntity objects readable as long as the field
		 * set stays compatible.
		 */
		private static final long serialVersionUID = 1L;
		public int version_number;
		public String version_name;
		public String update_intro;
		public String update_time;
		public String download_url;
		public boolean force_update;
	}
}
