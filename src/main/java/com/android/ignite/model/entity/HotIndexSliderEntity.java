/*
 * Response holding a list of slider items, each with image, text, type, data and an int
 * login_status.
 */
package com.android.ignite.model.entity;

import java.io.Serializable;
import java.util.List;

public class HotIndexSliderEntity extends BaseResponseEntity {
    public String req_id;
    public HotSliderEntity data;

    public static class HotSliderEntity {
        public List<IndexImageSliderEntity> index_image_slider;

        /**
         * Serializable, so one slider item can be passed on its own.
         */
        public static class IndexImageSliderEntity implements
                Serializable {
            public String image;
            public int login_status;
            public String type;
            public String data;
            public String text;
        }
    }
}
