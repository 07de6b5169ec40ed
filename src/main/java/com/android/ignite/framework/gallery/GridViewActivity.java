/*
 * Single-choice image grid that either captures a new photo or lets the user pick an existing one.
 * A non-cancelled camera result for request 100 returns the saved file's canonical path under FILE
 * and closes the screen. Grid, position and output file are package fields so the click listeners
 * can use them: GridItemClickListener sets outputFile and selectedPosition, and discard and save
 * have their own listeners.
 */
package com.android.ignite.framework.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.GridView;

import com.android.ignite.R;

import java.io.File;
import java.io.IOException;

public class GridViewActivity extends FragmentActivity {

    GridView gridView;
    /**
     * -1 means nothing picked yet; position 0 is the camera tile, so it is never stored here.
     */
    int selectedPosition = -1;
    File outputFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == 100) {
                // 相机拍照响应
                Intent res = new Intent();
                try {
                    // If the path cannot be resolved the result is still OK but carries no FILE.
                    res.putExtra("FILE", outputFile.getCanonicalPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setResult(Activity.RESULT_OK, res);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gridview_activity);
        String basePath = getIntent().getStringExtra("FILE_BASE_PATH");
        String fileFormat = getIntent().getStringExtra("FILE_FORMAT");
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        gridView.setAdapter(new ImageAdapter(this));
        gridView.setOnItemClickListener(new GridItemClickListener(this, basePath, fileFormat));

        findViewById(R.id.discard).setOnClickListener(new DiscardClickListener(this));
        findViewById(R.id.save).setOnClickListener(new PickItemClickListener(this));

    }

}
