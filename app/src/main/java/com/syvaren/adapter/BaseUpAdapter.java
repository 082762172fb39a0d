/*
 * Data rows keep positions 0 to size-1. The footer, when present, takes position size and is never
 * handed to the subclass, so subclasses deal only with their own rows.
 */
package com.syvaren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.List;

/**
 * Paging RecyclerView adapter: after the rows it shows a spinning "loading more" footer while
 * canLoad(true) holds and the list is not empty; canLoad(false) removes it.
 */
public abstract class BaseUpAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseReAdapter<T, VH> {
	/**
	 * Negative, so it cannot clash with the 0 used for every data row.
	 */
	private static final int TYPE_FOOTER = -1;

	public BaseUpAdapter(Context mContext, List<T> mList) {
		super(mContext, mList);
	}

	private boolean hasFooter() {
		return loadMore && mList != null && mList.size() > 0;
	}

	@Override
	public int getItemCount() {
		// For example, 10 rows with loading on give 11 positions, and the last is the footer.
		return super.getItemCount() + (hasFooter() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// All data rows share type 0, so createView always receives 0.
		return hasFooter() && position == mList.size() ? TYPE_FOOTER : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType != TYPE_FOOTER) {
			return super.onCreateViewHolder(parent, viewType);
		}
		// Built in code with a centred spinner, so subclasses need no footer layout.
		FrameLayout footer = new FrameLayout(mContext);
		footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ProgressBar progressBar = new ProgressBar(mContext);
		footer.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return new RecyclerView.ViewHolder(footer) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The footer has nothing to bind. Passing it on would give onViewHolder a holder that is
		// not its VH and fail the cast.
		if (holder.getItemViewType() != TYPE_FOOTER) {
			super.onBindViewHolder(holder, position);
		}
	}

	@Override
	public void canLoad(boolean loadMore) {
		boolean had = hasFooter();
		super.canLoad(loadMore);
		// Notifies only when the footer appears or disappears. Calling canLoad(true) twice, or any
		// call while the list is empty, changes nothing on screen.
		if (had != hasFooter()) {
			notifyDataSetChanged();
		}
	}
}
