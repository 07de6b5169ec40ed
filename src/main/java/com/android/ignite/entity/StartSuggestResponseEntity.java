/*
 * Holds the startup image entries; each has an image, a text, a type string, a data string and a
 * login_status int.
 */
package com.android.ignite.entity;

import java.util.ArrayList;

public class StartSuggestResponseEntity extends BaseResponseEntity {

    public DataEntity data;

    public static class DataEntity {
        public ArrayList<SuggestEntity> startup_imgs;
    }

    public static class SuggestEntity {
        public String image;
        public String text;
        public String type;
        public String data;
        public int login_status;
    }
}
