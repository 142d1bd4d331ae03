/*
 * Stacks a ListView, a pinned group title (added at child index 1, above the list) and a
 * right-hand index bar in one FrameLayout. rebuild() flattens the header groups and the filtered,
 * sorted items into title and item rows; RowAdapter renders these through the caller's
 * IndexableAdapter, and the index bar takes each distinct mark from the title rows. Scrolling
 * calls updateSticky to retitle the pinned header and push it up as the next title arrives.
 * Nothing is listed until setAdapter has run, because getCount gives zero while no adapter is set.
 */
package me.yokeyword.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the IndexableStickyListView library's list: the header groups given to bindDatas
 * (each under its title), then the items in groups by the first letter of their names (A to Z by
 * pinyin initial, then #), sorted within a group. The title of the group at the top stays pinned
 * above the list; an index bar on the right jumps to a group. searchTextChange shows only the
 * items whose name contains the text or whose pinyin initials begin with it (an empty text shows
 * everything again). Clicks on items and titles go to their listeners.
 */
public class IndexableStickyListView extends FrameLayout {

	public interface OnItemContentClickListener {
		void onItemClick(View v, a_2 originalItem);
	}

	public interface OnItemTitleClickListener {
		void onItemClick(View v, String originalItem);
	}

	/** GB2312 codes where the level-1 hanzi (ordered by pinyin) of each initial begin. */
	private static final int[] GB2312_STARTS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2,
			0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB,
			0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	private static final Charset GB2312 = Charset.forName("GB2312");

	/** A title row (item null) or an item row, with the title and index mark of its group. */
	private static final class Row {
		final String group;
		final String index;
		final a_2 item;

		Row(String group, String index, a_2 item) {
			this.group = group;
			this.index = index;
			this.item = item;
		}
	}

	private final ListView mListView;
	private final IndexBar mIndexBar;
	private final RowAdapter mRowAdapter = new RowAdapter();
	private final List<a_2> mItems = new ArrayList<a_2>();
	private final List<b> mHeaders = new ArrayList<b>();
	private final List<Row> mRows = new ArrayList<Row>();
	private IndexableAdapter<?> mAdapter;
	private View mStickyView;
	private TextView mStickyTitle;
	private String mSearch = "";
	private OnItemContentClickListener mContentListener;
	private OnItemTitleClickListener mTitleListener;

	public IndexableStickyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new ListView(context);
		mListView.setAdapter(mRowAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Row row = mRows.get(position);
				if (row.item == null) {
					if (mTitleListener != null) {
						mTitleListener.onItemClick(view, row.group);
					}
				} else if (mContentListener != null) {
					mContentListener.onItemClick(view, row.item);
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				updateSticky();
			}
		});
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndexBar = new IndexBar(context);
		addView(mIndexBar, new LayoutParams(dp(24), LayoutParams.MATCH_PARENT, Gravity.END));
	}

	public <T extends a_2> void setAdapter(IndexableAdapter<T> adapter) {
		mAdapter = adapter;
		if (mStickyView != null) {
			removeView(mStickyView);
		}
		mStickyTitle = adapter.onCreateTitleViewHolder(this);
		mStickyView = rootOf(mStickyTitle);
		addView(mStickyView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP));
		mRowAdapter.notifyDataSetChanged();
		updateSticky();
	}

	/** Shows the headers' groups, then the items grouped by initial. */
	public <T extends a_2> void bindDatas(List<T> items, b... headers) {
		mItems.clear();
		mItems.addAll(items);
		mHeaders.clear();
		Collections.addAll(mHeaders, headers);
		rebuild();
	}

	/** Filters the items by the text; an empty text shows all again with the header groups. */
	public void searchTextChange(String text) {
		mSearch = text == null ? "" : text.trim();
		rebuild();
	}

	public void setOnItemContentClickListener(OnItemContentClickListener listener) {
		mContentListener = listener;
	}

	public void setOnItemTitleClickListener(OnItemTitleClickListener listener) {
		mTitleListener = listener;
	}

	private void rebuild() {
		mRows.clear();
		boolean searching = mSearch.length() > 0;
		if (!searching) {
			for (b header : mHeaders) {
				mRows.add(new Row(header.title, header.index, null));
				for (a_2 item : header.items) {
					mRows.add(new Row(header.title, header.index, item));
				}
			}
		}
		List<a_2> shown = new ArrayList<a_2>();
		for (a_2 item : mItems) {
			if (!searching || matches(item.a(), mSearch)) {
				shown.add(item);
			}
		}
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(shown, new Comparator<a_2>() {
			@Override
			public int compare(a_2 left, a_2 right) {
				int byInitial = sortKey(initialOf(left.a())) - sortKey(initialOf(right.a()));
				return byInitial != 0 ? byInitial : collator.compare(String.valueOf(left.a()),
						String.valueOf(right.a()));
			}
		});
		String group = null;
		for (a_2 item : shown) {
			String initial = String.valueOf(initialOf(item.a()));
			if (!initial.equals(group)) {
				group = initial;
				mRows.add(new Row(group, group, null));
			}
			mRows.add(new Row(group, group, item));
		}
		List<String> indexes = new ArrayList<String>();
		for (Row row : mRows) {
			if (row.item == null && !indexes.contains(row.index)) {
				indexes.add(row.index);
			}
		}
		mIndexBar.setIndexes(indexes);
		mRowAdapter.notifyDataSetChanged();
		updateSticky();
	}

	/** Pins the title of the group at the top; the next group's title pushes it up. */
	private void updateSticky() {
		if (mStickyView == null) {
			return;
		}
		int first = mListView.getFirstVisiblePosition();
		if (mRows.isEmpty() || first >= mRows.size()) {
			mStickyView.setVisibility(View.GONE);
			return;
		}
		mStickyView.setVisibility(View.VISIBLE);
		mStickyTitle.setText(mRows.get(first).group);
		float offset = 0;
		View next = mListView.getChildAt(1);
		if (first + 1 < mRows.size() && mRows.get(first + 1).item == null && next != null
				&& next.getTop() < mStickyView.getHeight()) {
			offset = next.getTop() - mStickyView.getHeight();
		}
		mStickyView.setTranslationY(offset);
	}

	private void jumpTo(String index) {
		for (int i = 0; i < mRows.size(); i++) {
			Row row = mRows.get(i);
			if (row.item == null && row.index.equals(index)) {
				mListView.setSelection(i);
				return;
			}
		}
	}

	private static boolean matches(String name, String text) {
		if (name == null) {
			return false;
		}
		return name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))
				|| initialsOf(name).startsWith(text.toUpperCase(Locale.ROOT));
	}

	private static char initialOf(String name) {
		return name == null || name.length() == 0 ? '#' : initialOf(name.charAt(0));
	}

	private static String initialsOf(String name) {
		StringBuilder initials = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			initials.append(initialOf(name.charAt(i)));
		}
		return initials.toString();
	}

	/** A-Z for a Latin letter or a level-1 hanzi (its pinyin initial), else '#'. */
	private static char initialOf(char c) {
		if (c < 0x80) {
			return Character.isLetter(c) ? Character.toUpperCase(c) : '#';
		}
		byte[] gb = String.valueOf(c).getBytes(GB2312);
		if (gb.length != 2) {
			return '#';
		}
		int code = ((gb[0] & 0xff) << 8) | (gb[1] & 0xff);
		for (int i = 0; i < INITIALS.length(); i++) {
			if (code >= GB2312_STARTS[i] && code < GB2312_STARTS[i + 1]) {
				return INITIALS.charAt(i);
			}
		}
		return '#';
	}

	/** '#' after Z. */
	private static int sortKey(char initial) {
		return initial == '#' ? 'Z' + 1 : initial;
	}

	private static View rootOf(View view) {
		while (view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		return view;
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAdapter == null ? 0 : mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mRows.get(position).item == null ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = mRows.get(position);
			if (row.item == null) {
				TextView title;
				if (convertView == null) {
					title = mAdapter.onCreateTitleViewHolder(parent);
					convertView = rootOf(title);
					convertView.setTag(title);
				} else {
					title = (TextView) convertView.getTag();
				}
				title.setText(row.group);
				return convertView;
			}
			IndexableAdapter.ViewHolder holder;
			if (convertView == null) {
				holder = mAdapter.onCreateViewHolder(parent);
				convertView = holder.itemView;
				convertView.setTag(holder);
			} else {
				holder = (IndexableAdapter.ViewHolder) convertView.getTag();
			}
			mAdapter.bind(holder, row.item);
			return convertView;
		}
	}

	/** The marks of the groups, top to bottom; touching one shows its group. */
	private class IndexBar extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private List<String> indexes = new ArrayList<String>();

		IndexBar(Context context) {
			super(context);
			paint.setColor(Color.GRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
					context.getResources().getDisplayMetrics()));
		}

		void setIndexes(List<String> indexes) {
			this.indexes = indexes;
			invalidate();
		}

		private float cellHeight() {
			return indexes.isEmpty() ? 0 : Math.min(getHeight() / (float) indexes.size(), dp(20));
		}

		private float top() {
			return (getHeight() - cellHeight() * indexes.size()) / 2;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float cell = cellHeight();
			float top = top();
			Paint.FontMetrics metrics = paint.getFontMetrics();
			float baseline = (cell - metrics.ascent - metrics.descent) / 2;
			for (int i = 0; i < indexes.size(); i++) {
				canvas.drawText(indexes.get(i), getWidth() / 2f, top + cell * i + baseline, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getActionMasked();
			if (indexes.isEmpty()
					|| (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
				return true;
			}
			int i = (int) ((event.getY() - top()) / cellHeight());
			jumpTo(indexes.get(Math.max(0, Math.min(i, indexes.size() - 1))));
			return true;
		}
	}
}
