/*
 * One sent-coupon record that converts to and from JSON using the same seven keys. toString output
 * can therefore be parsed back by the JSONObject constructor.
 */
package com.android.ignite.appoint.bo;

import org.json.JSONObject;

public class CouponSent {

	private double amount;
	private int id;
	private String sharelink;
	private String created_time;
	private int remains;
	private String updated_time;
	private String valid_to;
	
	public CouponSent(){}
	/**
	 * Missing keys do not throw: optDouble gives NaN for amount, optInt gives 0, and optString
	 * gives an empty string.
	 */
	public CouponSent(JSONObject obj){
		setAmount(obj.optDouble("amount"));
		setId(obj.optInt("id"));
		setSharelink(obj.optString("sharelink"));
		setCreated_time(obj.optString("created_time"));
		// remains decides the row type in the list adapter; 0 or less disables the row.
		setRemains(obj.optInt("remains"));
		setUpdated_time(obj.optString("updated_time"));
		setValid_to(obj.optString("valid_to"));
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSharelink() {
		return sharelink;
	}
	public void setSharelink(String sharelink) {
		this.sharelink = sharelink;
	}
	public String getCreated_time() {
		return created_time;
	}
	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
	public int getRemains() {
		return remains;
	}
	public void setRemains(int remains) {
		this.remains = remains;
	}
	public String getUpdated_time() {
		return updated_time;
	}
	public void setUpdated_time(String updated_time) {
		this.updated_time = updated_time;
	}
	public String getValid_to() {
		return valid_to;
	}
	public void setValid_to(String valid_to) {
		this.valid_to = valid_to;
	}
	@Override
	public String toString() {
		JSONObject obj=new JSONObject();
		try {
			obj.put("amount", getAmount());
			obj.put("id", getId());
			obj.put("sharelink", getSharelink());
			obj.put("created_time", getCreated_time());
			obj.put("remains", getRemains());
			obj.put("updated_time", getUpdated_time());
			obj.put("valid_to", getValid_to());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	
	
}
