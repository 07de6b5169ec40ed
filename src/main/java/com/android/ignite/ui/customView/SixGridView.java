/*
 * Lays out up to six adapter views in a three-column grid of square cells. Each cell's side is a
 * third of the measured width. setAdapter fills the children. onLayout places them row by row,
 * stores each child's index as a tag and makes this view its click and long-click listener.
 * onClick and onLongClick read that tag back and pass the index to the registered listeners. A
 * click therefore reports a position only after a layout pass has set the tags.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.ignite.R;
import com.android.ignite.adapter.BaseListAdapter;

public class SixGridView extends ViewGroup implements View.OnClickListener, View.OnLongClickListener {
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;
	/**
	 * GridView的列数为3
	 */
	private final static int COL = 3;
	/**
	 * Adapter items past this count are never shown.
	 */
	private final static int MAX_COUNT = 6;// 最大显示的图片个数
	private int mGridLength;

	public SixGridView(Context context) {
		this(context, null);
	}

	public SixGridView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public void onClick(View v) {
		// The index comes from the tag that onLayout wrote under R.id.custom.
		int position = (Integer) v.getTag(R.id.custom);
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(v, position);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childrenCount = getChildCount();
		// Cells are square, so the same side length sets both the column width and the row height.
		mGridLength = getMeasuredWidth() / COL;
		for (int i = 0; i < childrenCount; i++) {
			View childrenView = getChildAt(i);
			childrenView.setTag(R.id.custom, i);
			childrenView.setOnClickListener(this);
			childrenView.setOnLongClickListener(this);
			// 将parent的width根据列数等分 和 每一个child的宽度 right - left 不同
			childrenView.layout(i % COL * mGridLength, i / COL * mGridLength, i % COL * mGridLength + mGridLength, i / COL * mGridLength + mGridLength);
		}
		// Rows are rounded up: 5 children give 1 row plus 1 for the remainder, so 2 rows.
		int heightSize = childrenCount / COL;
		if (childrenCount % COL != 0) {
		 heightSize++;
		}
		setMinimumHeight(heightSize * mGridLength);
	}

	@Override
	public boolean onLongClick(View v) {
		int position = (Integer) v.getTag(R.id.custom);
		if (onItemLongClickListener != null)
			return onItemLongClickListener.onItemLongClick(v, position);
		return false;

	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// size设置为父View给子View测量的大小
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childrenCount = getChildCount();
		for (int i = 0; i < childrenCount; i++) {
			// Each child gets the parent's own measure specs, not a cell-sized spec. Its final
			// size comes only from the layout call in onLayout.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}


	public void setAdapter(BaseListAdapter adapter) {
		removeAllViews();
		// Caps the item count at MAX_COUNT. An adapter with 10 items shows 6.
		int count = adapter.getCount() >MAX_COUNT ? MAX_COUNT : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// getView is called twice. The view from the second call is the one added. Positions
			// whose view is null are skipped, so the later children shift to lower indices.
			if(adapter.getView(i, null, this)!=null){
				addView(adapter.getView(i, null, this));
			}
		}
	}
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}
	public static interface OnItemClickListener {
		public void onItemClick(View v, int position);

	}
	public static interface OnItemLongClickListener {
		public boolean onItemLongClick(View v, int position);
	}
}
