/*
 * Carries a list of campus map points, each with coordinates, an id, a name and an address. Each
 * point can render itself as a JSON object string for a map view.
 */
package com.android.ignite.model.entity.course;

import com.android.ignite.model.entity.BaseResponseEntity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 校区地图列表实体
 * 
 */
public class ShopMapListEntity extends BaseResponseEntity {
    public ArrayList<ShopMapEntity> data;

    /**
     * ShopMapEntity is a non-static inner class, so each instance is tied to an enclosing
     * ShopMapListEntity.
     */
    public class ShopMapEntity {
        // 纬度
        public double lat;
        // 经度
        public double lng;
        // 校区ID
        public int shop_id;
        // 校区名称
        public String shop_name;
        // 校区地址
        public String address;

        @Override
        public String toString() {
            // The JSON keys differ from the field names: shop_id becomes id, shop_name becomes
            // title and address becomes title_address. If lat is NaN, the first put throws, and
            // the catch leaves "{}".
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("lat", lat);
                jsonObject.put("lng", lng);
                jsonObject.put("id", shop_id);
                jsonObject.put("title", shop_name);
                jsonObject.put("title_address", address);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }
}
