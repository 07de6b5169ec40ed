// Small working replacement for FamiliarRecyclerView (cn.iwgang:familiarrecyclerview, served only by
// jcenter, which is gone): a RecyclerView that shows header views before and footer views after
// the items of the adapter it is given, and reports item clicks with the position in that adapter.
// Without a layout manager it lays items out in a vertical list, as the library does by default.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamiliarRecyclerView extends RecyclerView {
    private final List<View> headerViews = new ArrayList<View>();
    private final List<View> footerViews = new ArrayList<View>();
    /** View type of each header and footer view; item types of the adapter are left as they are. */
    private final Map<View, Integer> viewTypes = new HashMap<View, Integer>();
    private int nextViewType = Integer.MIN_VALUE;
    private WrapAdapter wrapAdapter;
    private OnItemClickListener onItemClickListener;

    public FamiliarRecyclerView(Context context) {
        this(context, null);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    public void addHeaderView(View view) {
        if (headerViews.contains(view)) {
            return;
        }
        viewTypes.put(view, nextViewType++);
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyItemInserted(headerViews.size() - 1);
        }
    }

    public void addFooterView(View view) {
        if (footerViews.contains(view)) {
            return;
        }
        viewTypes.put(view, nextViewType++);
        footerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyItemInserted(wrapAdapter.getItemCount() - 1);
        }
    }

    public boolean removeFooterView(View view) {
        int index = footerViews.indexOf(view);
        if (index < 0) {
            return false;
        }
        int position = wrapAdapter == null ? -1
                : headerViews.size() + wrapAdapter.inner.getItemCount() + index;
        footerViews.remove(index);
        viewTypes.remove(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyItemRemoved(position);
        }
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(FamiliarRecyclerView parent, View view, int position);
    }

    private static final class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View view) {
            super(view);
        }
    }

    /** Puts the header and footer views around the items of the given adapter. */
    private final class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter<ViewHolder> inner;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            inner = adapter;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + headerViews.size(), count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start + headerViews.size(), count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + headerViews.size(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + headerViews.size(), count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        /** The header or footer view at this position, or null for an item of the inner adapter. */
        private View fixedViewAt(int position) {
            if (position < headerViews.size()) {
                return headerViews.get(position);
            }
            int footerIndex = position - headerViews.size() - inner.getItemCount();
            return footerIndex >= 0 ? footerViews.get(footerIndex) : null;
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + inner.getItemCount() + footerViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            View fixed = fixedViewAt(position);
            return fixed != null ? viewTypes.get(fixed) : inner.getItemViewType(position - headerViews.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            for (Map.Entry<View, Integer> entry : viewTypes.entrySet()) {
                if (entry.getValue() == viewType) {
                    View view = entry.getKey();
                    // Header and footer views take the full width (or height) of the list.
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new FixedViewHolder(view);
                }
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof FixedViewHolder) {
                return;
            }
            inner.onBindViewHolder(holder, position - headerViews.size());
            if (onItemClickListener != null) {
                final ViewHolder itemHolder = holder;
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(FamiliarRecyclerView.this, v,
                                itemHolder.getAdapterPosition() - headerViews.size());
                    }
                });
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // In a grid, header and footer views take a whole row.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
                final GridLayoutManager.SpanSizeLookup itemLookup = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return fixedViewAt(position) != null ? grid.getSpanCount()
                                : itemLookup.getSpanSize(position - headerViews.size());
                    }
                });
            }
        }
    }
}
