/*
 * Adds a pull-down refresh header and a load-more footer to a ListView. onTouchEvent drives a
 * small state machine (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING), and
 * changeHeaderViewByState sets how the header looks in each state. onScrollStateChanged and the
 * footer click start loading more. The view registers itself as its own scroll listener and
 * forwards every event to the listener set by the caller. Callers must end each action with
 * onRefreshComplete or onLoadMoreComplete, because until then further refreshes or loads are
 * blocked.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.ignite.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉（或滑到底部自动）加载更多的 ListView。
 * 头部下拉超过头部高度后松开触发 OnRefreshListener，底部"加载更多"点击或自动触发 OnLoadMoreListener。
 */
public class CommonListView extends ListView implements AbsListView.OnScrollListener {

    /** 下拉距离与头部位移之比 */
    private static final int RATIO = 3;

    /**
     * The header states. mState starts at DONE, with the header hidden.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private View mHeadView;
    private ImageView mArrowImageView;
    private ProgressBar mHeadProgressBar;
    private TextView mTipsTextView;
    private TextView mLastUpdatedTextView;
    private int mHeadViewHeight;

    private View mFootView;
    private View mFootContent;
    private ProgressBar mFootProgressBar;
    private TextView mFootTextView;

    private RotateAnimation mArrowAnim;
    private RotateAnimation mArrowReverseAnim;

    /** 列表正在滚动（非静止） */
    public boolean isScrolling;

    private int mState = DONE;
    /**
     * True once mStartY holds the start point of the current gesture. It is set only while the
     * first visible item is 0 and is cleared on UP or CANCEL.
     */
    private boolean mIsRecorded;
    private int mStartY;
    /**
     * Set when a pull crosses into RELEASE_TO_REFRESH, so that a later drop back to
     * PULL_TO_REFRESH plays the reverse arrow animation once.
     */
    private boolean mIsBack;
    /**
     * The first visible position as reported by onScroll. Position 0 is the header row, so 0 means
     * the list is at its top.
     */
    private int mFirstItemIndex;

    private boolean mCanRefresh = true;
    /**
     * Load-more stays off until setCanLoadMore(true), so the footer content starts hidden.
     */
    private boolean mCanLoadMore = false;
    private boolean mIsAutoLoadMore = true;
    /**
     * True from startLoadMore until onLoadMoreComplete or closeFootView. While set, it blocks a
     * second load and keeps pull gestures from changing the header state.
     */
    private boolean mIsLoadingMore;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    /**
     * Holds the caller's scroll listener, because setOnScrollListener is overridden to store it
     * here instead of registering it.
     */
    private OnScrollListener mOnScrollListener;

    public CommonListView(Context context) {
        super(context);
        init(context);
    }

    public CommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeadView = inflater.inflate(R.layout.common_listview_head, this, false);
        mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
        mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
        mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
        mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
        // The header is measured before it is attached so that its height is known. A top padding
        // of minus that height then pushes it fully out of sight.
        measureView(mHeadView);
        mHeadViewHeight = mHeadView.getMeasuredHeight();
        mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
        // Passing false makes the header row not selectable.
        addHeaderView(mHeadView, null, false);

        mFootView = inflater.inflate(R.layout.common_listview_foot, this, false);
        mFootContent = mFootView.findViewById(R.id.foot_content);
        mFootProgressBar = (ProgressBar) mFootView.findViewById(R.id.foot_progressBar);
        mFootTextView = (TextView) mFootView.findViewById(R.id.foot_tipsTextView);
        mFootContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A footer tap loads only while load-more is enabled.
                if (mCanLoadMore) {
                    startLoadMore();
                }
            }
        });
        mFootContent.setVisibility(View.GONE);
        addFooterView(mFootView, null, false);

        mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setDuration(250);
        mArrowAnim.setFillAfter(true);
        mArrowReverseAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowReverseAnim.setDuration(200);
        mArrowReverseAnim.setFillAfter(true);

        // Calling super registers this list as its own listener. The overridden
        // setOnScrollListener only stores the caller's listener for forwarding.
        super.setOnScrollListener(this);
        // Puts the header into its DONE look from the start.
        changeHeaderViewByState();
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The width spec follows the child's width param with a zero parent size. The height is
        // exact when a positive height is given, and unspecified otherwise, so the header takes
        // its natural height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        if (p.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Each new adapter stamps the current time into the header's last-updated text.
        mLastUpdatedTextView.setText(getLastUpdatedText());
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstItemIndex = firstVisibleItem;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // True for any scroll state other than idle.
        isScrolling = scrollState != SCROLL_STATE_IDLE;
        // 滑到底部自动加载更多
        if (mCanLoadMore && mIsAutoLoadMore && scrollState == SCROLL_STATE_IDLE
                && getLastVisiblePosition() == getCount() - 1) {
            // Auto-load fires only when scrolling stops with the last position visible. getCount()
            // counts the header and footer rows, so this means the footer row has been reached.
            startLoadMore();
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCanRefresh) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The start point is recorded only when the list is at its top. A DOWN further
                    // down is ignored, and a later MOVE may record it once the top is reached.
                    if (mFirstItemIndex == 0 && !mIsRecorded) {
                        mIsRecorded = true;
                        mStartY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release, PULL_TO_REFRESH falls back to DONE and hides the header, while
                    // RELEASE_TO_REFRESH becomes REFRESHING and calls the listener. A release
                    // during REFRESHING changes nothing.
                    if (mState != REFRESHING) {
                        if (mState == PULL_TO_REFRESH) {
                            mState = DONE;
                            changeHeaderViewByState();
                        } else if (mState == RELEASE_TO_REFRESH) {
                            mState = REFRESHING;
                            changeHeaderViewByState();
                            onRefresh();
                        }
                    }
                    mIsRecorded = false;
                    mIsBack = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();
                    if (!mIsRecorded && mFirstItemIndex == 0) {
                        mIsRecorded = true;
                        mStartY = tempY;
                    }
                    if (mState != REFRESHING && mIsRecorded && !mIsLoadingMore) {
                        // The header moves a third of the finger travel. For example, a 120 px
                        // header needs a 360 px pull before release-to-refresh is reached.
                        int offset = (tempY - mStartY) / RATIO;
                        if (mState == RELEASE_TO_REFRESH) {
                            // Keeps the list pinned to its top while the header is being pulled.
                            setSelection(0);
                            // From the release state, moving back under the header height returns
                            // to pull, and moving above the start point returns to DONE.
                            if (offset < mHeadViewHeight && tempY - mStartY > 0) {
                                mState = PULL_TO_REFRESH;
                                changeHeaderViewByState();
                            } else if (tempY - mStartY <= 0) {
                                mState = DONE;
                                changeHeaderViewByState();
                            }
                        } else if (mState == PULL_TO_REFRESH) {
                            setSelection(0);
                            if (offset >= mHeadViewHeight) {
                                mState = RELEASE_TO_REFRESH;
                                mIsBack = true;
                                changeHeaderViewByState();
                            } else if (tempY - mStartY <= 0) {
                                mState = DONE;
                                changeHeaderViewByState();
                            }
                        } else if (mState == DONE) {
                            // Any downward move from DONE starts a pull.
                            if (tempY - mStartY > 0) {
                                mState = PULL_TO_REFRESH;
                                changeHeaderViewByState();
                            }
                        }
                        if (mState == PULL_TO_REFRESH || mState == RELEASE_TO_REFRESH) {
                            // The top padding grows from minus the header height. With a height of
                            // 120 and an offset of 40, the padding is -80, so 40 px of header
                            // show.
                            mHeadView.setPadding(0, offset - mHeadViewHeight, 0, 0);
                        }
                    }
                    break;
            }
        }
        // The event always reaches ListView as well, so normal scrolling keeps working during a
        // pull.
        return super.onTouchEvent(event);
    }

    private void changeHeaderViewByState() {
        switch (mState) {
            case RELEASE_TO_REFRESH:
                mArrowImageView.setVisibility(View.VISIBLE);
                mHeadProgressBar.setVisibility(View.GONE);
                mArrowImageView.clearAnimation();
                // Rotates the arrow to -180 degrees and holds it there, because fillAfter is set.
                mArrowImageView.startAnimation(mArrowAnim);
                mTipsTextView.setText(R.string.release_to_refresh);
                break;
            case PULL_TO_REFRESH:
                mHeadProgressBar.setVisibility(View.GONE);
                mArrowImageView.setVisibility(View.VISIBLE);
                mArrowImageView.clearAnimation();
                // The reverse animation plays only when coming back from the release state.
                // Entering from DONE shows the arrow without rotation.
                if (mIsBack) {
                    mIsBack = false;
                    mArrowImageView.startAnimation(mArrowReverseAnim);
                }
                mTipsTextView.setText(R.string.pull_to_refresh);
                break;
            case REFRESHING:
                // A padding of 0 shows the full header for as long as the refresh lasts.
                mHeadView.setPadding(0, 0, 0, 0);
                mHeadProgressBar.setVisibility(View.VISIBLE);
                mArrowImageView.clearAnimation();
                mArrowImageView.setVisibility(View.GONE);
                mTipsTextView.setText(R.string.refreshing);
                break;
            case DONE:
            default:
                // Hides the header again by restoring the negative top padding.
                mHeadView.setPadding(0, -mHeadViewHeight, 0, 0);
                mHeadProgressBar.setVisibility(View.GONE);
                mArrowImageView.clearAnimation();
                mArrowImageView.setVisibility(View.VISIBLE);
                mTipsTextView.setText(R.string.pull_to_refresh);
                break;
        }
    }

    private void onRefresh() {
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Nothing happens while a load or a refresh is already running, or when no load-more
        // listener is set.
        if (mIsLoadingMore || mState == REFRESHING || mLoadMoreListener == null) {
            return;
        }
        mIsLoadingMore = true;
        mFootContent.setVisibility(View.VISIBLE);
        mFootProgressBar.setVisibility(View.VISIBLE);
        mFootTextView.setText(R.string.loading_data);
        mLoadMoreListener.onLoadMore();
    }

    private void updateFootView() {
        if (mCanLoadMore) {
            mFootContent.setVisibility(View.VISIBLE);
            // While a load is running, the spinner and loading text are left in place.
            if (!mIsLoadingMore) {
                mFootProgressBar.setVisibility(View.GONE);
                mFootTextView.setText(R.string.load_more);
            }
        } else {
            mFootContent.setVisibility(View.GONE);
        }
    }

    private String getLastUpdatedText() {
        // The current time in "MM-dd HH:mm" form, in the default locale, is put into the
        // last_updated string.
        String time = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
        return getContext().getString(R.string.last_updated, time);
    }

    /** 手动触发下拉刷新：显示刷新中的头部并通知 OnRefreshListener */
    public void pull2RefreshManually() {
        // Ignored while already refreshing, so the listener is called once per refresh.
        if (mState == REFRESHING) {
            return;
        }
        mState = REFRESHING;
        // Cleared so that the next pull does not play the reverse arrow animation.
        mIsBack = false;
        setSelection(0);
        changeHeaderViewByState();
        onRefresh();
    }

    /** 下拉刷新完成 */
    public void onRefreshComplete() {
        // Resets the state whether or not a refresh was running, then hides the header and stamps
        // the time.
        mState = DONE;
        mLastUpdatedTextView.setText(getLastUpdatedText());
        changeHeaderViewByState();
    }

    /** 加载更多完成 */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        // The footer returns to its "load more" look, or is hidden if load-more has been disabled
        // meanwhile.
        updateFootView();
    }

    /** 隐藏底部的加载更多 */
    public void closeFootView() {
        mIsLoadingMore = false;
        // Hides the footer but leaves mCanLoadMore unchanged, so a later auto-load, tap or
        // setCanLoadMore call shows it again.
        mFootContent.setVisibility(View.GONE);
    }

    public void setCanRefresh(boolean canRefresh) {
        // Only stops onTouchEvent from handling pulls; pull2RefreshManually still works.
        mCanRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        updateFootView();
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mIsAutoLoadMore = autoLoadMore;
        // Only changes the scroll-to-bottom trigger; a tap on the footer still loads.
        updateFootView();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        // Without this listener, startLoadMore returns at once and the footer keeps its current
        // look.
        mLoadMoreListener = listener;
    }

    /** 下拉刷新监听 */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** 加载更多监听 */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
