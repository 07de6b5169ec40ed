/*
 * Holds shop search hits, each a shop id plus a Serializable shop record whose coordinates and
 * distance are all strings.
 */
package com.android.ignite.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopQueryResponseEntity extends BaseResponseEntity {
    public ArrayList<ShopQueryEntity> data;

    public static class ShopQueryEntity {
        public String shop_id;

        public ShopEntity shop;
    }

    /**
     * Serializable, so a whole record can be passed on; its image list is an ArrayList, which is
     * itself serializable.
     */
    public static class ShopEntity implements Serializable{
        public String id, lng, lat, distance, shop_name, address;

        public ArrayList<String> images;

    }
}
