/*
 * Lays adapter items out in two vertical columns inside a scroll view, putting each item under
 * whichever column is shorter so far, with a pull-down refresh header above the columns and a
 * load-more footer below them. The constructor builds a fixed tree: a PullScrollView holding a
 * vertical content layout of header, a row of two equal-weight columns, and footer. fillColumns
 * rebuilds both columns from scratch whenever the adapter, its data, the item click listener or
 * the width changes, reusing the previous pass's views by position. PullScrollView's touch
 * handling moves the header and starts a refresh; its scroll callback and the footer click both
 * call startLoadMore. The host ends each with stopRefresh or stopLoadMore, and until then
 * mPullRefreshing blocks a second refresh and any load-more, while mPullLoading blocks a second
 * load-more.
 */
package com.android.ignite.ui.customView.recyView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.ignite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 两列瀑布流列表：每一项放进当前较矮的一列；顶部下拉松开触发 onRefresh，
 * 滑到底部（允许加载时）触发 onLoadMore。
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

    /**
     * Sizes the column array and the per-pass heights array, and divides the width in fillColumns,
     * so the shortest-column search and the column width both follow it.
     */
    private static final int COLUMN_COUNT = 2;
    /** 拉动距离与头部拉伸之比 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * The only child of this view; onMeasure and onLayout pass straight through to it.
     */
    private final PullScrollView mScrollView;
    private final LinearLayout[] mColumns = new LinearLayout[COLUMN_COUNT];
    /**
     * Views produced by the last fillColumns pass, indexed by adapter position; the next pass
     * hands each back to the adapter as convertView for the same position.
     */
    private final List<View> mItemViews = new ArrayList<View>();

    private final View mHeaderView;
    private final View mHeaderArrow;
    private final ProgressBar mHeaderProgressBar;
    private final TextView mHeaderHintView;
    /**
     * Natural height of the header, measured once in the constructor. The header's visible height
     * is its top padding plus this value, so a top padding of minus this value hides it fully, and
     * a visible height above it means "release to refresh".
     */
    private final int mHeaderViewHeight;

    private final View mFooterContent;
    private final ProgressBar mFooterProgressBar;
    private final TextView mFooterHintView;

    /**
     * Set through setAdapter, and may be null; fillColumns then lays out no items.
     */
    private ListAdapter mAdapter;
    private IXListViewListener mListViewListener;
    /**
     * Set when a pull is released past the header's full height, cleared only by stopRefresh.
     * While it is true, touches no longer move the header and startLoadMore returns at once.
     */
    private boolean mPullRefreshing;
    /**
     * False by default, so the footer stays hidden and load-more is refused until
     * setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad;
    /**
     * Set by startLoadMore and cleared by stopLoadMore or setPullLoadEnable, so repeated bottom
     * scrolls or footer clicks trigger onLoadMore only once per load.
     */
    private boolean mPullLoading;

    /**
     * Both callbacks rebuild the whole layout; there is no partial update of only the changed
     * items.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillColumns();
        }

        @Override
        public void onInvalidated() {
            fillColumns();
        }
    };

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        mScrollView = new PullScrollView(context);
        // Lets the content stretch to the scroll view's height when the items are shorter than the
        // screen, so the footer sits at the bottom.
        mScrollView.setFillViewport(true);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Inflated against content so the layout's params resolve, but attached only after it has
        // been measured below.
        mHeaderView = inflater.inflate(R.layout.common_listview_head, content, false);
        mHeaderArrow = mHeaderView.findViewById(R.id.head_arrowImageView);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.head_progressBar);
        mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
        mHeaderView.findViewById(R.id.head_lastUpdatedTextView).setVisibility(View.GONE);
        // Measured with no constraints so its natural height is known before any layout pass;
        // mHeaderViewHeight depends on this.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        content.addView(mHeaderView);

        LinearLayout columnsRow = new LinearLayout(context);
        columnsRow.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COLUMN_COUNT; i++) {
            mColumns[i] = new LinearLayout(context);
            mColumns[i].setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 gives each column an equal share of the row, which is the
            // getWidth() / COLUMN_COUNT width fillColumns measures children at.
            columnsRow.addView(mColumns[i], new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        content.addView(columnsRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View footerView = inflater.inflate(R.layout.common_listview_foot, content, false);
        mFooterContent = footerView.findViewById(R.id.foot_content);
        mFooterProgressBar = (ProgressBar) footerView.findViewById(R.id.foot_progressBar);
        mFooterHintView = (TextView) footerView.findViewById(R.id.foot_tipsTextView);
        // A second way to load more, besides scrolling to the bottom; startLoadMore applies the
        // same guards either way.
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        content.addView(footerView);

        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts collapsed: the top padding becomes minus the natural height. updateFooter then
        // hides the footer, since load-more starts disabled.
        setHeaderVisibleHeight(0);
        updateFooter();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mScrollView.measure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize keeps the scroll view's measured size within the limits of the specs this
        // view was given.
        setMeasuredDimension(resolveSize(mScrollView.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(mScrollView.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Converts this view's bounds into local coordinates so the scroll view fills it exactly.
        mScrollView.layout(0, 0, r - l, b - t);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Detaches from the old adapter so its data changes stop rebuilding this view.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // Views from the old adapter must not be offered to the new one as convertView, so the
        // cache is dropped before the rebuild.
        mItemViews.clear();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillColumns();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
        // Children get click handlers only while fillColumns runs with a listener set, so a
        // rebuild is needed for a new listener to reach existing items.
        fillColumns();
    }

    /** 按 adapter 重新排列两列，已有的子 View 作为 convertView 复用 */
    private void fillColumns() {
        for (LinearLayout column : mColumns) {
            column.removeAllViews();
        }
        // Each pass first empties both columns; with a null adapter the count is 0 and the columns
        // stay empty.
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        int[] heights = new int[COLUMN_COUNT];
        int columnWidth = getWidth() / COLUMN_COUNT;
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            // Ties go to the lower column index because the test is strict: heights {250, 250}
            // place the item in column 0, while {300, 250} place it in column 1.
            int shortest = 0;
            for (int c = 1; c < COLUMN_COUNT; c++) {
                if (heights[c] < heights[shortest]) {
                    shortest = c;
                }
            }
            // Reuse is by position only: the view made last time for position i is offered again
            // for position i.
            View convertView = i < mItemViews.size() ? mItemViews.get(i) : null;
            final View child = mAdapter.getView(i, convertView, mColumns[shortest]);
            // A view the adapter returns may still have a parent, and addView would throw
            // IllegalStateException in that case, so it is detached first.
            if (child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            mColumns[shortest].addView(child);
            if (getOnItemClickListener() != null) {
                final int position = i;
                // position is a final copy of i so each handler reports its own adapter position
                // and id.
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performItemClick(child, position, mAdapter.getItemId(position));
                    }
                });
            }
            if (columnWidth > 0) {
                // Measures at the exact column width with unbounded height to get the item's
                // natural height, which is what balances the columns. For example, a width of 1080
                // gives columns of 540.
                child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                heights[shortest] += child.getMeasuredHeight();
            } else {
                // 尚未布局、宽度未知时轮流放
                heights[shortest] += 1;
            }
            views.add(child);
        }
        // The cache is replaced only after the loop, so every convertView offered during this pass
        // comes from the previous one.
        mItemViews.clear();
        mItemViews.addAll(views);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /** 是否允许加载更多 */
    public void setPullLoadEnable(boolean enable) {
        // Clearing mPullLoading here also abandons any load still in progress, and updateFooter
        // puts the footer back in its idle state.
        mEnablePullLoad = enable;
        mPullLoading = false;
        updateFooter();
    }

    public void stopRefresh() {
        // Collapses the header and resets the arrow and hint to the "pull to refresh" state.
        mPullRefreshing = false;
        setHeaderVisibleHeight(0);
        setHeaderState(false);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        updateFooter();
    }

    private void startLoadMore() {
        // Refused while disabled, already loading, or refreshing; a refused call changes nothing
        // on screen.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        // The footer shows progress until stopLoadMore or setPullLoadEnable resets it.
        mFooterProgressBar.setVisibility(View.VISIBLE);
        mFooterHintView.setText(R.string.loading_data);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void updateFooter() {
        // Hides the whole footer while load-more is disabled and always returns it to the idle
        // "load more" text without a spinner.
        mFooterContent.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
        mFooterProgressBar.setVisibility(View.GONE);
        mFooterHintView.setText(R.string.load_more);
    }

    private void setHeaderState(boolean readyToRelease) {
        // The arrow comes back and the spinner hides in both states; only the hint text depends on
        // readyToRelease.
        mHeaderArrow.setVisibility(View.VISIBLE);
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderHintView.setText(readyToRelease ? R.string.release_to_refresh : R.string.pull_to_refresh);
    }

    private int getHeaderVisibleHeight() {
        // Ranges from 0, when the top padding is minus the natural height, upward without limit as
        // the pull continues.
        return mHeaderView.getPaddingTop() + mHeaderViewHeight;
    }

    private void setHeaderVisibleHeight(int height) {
        // Clamped so the top padding never goes below minus the natural height.
        if (height < 0) {
            height = 0;
        }
        // With a natural height of 120, a visible height of 60 sets the top padding to -60, and 0
        // sets it to -120.
        mHeaderView.setPadding(0, height - mHeaderViewHeight, 0, 0);
    }

    /** 处理下拉与滑到底部的 ScrollView */
    private class PullScrollView extends ScrollView {
        /**
         * -1 means no gesture is being tracked; it is reset on up or cancel.
         */
        private float mLastY = -1;

        PullScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // If no ACTION_DOWN reached this method, the first move sets the baseline, so
                    // its delta is 0.
                    if (mLastY == -1) {
                        mLastY = ev.getRawY();
                    }
                    float deltaY = ev.getRawY() - mLastY;
                    mLastY = ev.getRawY();
                    // The header moves only when not refreshing, the content is scrolled to the
                    // top, and the header is already open or the finger moves down. Returning true
                    // consumes the move, so the content does not scroll at the same time.
                    if (!mPullRefreshing && getScrollY() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                        // Finger movement is damped by OFFSET_RADIO: a 90 px drag adds 90 / 1.8 =
                        // 50 px of header.
                        setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
                        setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mLastY = -1;
                    // On release, a header pulled beyond its full height snaps to exactly that
                    // height and starts the refresh. A shorter pull just collapses.
                    if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
                        if (getHeaderVisibleHeight() > mHeaderViewHeight) {
                            mPullRefreshing = true;
                            setHeaderVisibleHeight(mHeaderViewHeight);
                            mHeaderArrow.setVisibility(View.GONE);
                            mHeaderProgressBar.setVisibility(View.VISIBLE);
                            mHeaderHintView.setText(R.string.refreshing);
                            if (mListViewListener != null) {
                                mListViewListener.onRefresh();
                            }
                        } else {
                            setHeaderVisibleHeight(0);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Every event, including the moves handled above, still reaches ScrollView so its own
            // gesture tracking stays consistent.
            return super.onTouchEvent(ev);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // With content 2000 tall, a viewport 800 tall and scrollY rising to 1200, 1200 + 800
            // >= 2000 triggers; scrolling back up never does.
            View content = getChildAt(0);
            // 滑到底部时加载更多
            if (content != null && t > oldt && t + getHeight() >= content.getHeight()) {
                startLoadMore();
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Only width changes matter, because column width is the only size fillColumns uses.
            // The rebuild is posted so that adding and removing views happens after the current
            // layout pass, not during it.
            if (w != oldw && mAdapter != null) {
                // 知道宽度后按真实高度重新排列
                post(new Runnable() {
                    @Override
                    public void run() {
                        fillColumns();
                    }
                });
            }
        }
    }

    /** 下拉刷新、加载更多的回调 */
    public interface IXListViewListener {
        /**
         * Called once for each release past the threshold; the host should call stopRefresh when
         * done.
         */
        void onRefresh();

        /**
         * Called when a load starts; the host should call stopLoadMore, or
         * setPullLoadEnable(false) when nothing is left.
         */
        void onLoadMore();
    }
}
