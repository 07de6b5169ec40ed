/*
 * Response for a list of favourite shops, each with id, address and name, plus a has_next int flag
 * and a request id.
 */
package com.android.ignite.entity;

import java.util.ArrayList;

public class FavShopEntity extends BaseResponseEntity {

	public static class FavShopDetail {
		public String id;
		public String address;
		public String shop_name;
	}

	public static class FavShopData {
		public ArrayList<FavShopDetail> data;
		public int has_next;
	}

	public FavShopData data;
	public String req_id;

}
