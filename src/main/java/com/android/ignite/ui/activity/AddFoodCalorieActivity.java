/*
 * Supplies the food search for CommonAddCalorieActivity. getHotData loads the common foods for the
 * current type, and searchData queries foods by text. Each makes a signed GET whose JSON reply is
 * parsed into ResponseFoodCalorieEntity and passed to the base class's hotDataSucc or searchSucc.
 * Opening the screen also records an analytics event.
 */
package com.android.ignite.ui.activity;

import android.os.Bundle;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.model.entity.ResponseFoodCalorieEntity;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.CalorieLogic;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.android.ignite.utils.log.ErrorLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class AddFoodCalorieActivity extends CommonAddCalorieActivity {

	/**
	 * Set while a search request is in flight, so repeated calls send only one request.
	 */
	boolean isSearching = false;

	@Override
	protected void getHotData() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("type", CalorieLogic.getSearchCalorieType(type));
		SignedHttpClient.requestGetWithParamsDefault("search/common_food", params, new JsonResponseHandler() {

			@Override
			public void onFailure(int arg0) {
				cancelDialog();
				showToast(R.string.data_error);
			}

			@Override
			public void onSuccess(String content) {
				try {
					cancelDialog();
					ResponseFoodCalorieEntity response = JsonUtils.fromJson(content,
							ResponseFoodCalorieEntity.class);

					// A non-200 code, missing data or an empty list leaves the hot list untouched;
					// a parse error is only logged.
					if (response.code == 200 && response.data != null) {
						List<ResponseFoodCalorieEntity.CalorieEntity> foodEntities = response.data.foods;
						if (foodEntities != null && foodEntities.size() > 0) {
							hotDataSucc(foodEntities);
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		});

	}

	@Override
	protected void searchData(final String content) {
		if (!isSearching) {
			isSearching = true;
			showLoadingDialog();
			HashMap<String, Object> params = new HashMap<>();
			params.put("q", content);

			SignedHttpClient.requestGetWithParamsDefault("search/food", params, new JsonResponseHandler() {

				@Override
				public void onFailure(int arg0) {
					cancelDialog();
					showToast(R.string.data_error);
					isSearching = false;
				}

				@Override
				public void onSuccess(String json) {
					// Cleared before parsing, so even a reply that throws lets the next search go
					// out.
					isSearching = false;
					try {
						cancelDialog();
						ResponseFoodCalorieEntity response = JsonUtils.fromJson(json,
								ResponseFoodCalorieEntity.class);
						// A non-empty list goes to searchSucc, and an empty or missing list shows
						// a not-found toast. Otherwise, a non-200 code or missing data shows the
						// server's message.
						if (response.code == 200 && response.data != null) {
							List<ResponseFoodCalorieEntity.CalorieEntity> foodEntities = response.data.foods;
							if (foodEntities != null) {
								if (foodEntities.size() > 0)
								searchSucc(content, foodEntities);
							else {
									showToast("抱歉 未找到相关结果");
								}
							} else {
								showToast("抱歉 未找到相关结果");
							}
						} else {
							showToast(response.msg);
						}
					} catch (Exception e) {
						ErrorLogger.log(e);
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_calorie_add");
	}
}
