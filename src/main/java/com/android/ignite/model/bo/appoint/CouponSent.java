/*
 * Holds one sent red packet: amount, id, remaining count, share link and timestamps. It is filled
 * from a JSON object by the constructor or through the setters, and toString writes the same seven
 * keys back out as a JSON string.
 */
package com.android.ignite.model.bo.appoint;

import org.json.JSONObject;

/**
 * 红包
 */
public class CouponSent {
	private double amount;
	private String created_time;
	private int id;
	private int remains;
	private String sharelink;
	private String updated_time;
	private String valid_to;
	public CouponSent() {
		super();
	}
	/**
	 * Missing keys do not throw: amount becomes NaN, id and remains become 0, and the strings take
	 * the library's default.
	 */
	public CouponSent(JSONObject job){
		this.setAmount(job.optDouble("amount"));
		this.setId(job.optInt("id"));
		this.setSharelink(job.optString("sharelink"));
		this.setCreated_time(job.optString("created_time"));
		this.setRemains(job.optInt("remains"));
		this.setUpdated_time(job.optString("updated_time"));
		this.setValid_to(job.optString("valid_to"));
		
	}
	public double getAmount() {
		return amount;
	}
	public String getCreated_time() {
		return created_time;
	}
	public int getId() {
		return id;
	}
	public int getRemains() {
		return remains;
	}
	public String getSharelink() {
		return sharelink;
	}
	public String getUpdated_time() {
		return updated_time;
	}
	public String getValid_to() {
		return valid_to;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setRemains(int remains) {
		this.remains = remains;
	}
	public void setSharelink(String sharelink) {
		this.sharelink = sharelink;
	}
	public void setUpdated_time(String updated_time) {
		this.updated_time = updated_time;
	}
	public void setValid_to(String valid_to) {
		this.valid_to = valid_to;
	}
	
	/**
	 * Keys are written in the same order as they are parsed. A NaN amount, as from a missing key,
	 * makes the first put throw. The catch only logs it, so the result is {} with no fields.
	 */
	@Override
	public String toString(){
		JSONObject job = new JSONObject();
		try {
			job.put("amount", this.getAmount());
			job.put("id", this.getId());
			job.put("sharelink", this.getSharelink());
			job.put("created_time", this.getCreated_time());
			job.put("remains", this.getRemains());
			job.put("updated_time", this.getUpdated_time());
			job.put("valid_to", this.getValid_to());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return job.toString();
	}
}
