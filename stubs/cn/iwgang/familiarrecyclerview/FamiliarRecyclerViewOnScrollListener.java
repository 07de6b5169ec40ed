// Small working replacement for FamiliarRecyclerView (cn.iwgang:familiarrecyclerview, served only by
// jcenter, which is gone): a scroll listener that, when scrolling stops, calls onScrolledToTop()
// if the first item is visible and onScrolledToBottom() if the last one is.
package cn.iwgang.familiarrecyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class FamiliarRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {
    private final RecyclerView.LayoutManager layoutManager;

    public FamiliarRecyclerViewOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        RecyclerView.LayoutManager manager = layoutManager != null ? layoutManager : recyclerView.getLayoutManager();
        int first;
        int last;
        if (manager instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int[] firsts = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
            int[] lasts = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            first = min(firsts);
            last = max(lasts);
        } else {
            return;
        }
        int count = manager.getItemCount();
        if (count == 0) {
            return;
        }
        if (first == 0) {
            onScrolledToTop();
        }
        if (last == count - 1) {
            onScrolledToBottom();
        }
    }

    private static int min(int[] values) {
        int result = Integer.MAX_VALUE;
        for (int value : values) {
            result = Math.min(result, value);
        }
        return result;
    }

    private static int max(int[] values) {
        int result = -1;
        for (int value : values) {
            result = Math.max(result, value);
        }
        return result;
    }

    public abstract void onScrolledToTop();

    public abstract void onScrolledToBottom();
}
