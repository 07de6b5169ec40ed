/*
 * Response carrying shops with coordinates; each shop can render itself as JSON for a map.
 */
package com.android.ignite.course.entity;

import com.android.ignite.entity.BaseResponseEntity;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShopMapListEntity extends BaseResponseEntity {
	public class ShopMapEntity {
		public int shop_id;
		public double lat, lng;
		public String shop_name, address;

		@Override
		public String toString() {
			JSONObject jo = new JSONObject();
			// Keys are renamed: shop_id becomes id, shop_name becomes title and address becomes
			// title_address. JSONObject rejects a NaN or infinite coordinate; the error is printed
			// and any later keys are left out.
			try {
				jo.put("lat", lat);
				jo.put("lng", lng);
				jo.put("id", shop_id);
				jo.put("title", shop_name);
				jo.put("title_address", address);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jo.toString();
		}

	}

	public ArrayList<ShopMapEntity> data;
}
