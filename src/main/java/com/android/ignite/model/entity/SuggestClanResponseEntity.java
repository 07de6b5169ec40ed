/*
 * Response listing suggested clans, each reusing ClanResponseEntity.ClanEntity with its own intro
 * and isCare flag.
 */
package com.android.ignite.model.entity;

import java.util.ArrayList;

public class SuggestClanResponseEntity extends BaseResponseEntity {
	public ArrayList<DataEntity> data;
	
	public static class DataEntity {
		public int clan_id;
		public ClanResponseEntity.ClanEntity clan;
		public String intro;
		public boolean isCare;
	}
}
