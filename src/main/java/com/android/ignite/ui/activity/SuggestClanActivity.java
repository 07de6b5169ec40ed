/*
 * Shows a list of suggested clans fetched from the server and lets the user join any clan they
 * have not joined yet. The layout, view lookup, click wiring and data loading are each done in
 * their own BaseActivity hook, and initDatas builds the adapter and starts the request. getData
 * adds the server results to that adapter, and a successful join updates the clicked item and
 * rebinds its row. The next button closes the registration screens that are still open and opens
 * FragmentMainActivity.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.model.entity.SuggestClanResponseEntity;
import com.android.ignite.ui.activity.register.RegisterNextActivity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.BaseActivity;
import com.android.ignite.utils.base.MyAsyncHttpClient;

import java.util.HashMap;

public class SuggestClanActivity extends BaseActivity {

    private CommonListView listView;
    private View backView;
    private View nextView;

    /**
     * Created in initDatas and also used by getData and the join callback, so it must exist before
     * the request returns.
     */
    private MultiItemAdapter<SuggestClanResponseEntity.DataEntity> adapter;

    @Override
    protected void setLayout() {
        setContentView(R.layout.layout_suggest_clan);
    }

    @Override
    protected void findViews() {
        listView = (CommonListView) findView(R.id.listView);

        backView = findView(R.id.backView);
        nextView = findView(R.id.nextView);

    }

    @Override
    protected void setEvents() {
        backView.setOnClickListener(this);
        nextView.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // One pixel size is used as both width and height of the avatar image URL, so every row
        // asks for a square avatar.
        final int size = DensityUtils.dpToPx(baseAct, 55);

        adapter = new MultiItemAdapter<SuggestClanResponseEntity.DataEntity>(baseAct, R.layout.adapter_suggest_clan) {
            @Override
            protected void convert(final AdapterHelper baseAdapterHelper, final SuggestClanResponseEntity.DataEntity item) {
                String imageUrl = ApiUrls.getImageUrl(item.clan.avatar, size, size);

                baseAdapterHelper.setImageUrl(R.id.photoImg, imageUrl);
                baseAdapterHelper.setText(R.id.nameTv, item.clan.name);
                // The member count is the clan word, three spaces, then the number, so a clan with
                // 12 members shows "族人   12" and shows 13 after a successful join.
                baseAdapterHelper.setText(R.id.memberTv, "族人" + "   " + item.clan.members_count);

                // The description prefers the suggestion's own intro, then the clan's intro, and
                // is hidden when both are empty.
                if (!TextUtils.isEmpty(item.intro)) {
                    baseAdapterHelper.setVisible(R.id.descTv, true);
                    baseAdapterHelper.setText(R.id.descTv, item.intro);
                } else if (!TextUtils.isEmpty(item.clan.intro)) {
                    baseAdapterHelper.setVisible(R.id.descTv, true);
                    baseAdapterHelper.setText(R.id.descTv, item.clan.intro);
                } else {
                    baseAdapterHelper.setVisible(R.id.descTv, false);
                }

                final View careTv = baseAdapterHelper.getView(R.id.careTv);
                // The join button appears only for clans not joined in this session whose relation
                // is 0; every other case hides it, which also resets recycled rows.
                if (!item.isCare && item.clan.relation == 0) {
                    baseAdapterHelper.setVisible(R.id.careTv, true);
                    baseAdapterHelper.setOnClickListener(R.id.careTv, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("clan_id", item.clan_id);

                            // The join request sends only the clan_id, and the row changes only in
                            // onSuccess, so a failed request leaves the button visible and the
                            // item unchanged.
                            MyAsyncHttpClient.post("clan/clan/join", map, new BaseAHRHandler() {
                                @Override
                                public void onSuccess(String t) {
                                    AlphaAnimation anim = new AlphaAnimation(1f, 0f);
                                    anim.setDuration(300);

                                    careTv.setVisibility(View.GONE);
                                    // Setting isCare makes the next bind of this item take the
                                    // hidden-button branch.
                                    item.isCare = true;
                                    item.clan.members_count++;

                                    careTv.setAnimation(anim);
                                    // Writing the changed item back at the row's current position
                                    // rebinds the row, which redraws the increased member count.
                                    adapter.set(baseAdapterHelper.getPosition(), item);
                                }
                            });
                        }
                    });
                } else {
                    baseAdapterHelper.setVisible(R.id.careTv, false);
                }
            }
        };

        // Uses listView, so findViews must already have assigned it.
        listView.setAdapter(adapter);

        // The dialog opened here is closed in the request's onFinish.
        showLoadingDialog();
        getData();
    }

    private void getData() {
        MyAsyncHttpClient.get("suggest/clans", new BaseAHRHandler() {
            @Override
            public void onSuccess(String t) {
                SuggestClanResponseEntity entity = gson.fromJson(t, SuggestClanResponseEntity.class);
                // An empty result adds nothing and leaves the list empty.
                if (entity != null && entity.data.size() > 0) {
                    adapter.addAll(entity.data);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog in onFinish rather than in onSuccess, so it is also
                // closed when the request does not succeed.
                cancelDialog();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backView:
                finish();
                break;
            case R.id.nextView:
                // Each earlier screen is closed only if it is still set and not already finishing,
                // which avoids a null call and a second finish.
                if (RegisterNextActivity.registerNextInstance != null && !RegisterNextActivity.registerNextInstance.isFinishing()) {
                    RegisterNextActivity.registerNextInstance.finish();
                }
                if (SuggestUserActivity.SUGGESTUSER != null && !SuggestUserActivity.SUGGESTUSER.isFinishing()) {
                    SuggestUserActivity.SUGGESTUSER.finish();
                }
                Intent intent = new Intent(baseAct, FragmentMainActivity.class);
                // CLEAR_TOP removes any activities above an existing FragmentMainActivity, so the
                // user returns to one main screen after signing up.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FEED_TYPE", 101);
                intent.putExtra("toHot", true);
                startActivity(intent);
                finish();
                break;
        }
    }

}
