/*
 * Shows the images of a shared static feed list in a grid, and opens a feed's detail list when an
 * image is tapped. Callers fill feeds through addAll or add before starting the activity, because
 * doCreate builds the adapter from whatever the list holds at that moment. Each of those calls
 * replaces the previous contents. Cell size is the screen's shorter side divided by the column
 * count.
 */
package com.android.ignite.feed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.feed.bo.Feed;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.profile.activity.ProfileActivityAdapter;
import com.android.ignite.profile.bo.ProfileImage;
import com.android.ignite.util.Config;

import java.util.ArrayList;

public class GridViewImageActivity extends BaseActivity {

    public static final String TITLE = "TITLE";

    /**
     * Public and static, so every instance shares it and it outlives the activity.
     */
    public static ArrayList<Feed> feeds = new ArrayList<Feed>();

    public static void addAll(ArrayList<Feed> _feeds) {
        // Clears the list first, so the grid shows only the last set passed in.
        feeds.clear();
        feeds.addAll(_feeds);
    }

    public static void add(Feed feed) {
        feeds.clear();
        feeds.add(feed);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_grid_view);
        findViewById(R.id.cancel).setOnClickListener(this);
        Intent intent = getIntent();
        String title = intent.getStringExtra(TITLE);
        if (!TextUtils.isEmpty(title)) {
            TextView titlteView = (TextView) findViewById(R.id.title);
            titlteView.setText(title);
        }

        GridView grid = (GridView) findViewById(R.id.grid_view);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long rowId) {
                // Items are ProfileImage objects from ProfileActivityAdapter, each carrying the id
                // of the feed it came from.
                ProfileImage image = (ProfileImage) ((GridView) parent)
                        .getAdapter().getItem(position);
                int feed_id = image.getFeed_id();
                Intent intent = new Intent(GridViewImageActivity.this,
                        FeedDetailListActivity.class);
                intent.putExtra("FEED_ID", feed_id);
                // Request code 2135 identifies the result coming back from the detail screen.
                startActivityForResult(intent, 2135);
            }
        });

        ProfileActivityAdapter adapter = new ProfileActivityAdapter(feeds);
        int column = getResources().getInteger(R.integer.column_count);
        // Using the shorter side gives the same cell size in either orientation. Example: a 1080
        // by 1920 screen with 3 columns gives square cells of 360 pixels.
        int clieckWidth = Math.min(Config.getScreenHeight(),
                Config.getScreenWidth()) / column;
        adapter.setItemHeight(clieckWidth);
        adapter.setItemWidth(clieckWidth);
        grid.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first; then the cancel button closes the screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;

            default:
                break;
        }

    }
}
