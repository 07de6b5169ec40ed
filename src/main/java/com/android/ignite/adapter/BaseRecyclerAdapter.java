/*
 * Base for RecyclerView adapters that keep their own item list and one item layout.
 * onCreateViewHolder inflates the layout into a BaseViewHolder; onBindViewHolder calls bindItem,
 * which hands the item to the subclass's bindData and then attaches a click listener that reports
 * the position to the registered OnItemClickListener. Subclasses may choose a layout per view type
 * by overriding getItemLayoutId.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

	protected List<T> items = new ArrayList<T>(); // 条目数据
	protected final int layoutId; // 该adapter服用的条目布局
	OnItemClickListener listener; // 条目的点击监听器
	protected Context context;

	/**
	 * The given collection is copied into the adapter's own list, so later changes to it do not
	 * reach the adapter; a null collection makes addAll throw.
	 */
	public BaseRecyclerAdapter(RecyclerView container, Collection<T> items,
			int layoutId) {
		this.layoutId = layoutId;
		this.context = container.getContext();
		this.items.addAll(items);
	}

	protected View createItemView(ViewGroup parent, int viewType) {
		int layoutId = getItemLayoutId(viewType);// 获取条目布局
		View itemView = LayoutInflater.from(parent.getContext()).inflate(
				layoutId, parent, false);
		return itemView;
	}

	public T getItem(int position) {
		return items.get(position);
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void bindItem(BaseViewHolder holder, int position) {
		bindData(holder, position, getItem(position)); // 转由子类实现
		setItemClickListener(holder, position);
	}

	protected abstract void bindData(BaseViewHolder holder, int position,
			T data);

	/** 添加一组新数据 */
	public void addItems(List<T> results) {
		// Null is ignored and no change notification is sent, so the caller has to notify, unlike
		// appendItems.
		if (results != null) {
			items.addAll(results);
		}
	}

	protected int getItemLayoutId(int viewType) {
		return layoutId; // 子类可以根据需要实现
	}

	public BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
		View itemView = createItemView(parent, viewType);
		BaseViewHolder holder = new BaseViewHolder(itemView);
		return holder;
	}

	protected void setItemClickListener(BaseViewHolder holder,
			final int position) {
		// A fresh listener is created on every bind, so a recycled row reports the position it was
		// last bound to.
		holder.itemView.setOnClickListener(new ItemClickListener(this, position));
	}

	public void appendItems(List<T> result) {
		items.addAll(result);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((BaseViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return buildViewHolder(parent, viewType);
	}

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

}
