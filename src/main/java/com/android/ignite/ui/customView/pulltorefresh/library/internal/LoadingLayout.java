/*
 * Builds one hint panel from the shared list-header layout and switches its text, arrow and
 * progress bar as PullToRefreshBase moves through pulling, ready to release, refreshing and reset.
 * The direction passed to the constructor sets the arrow's orientation and chooses between refresh
 * and load-more strings. The ILoadingLayout setters let callers replace the labels, icon, subtitle
 * and typeface.
 */
package com.android.ignite.ui.customView.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.ui.customView.pulltorefresh.library.ILoadingLayout;
import com.android.ignite.ui.customView.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉（PULL_FROM_START）或上拉（PULL_FROM_END）时露出的提示：箭头、加载圈、提示文字、最近更新时间。
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final ImageView mHeaderImage;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderText;
    private final TextView mSubHeaderText;

    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode) {
        super(context);
        // Inflated without attaching, then added with match-parent params so the content fills
        // whatever height the parent gives this panel.
        View content = LayoutInflater.from(context).inflate(R.layout.common_listview_head, this, false);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // These four ids must exist in common_listview_head, and each must be of the widget type
        // it is cast to.
        mHeaderImage = (ImageView) content.findViewById(R.id.head_arrowImageView);
        mHeaderProgress = (ProgressBar) content.findViewById(R.id.head_progressBar);
        mHeaderText = (TextView) content.findViewById(R.id.head_tipsTextView);
        mSubHeaderText = (TextView) content.findViewById(R.id.head_lastUpdatedTextView);

        if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
            // 上拉时箭头朝上
            mHeaderImage.setRotation(180);
            mPullLabel = context.getString(R.string.pull_up_to_load);
            mReleaseLabel = context.getString(R.string.release_to_load);
            mRefreshingLabel = context.getString(R.string.loading_data);
        } else {
            mPullLabel = context.getString(R.string.pull_to_refresh);
            mReleaseLabel = context.getString(R.string.release_to_refresh);
            mRefreshingLabel = context.getString(R.string.refreshing);
        }
        // Puts the panel into its idle look before it is ever shown.
        reset();
    }

    /** 拉动中，未到松开即刷新的距离 */
    public void pullToRefresh() {
        // Only the text changes here; arrow and progress visibility are left to refreshing and
        // reset.
        mHeaderText.setText(mPullLabel);
    }

    /** 已到松开即刷新的距离 */
    public void releaseToRefresh() {
        mHeaderText.setText(mReleaseLabel);
    }

    /** 刷新中 */
    public void refreshing() {
        mHeaderText.setText(mRefreshingLabel);
        // The arrow stays hidden until reset shows it again.
        mHeaderImage.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
    }

    /** 回到初始状态 */
    public void reset() {
        mHeaderText.setText(mPullLabel);
        mHeaderImage.setVisibility(View.VISIBLE);
        mHeaderProgress.setVisibility(View.GONE);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        // A null or empty label hides the subtitle entirely.
        mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        mSubHeaderText.setText(label);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        mHeaderImage.setImageDrawable(drawable);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        // A new label is used from the next state change; text already on screen is not updated.
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        mHeaderText.setTypeface(tf);
    }
}
