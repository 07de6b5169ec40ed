/*
 * Looks up foods for the shared add-calorie screen. getHotData asks for common foods of the
 * current type, and searchData runs a keyword search. Each passes a non-empty result list to the
 * base-class hooks hotDataSucc or searchSucc. isSearching blocks a second search while one is
 * running. An analytics event is recorded each time the screen is created.
 */
package com.android.ignite.activity;

import android.os.Bundle;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.entity.ResponseFoodCalorieEntity;
import com.android.ignite.util.CalorieLogic;
import com.android.ignite.util.JsonUtil;
import com.android.ignite.util.log.LogManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class AddFoodCalorieActivity extends CommonAddCalorieActivity {

    /**
     * True while a search request is running. Both callbacks reset it, so later searches can go
     * ahead.
     */
    private boolean isSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(IgniteApplication.getInstance(),
                "um_calorie_add");
    }

    @Override
    protected void getHotData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // type comes from the base class and is mapped by CalorieLogic to the value the server
        // expects.
        params.put("type", CalorieLogic.getSearchCalorieType(type));
		MyAsyncHttpClient.get("search/common_food", params,
				new BaseAHRHandler() {
					@Override
					public void onSuccess(String data) {
						try {
							// The dialog is closed before parsing, so it also closes when parsing
							// throws.
							cancelDialog();
							ResponseFoodCalorieEntity json = JsonUtil.fromJson(
									data, ResponseFoodCalorieEntity.class);

							// A non-200 code, missing data or an empty list does nothing here,
							// with no toast, unlike in a search.
							if (json.code == 200
									&& json.data != null) {

								List<ResponseFoodCalorieEntity.CalorieEntity> foods = json.data.foods;
								if (foods != null && foods.size() > 0) {
									hotDataSucc(foods);
								}

							}
							}catch (Exception e) {
								// Parse errors, including a null parse result, are only logged,
								// and the user sees nothing.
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

        // A call made while a search is running is dropped, not queued, so that search term is
        // lost.
        if (!isSearching) {
            isSearching = true;

            showLoadingDialog();

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("q", searchcontent);
			MyAsyncHttpClient.get("search/food", params,
					new BaseAHRHandler() {
						@Override
						public void onSuccess(String data) {

							// The flag is cleared before parsing, so an exception below cannot
							// leave searching blocked.
							isSearching = false;

							try {

								cancelDialog();
								ResponseFoodCalorieEntity json = JsonUtil
										.fromJson(data,
												ResponseFoodCalorieEntity.class);


                                if (json.code == 200
										&& json.data != null) {

									List<ResponseFoodCalorieEntity.CalorieEntity> foods = json.data.foods;
									if (foods != null && foods.size() > 0) {
										searchSucc(searchcontent, foods);
                                    } else {
                                        // With a 200 code but no foods, a fixed not-found message
                                        // is shown.
                                        showToast("抱歉 未找到相关结果");
                                    }

                                } else {
                                    // Any other code, or missing data, shows the message sent by
                                    // the server.
                                    showToast(json.msg);
                                }
                                } catch (Exception e) {
									LogManager.LogShow(e) ;
                            }

							}

						@Override
						public void onFailure(int error) {
                            cancelDialog();
                            showToast(R.string.data_error);
                            // The flag is cleared on failure too, or no later search could start.
                            isSearching = false;
                        }

					});

        }
    }
}
