/*
 * Looks up exercises for the shared add-calorie screen, in the same way as the food version.
 * getHotData loads common exercises for the current type, and searchData runs a keyword search.
 * Each passes a non-empty list to hotDataSucc or searchSucc. The exercise items use the food
 * entity's CalorieEntity type, so the base class handles both kinds the same way.
 */
package com.android.ignite.activity;

import com.android.ignite.R;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.entity.ResponseFoodCalorieEntity;
import com.android.ignite.entity.ResponseSportCalorieEntity;
import com.android.ignite.util.CalorieLogic;
import com.android.ignite.util.JsonUtil;
import com.android.ignite.util.log.LogManager;

import java.util.HashMap;
import java.util.List;

public class AddSportCalorieActivity extends CommonAddCalorieActivity {

    /**
     * Blocks overlapping searches. It is cleared in both the success and the failure callback.
     */
    private boolean isSearching = false;

    @Override
    protected void getHotData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The request type is mapped from the base class's type field by CalorieLogic.
        params.put("type", CalorieLogic.getSearchCalorieType(type));

		MyAsyncHttpClient.get("search/common_exercise",
				params, new BaseAHRHandler() {
					@Override
					public void onSuccess(String data) {

						try {

							// The dialog closes before parsing, so it also closes if parsing
							// throws.
							cancelDialog();

							ResponseSportCalorieEntity json = JsonUtil
									.fromJson(data,
											ResponseSportCalorieEntity.class);
							// Only a 200 code with data and a non-empty exercise list updates the
							// screen. Every other case is silent.
							if (json.code == 200
									&& json.data != null) {
								List<ResponseFoodCalorieEntity.CalorieEntity> foods = json.data.exercises;
								if (foods != null && foods.size() > 0) {
									hotDataSucc(foods);
								}
							}

							} catch (Exception e) {
							LogManager.LogShow(e) ;
						}


						}

					@Override
					public void onFailure(int error) {
                        cancelDialog();
						showToast(R.string.data_error);
					}

				});


    }

    @Override
    protected void searchData(final String searchcontent) {
        // A call made while a search is running is dropped, not queued.
        if (!isSearching) {
            isSearching = true;
            showLoadingDialog();

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("q", searchcontent);

			MyAsyncHttpClient.get("search/exercise", params,
					new BaseAHRHandler() {
						@Override
						public void onSuccess(String data) {

							// The flag is cleared before parsing, so an exception below cannot
							// block later searches.
							isSearching = false;
							try {

								cancelDialog();
								ResponseSportCalorieEntity json = JsonUtil
										.fromJson(data,
												ResponseSportCalorieEntity.class);
								if (json.code == 200
										&& json.data != null) {
									List<ResponseFoodCalorieEntity.CalorieEntity> exercises = json.data.exercises;
									if (exercises != null && exercises.size() > 0) {
										searchSucc(searchcontent, exercises);
                                    } else {
                                        // With a 200 code but no exercises, a fixed not-found
                                        // message is shown.
                                        showToast("抱歉 未找到相关结果");
                                    }

                                } else {
                                    // Any other code, or missing data, shows the message sent by
                                    // the server.
                                    showToast(json.msg);
                                }

									} catch (Exception e) {
								e.printStackTrace() ;
								LogManager.LogShow(e) ;
                            }
							}


						@Override
						public void onFailure(int error) {
                            cancelDialog();
                            showToast(R.string.data_error);
                            // Cleared on failure as well, so searching can start again.
                            isSearching = false;
                        }
					});


        }

    }
}
