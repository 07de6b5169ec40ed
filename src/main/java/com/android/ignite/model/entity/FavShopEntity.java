/*
 * Paged response of FavShopDetail entries, each holding shop name, address and id strings, with an
 * int has_next.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class FavShopEntity extends BaseResponseEntity {

    public FavShopData data;
    public String req_id;

    public static class FavShopData {
        public int has_next;
        public ArrayList<FavShopDetail> data;
    }

    public static class FavShopDetail {
        public String shop_name;
        public String address;
        public String id;
    }
}
