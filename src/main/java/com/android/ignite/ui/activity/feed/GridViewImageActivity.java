/*
 * Shows a set of feeds as a square-cell image grid. Callers fill the static feeds list through add
 * or addAll before starting the activity, and doCreate hands that list to a
 * ProfileActivityAdapter. Tapping a cell reads the ProfileImage's feed id and opens
 * FeedDetailListActivity for a result.
 */
package com.android.ignite.ui.activity.feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.profile.ProfileImage;
import com.android.ignite.ui.activity.profile.ProfileActivityAdapter;
import com.android.ignite.utils.Config;

import java.util.ArrayList;

public class GridViewImageActivity extends BaseActivity {

    public static final String TITLE = "TITLE";
    /**
     * Static, so it is shared across instances and outlives the activity; each add or addAll
     * replaces its contents rather than appending.
     */
    public static ArrayList<Feed> feeds = new ArrayList<Feed>();

    public static void add(Feed feed) {
        feeds.clear();
        feeds.add(feed);
    }
    public static void addAll(ArrayList<Feed> feedseds) {
        feeds.clear();
        feeds.addAll(feedseds);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_grid_view);
        findViewById(R.id.cancel).setOnClickListener(this);

        String title = getIntent().getStringExtra(TITLE);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setText(title);
        }

        final GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                GridView gridView = (GridView) parent;

                // Adapter items are ProfileImage objects, and pos holds the feed id, not a grid
                // position.
                int pos = ((ProfileImage) gridView.getAdapter().getItem(
                        position)).getFeed_id();
                Intent intent = new Intent(GridViewImageActivity.this,
                        FeedDetailListActivity.class);
                intent.putExtra("FEED_ID", pos);
                startActivityForResult(intent, FeedDetailListActivity.RESPONSE_CODE);
            }
        });

        ProfileActivityAdapter adapter = new ProfileActivityAdapter(
                feeds);
        int num_columns = getResources().getInteger(R.integer.column_count);

        // square cells sized from the shorter screen side
        int w = Math.min(Config.getScreenHeight(), Config.getScreenWidth()) / num_columns;
        // Example: a 1080×1920 screen with 3 columns gives min(1920, 1080) / 3 = 360 for both
        // width and height.
        adapter.setItemHeight(w);
        adapter.setItemWidth(w);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The base click handling runs first; cancel then closes the screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
        }
    }
}
