/*
 * App-update response that does not extend BaseResponseEntity, so it declares its own code and msg
 * fields. Its Serializable VersionEntity carries the version number and name, a download link,
 * update notes, a time and a force_update flag.
 */
package com.android.ignite.model.entity;

import java.io.Serializable;

public class UpdateEntity {
	public int code;
	public String msg;
	public VersionEntity data;
	public static class VersionEntity implements Serializable {
		/**
		 * A fixed serialVersionUID keeps stored objects readable after compatible field changes;
		 * without it, Java derives the id from the class shape.
		 */
		private static final long serialVersionUID = 1L;
		public int version_number;
		public String version_name;
		public String download_url;
		public String update_intro;
		public String update_time;
		public boolean force_update;
	}
}
