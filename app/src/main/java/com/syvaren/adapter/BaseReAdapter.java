/*
 * Forwards RecyclerView's create and bind calls to two abstract methods and casts each holder to
 * the subclass's VH, so subclasses never cast. The list is held by reference, so its owner changes
 * it and then notifies.
 */
package com.syvaren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter base over the caller's list: createView builds a row holder and
 * onViewHolder binds item data to it. canLoad records whether a further page may still come;
 * BaseUpAdapter shows that as a footer row.
 */
public abstract class BaseReAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected Context mContext;
	protected List<T> mList;
	/**
	 * True while the list may still grow by another page.
	 */
	protected boolean loadMore;

	public BaseReAdapter(Context mContext, List<T> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createView(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder must be the VH that createView built. Any other kind fails with
		// ClassCastException when onViewHolder is entered.
		onViewHolder((VH) holder, position);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	public void canLoad(boolean loadMore) {
		// Only stores the flag: this class draws nothing for it and does not notify.
		this.loadMore = loadMore;
	}

	public abstract RecyclerView.ViewHolder createView(ViewGroup parent, int viewType);

	public abstract void onViewHolder(VH viewHolder, int position);
}
