/*
 * Repeats itself every 16 ms on the owning StickyScrollView. On each run it invalidates the area
 * where the pinned sticky view is drawn, so that view keeps redrawing. StickyScrollView posts it
 * while a sticky view is pinned and removes it when none is.
 */
package com.android.ignite.ui.customView;

class StickyInvalidateTask implements Runnable {
	final StickyScrollView owner;

	StickyInvalidateTask(StickyScrollView scrollView) {
		owner = scrollView;
	}

	@Override
	public void run() {
		if (owner.mCurrentStickyView != null) {
			int l = owner.mCurrentStickyView.getLeft();
			int t = owner.mCurrentStickyView.getTop();
			int r = owner.mCurrentStickyView.getRight();
			// The bottom includes the scroll position and the push-up offset, so the region
			// reaches down to where the pinned copy is drawn.
			int b = owner.mStickyViewTopOffset + owner.getScrollY()
					+ owner.mCurrentStickyView.getHeight();
			owner.invalidate(l, t, r, b);
		}
		owner.postDelayed(this, 16);
	}

}
