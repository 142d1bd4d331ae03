package me.yokeyword.indexablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the IndexableStickyListView library's IndexableAdapter: makes the rows of an
 * IndexableStickyListView. Title rows are a TextView (the list shows the view at the root of what
 * onCreateTitleViewHolder returns); item rows are a ViewHolder bound to an item.
 */
public abstract class IndexableAdapter<T extends a_2> {

	public static class ViewHolder {

		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	protected abstract TextView onCreateTitleViewHolder(ViewGroup parent);

	protected abstract ViewHolder onCreateViewHolder(ViewGroup parent);

	protected abstract void onBindViewHolder(ViewHolder holder, T item);

	@SuppressWarnings("unchecked")
	void bind(ViewHolder holder, a_2 item) {
		onBindViewHolder(holder, (T) item);
	}
}
