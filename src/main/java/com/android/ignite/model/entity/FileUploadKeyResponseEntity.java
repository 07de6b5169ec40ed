/*
 * Response carrying a file_key and a token string for an upload.
 */
package com.android.ignite.model.entity;

public class FileUploadKeyResponseEntity extends BaseResponseEntity {
    public KeyEntity data;

    public static class KeyEntity {
        public String file_key;
        public String token;
    }
}
