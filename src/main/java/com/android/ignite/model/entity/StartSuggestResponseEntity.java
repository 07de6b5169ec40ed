/*
 * Startup-suggestion response: a list of images with text, a type string naming the target kind, a
 * data string carrying that target's id, and a login_status int.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class StartSuggestResponseEntity extends BaseResponseEntity {
    public DataEntity data;

    public static class DataEntity {
        public ArrayList<SuggestEntity> startup_imgs;
    }

    public static class SuggestEntity {
        public String image;
        public String text;
        public String type;//brower/shop/clan
        public String data; //shop_id/clan_id/
        public int login_status;
    }
}
