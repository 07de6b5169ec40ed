/*
 * Extends ListView with a header above the first row and a footer below the last, both stretched
 * by touch moves through their padding. Lifting the finger once a part is past its natural height
 * calls the listener's onRefresh or onLoadMore. The header hides itself with a negative top
 * padding equal to its measured height, so its visible height is that padding plus the height; the
 * footer stretches by its bottom padding. mPullRefreshing and mPullLoading block new pulls until
 * the caller answers with stopRefresh or stopLoadMore. The view stays registered as its own scroll
 * listener and forwards scroll events to any listener set from outside.
 */
package com.android.ignite.ui.customView.stretchlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.ignite.R;

/**
 * 可拉伸的 ListView：顶部下拉松开触发 onRefresh（非第一页时是"上一页"），
 * 到底后继续上拉松开触发 onLoadMore（"下一页"）。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 拉动距离与拉伸距离之比 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Raw Y of the previous touch event; -1 means no gesture is tracked, so the next event records
     * a position before any delta is taken.
     */
    private float mLastY = -1;
    private IXListViewListener mListViewListener;
    /**
     * Outside scroll listener; setOnScrollListener only stores it here, because the view itself
     * stays registered with the ListView.
     */
    private OnScrollListener mScrollListener;

    private View mHeaderView;
    private View mHeaderArrow;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderHintView;
    /**
     * Header height measured once in init; a pull beyond it counts as ready to release.
     */
    private int mHeaderViewHeight;

    private View mFooterView;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterHintView;
    /**
     * Footer height measured once in init; bottom padding beyond it counts as ready to release.
     */
    private int mFooterViewHeight;

    private boolean mEnablePullRefresh = true;
    /**
     * Set when a pull is released past the header height and kept until stopRefresh; while set,
     * moves no longer stretch the header.
     */
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    /**
     * Set when a pull is released past the footer height and kept until stopLoadMore; while set,
     * moves no longer stretch the footer.
     */
    private boolean mPullLoading = false;
    /**
     * Chooses the header hint texts: refresh wording on the first page, previous-page wording
     * otherwise.
     */
    private boolean mIsFirstPage = true;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Registers with the superclass directly, since the overridden setOnScrollListener only
        // stores the outside listener.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = inflater.inflate(R.layout.common_listview_head, this, false);
        mHeaderArrow = mHeaderView.findViewById(R.id.head_arrowImageView);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.head_progressBar);
        mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
        mHeaderView.findViewById(R.id.head_lastUpdatedTextView).setVisibility(View.GONE);
        // Measured with unspecified specs because the header has no parent yet to give it a size.
        mHeaderViewHeight = measureHeight(mHeaderView);
        // Added as not selectable and with no item data.
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.common_listview_foot, this, false);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.foot_progressBar);
        mFooterHintView = (TextView) mFooterView.findViewById(R.id.foot_tipsTextView);
        mFooterViewHeight = measureHeight(mFooterView);
        addFooterView(mFooterView, null, false);

        // Starts with the header fully hidden; the footer content shows only if pull-load is
        // enabled.
        setHeaderVisibleHeight(0);
        setFooterState();
    }

    /**
     * Measures the view with no size limits and returns the height it asks for.
     */
    private int measureHeight(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /** 是否允许下拉 */
    public void setPullRefreshEnable(boolean enable) {
        // Disabling collapses the header at once.
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    /** 是否允许上拉 */
    public void setPullLoadEnable(boolean enable) {
        // Also clears any pending load and collapses the footer, so the footer's visibility and
        // hint start over.
        mEnablePullLoad = enable;
        mPullLoading = false;
        setFooterBottomMargin(0);
        setFooterState();
    }

    /** 第一页下拉是刷新，其余页下拉是回到上一页 */
    public void setIsFirstPage(boolean isFirstPage) {
        // Resets the header hint to the pull wording for the new kind of page.
        mIsFirstPage = isFirstPage;
        setHeaderState(false);
    }

    public void stopRefresh() {
        // Collapses the header and restores the arrow and pull hint, whether or not a refresh was
        // running.
        if (mPullRefreshing) {
            mPullRefreshing = false;
        }
        setHeaderVisibleHeight(0);
        setHeaderState(false);
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
        }
        setFooterBottomMargin(0);
        setFooterState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A move can arrive without a down seen by this view, so the first event of any kind
        // starts tracking.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A header pull needs the first row in view and either an already open header or a
                // downward move, so an upward move shrinks an open header before the list scrolls.
                // For example, a delta of 36 px adds 36 / 1.8 = 20 px of header height.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
                    setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight);
                    // Keeps the list pinned to the top while the header grows.
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // Mirrors the header at the bottom: with the last row in view, an upward move
                    // (negative delta) grows the bottom padding by |delta| / 1.8, and a downward
                    // move shrinks it while it is above zero.
                    setFooterBottomMargin((int) (getFooterBottomMargin() - deltaY / OFFSET_RADIO));
                    // The hint switches to release wording once the padding exceeds the footer's
                    // own height.
                    mFooterHintView.setText(getFooterBottomMargin() > mFooterViewHeight
                            ? R.string.release_to_next_page : R.string.pull_to_next_page);
                }
                break;
            default:
                // Up, cancel and any other action end the gesture and decide whether the pull
                // counts.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
                    // If the pull is released beyond full height, the header stays open at exactly
                    // its height with a spinner until stopRefresh. A shorter pull collapses it,
                    // unless a refresh is already running.
                    if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        setHeaderVisibleHeight(mHeaderViewHeight);
                        mHeaderArrow.setVisibility(View.GONE);
                        mHeaderProgressBar.setVisibility(View.VISIBLE);
                        mHeaderHintView.setText(mIsFirstPage ? R.string.refreshing : R.string.loading_data);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else if (!mPullRefreshing) {
                        setHeaderVisibleHeight(0);
                    }
                }
                if (getLastVisiblePosition() == getCount() - 1 && getFooterBottomMargin() > 0) {
                    // A release past the footer height starts a load. Either way the stretch
                    // padding is removed at once, while the spinner and loading text stay until
                    // stopLoadMore.
                    if (mEnablePullLoad && getFooterBottomMargin() > mFooterViewHeight) {
                        mPullLoading = true;
                        mFooterProgressBar.setVisibility(View.VISIBLE);
                        mFooterHintView.setText(R.string.loading_data);
                        if (mListViewListener != null) {
                            mListViewListener.onLoadMore();
                        }
                    }
                    setFooterBottomMargin(0);
                }
                break;
        }
        // The event always goes on to ListView, so normal scrolling and item clicks still work.
        return super.onTouchEvent(ev);
    }

    /**
     * Shows the arrow and hides the spinner, then picks the hint from the page kind and from
     * whether the pull has passed full height.
     */
    private void setHeaderState(boolean readyToRelease) {
        mHeaderArrow.setVisibility(View.VISIBLE);
        mHeaderProgressBar.setVisibility(View.GONE);
        if (mIsFirstPage) {
            mHeaderHintView.setText(readyToRelease ? R.string.release_to_refresh : R.string.pull_to_refresh);
        } else {
            mHeaderHintView.setText(readyToRelease ? R.string.release_to_prev_page : R.string.pull_to_prev_page);
        }
    }

    private void setFooterState() {
        // Only the footer's content is hidden, so the footer stays in the list when loading is
        // off.
        mFooterView.findViewById(R.id.foot_content).setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterHintView.setText(R.string.pull_to_next_page);
    }

    private int getHeaderVisibleHeight() {
        // The top padding runs from minus the height (hidden, visible height 0) upward. For
        // example, with a height of 60, a padding of 20 gives a visible height of 80.
        return mHeaderView.getPaddingTop() + mHeaderViewHeight;
    }

    private void setHeaderVisibleHeight(int height) {
        // Clamped so the header never hides more than its own height.
        if (height < 0) {
            height = 0;
        }
        mHeaderView.setPadding(0, height - mHeaderViewHeight, 0, 0);
    }

    private int getFooterBottomMargin() {
        // The footer's bottom padding is its stretch amount.
        return mFooterView.getPaddingBottom();
    }

    private void setFooterBottomMargin(int margin) {
        // Negative values clamp to 0, so the footer never shrinks below its layout size.
        if (margin < 0) {
            margin = 0;
        }
        mFooterView.setPadding(0, 0, 0, margin);
    }

    /** 下拉、上拉的回调 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
