/*
 * Shop-search response in which each entry pairs a shop_id string with a ShopEntity holding name,
 * address, coordinates, distance and image keys.
 */
package com.android.ignite.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopQueryResponseEntity extends BaseResponseEntity {
    public ArrayList<ShopQueryEntity> data;

    public static class ShopQueryEntity {
        public String shop_id;
        public ShopEntity shop;
    }

    /**
     * Post content and tag content also reuse this class, so changing its fields changes those
     * payloads too.
     */
    public static class ShopEntity implements Serializable {
        public String id;
        public String shop_name;
        public String address;
        public String lng;
        public String lat;
        public String distance;

        public ArrayList<String> images;
    }
}
