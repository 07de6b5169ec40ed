/*
 * Supplies the exercise search for CommonAddCalorieActivity, mirroring the food screen but using
 * the common_exercise and exercise endpoints. Replies parse into ResponseSportCalorieEntity. Its
 * exercises list holds the same CalorieEntity type as the food reply, so hotDataSucc and
 * searchSucc receive the same list type on both screens.
 */
package com.android.ignite.ui.activity;

import com.android.ignite.R;
import com.android.ignite.model.entity.ResponseFoodCalorieEntity;
import com.android.ignite.model.entity.ResponseSportCalorieEntity;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.CalorieLogic;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.android.ignite.utils.log.ErrorLogger;

import java.util.HashMap;
import java.util.List;

public class AddSportCalorieActivity extends CommonAddCalorieActivity {
	/**
	 * Guards searchData so that only one search request is in flight; both callbacks clear it.
	 */
	boolean isSearching = false;

	@Override
	protected void getHotData() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("type", CalorieLogic.getSearchCalorieType(type));
		SignedHttpClient.requestGetWithParamsDefault("search/common_exercise", params, new JsonResponseHandler() {

			@Override
			public void onFailure(int arg0) {
				cancelDialog();
				showToast(R.string.data_error);
			}

			@Override
			public void onSuccess(String content) {
				try {
					cancelDialog();
					ResponseSportCalorieEntity response = JsonUtils.fromJson(content,
							ResponseSportCalorieEntity.class);

					// Only a 200 reply with a non-empty exercise list updates the hot list; other
					// replies leave it as it was.
					if (response.code == 200 && response.data != null) {
						List<ResponseFoodCalorieEntity.CalorieEntity> foodEntities = response.data.exercises;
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

			SignedHttpClient.requestGetWithParamsDefault("search/exercise", params, new JsonResponseHandler() {

				@Override
				public void onFailure(int arg0) {
					cancelDialog();
					showToast(R.string.data_error);
					isSearching = false;
				}

				@Override
				public void onSuccess(String json) {
					// Cleared before parsing, so a reply that throws does not block later
					// searches.
					isSearching = false;
					try {
						cancelDialog();

						ResponseSportCalorieEntity response = JsonUtils.fromJson(json,
								ResponseSportCalorieEntity.class);

						// Non-empty results go to searchSucc, and an empty or null list shows a
						// not-found toast. A non-200 code or missing data shows the server's
						// message.
						if (response.code == 200 && response.data != null) {
							List<ResponseFoodCalorieEntity.CalorieEntity> foodEntities = response.data.exercises;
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
						e.printStackTrace();
						ErrorLogger.log(e);
					}
				}
			});
		}
	}
}
