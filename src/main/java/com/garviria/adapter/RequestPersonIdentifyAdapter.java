/*
 * Builds the rows of a list for choosing a person, each showing a name, a gold count and a strip
 * of title and grade icons loaded by the shared scroll image loader. A holder in each row's tag
 * keeps its child views, so every bind clears the reused icon strip and fills it again. Tapping a
 * row compares that row's gold with RequestPersonIdentifyActivity.golds. If the row's gold is
 * larger, a short toast is shown; otherwise uname, gold and uid go back to the calling activity
 * with result code 100 and it finishes, so the context must be an Activity.
 */
package com.garviria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.RequestPersonIdentifyActivity;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.World;

import java.util.List;
import java.util.Map;

public class RequestPersonIdentifyAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	/**
	 * Caches a row's child views so a reused row does not look them up again.
	 */
	class PersonIdentifyViewHolder {
		TextView nameView;
		TextView goldView;
		LinearLayout iconLayout;
	}

	public RequestPersonIdentifyAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is the position itself.
		return arg0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		PersonIdentifyViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(this.context).inflate(
					R.layout.request_person_identify_item, null);
			holder = new PersonIdentifyViewHolder();
			holder.nameView = (TextView) view
					.findViewById(R.id.search_person_name);
			holder.iconLayout = (LinearLayout) view.findViewById(R.id.ll_icon);
			holder.goldView = (TextView) view.findViewById(R.id.yuanbao_count);
			view.setTag(holder);
		} else {
			holder = (PersonIdentifyViewHolder) view.getTag();
		}

		if (this.list != null && this.list.size() > 0) {
			// Declared final because the click listener below captures it and reads it again when
			// the row is tapped.
			final Map<String, Object> item = this.list.get(pos);// 每一项ITEM的数据集合
			holder.nameView.setText(item.get("uname").toString());

			holder.goldView.setText(item.get("gold").toString());
			// 清空Layout
			if (holder.iconLayout.getChildCount() > 0) {
				holder.iconLayout.removeAllViews();
			}

			// Each title map must hold both "titleImage" and "gradeImage", since both are read
			// with toString.
			List<Map<String, String>> titleList = (List<Map<String, String>>) item
					.get("title");
			if (titleList != null && titleList.size() > 0) {
				for (int i = 0; i < titleList.size(); i++) {
					// One icon view is made for each title entry and added in list order, so the
					// strip's length equals the title count.
					View iconView = LayoutInflater.from(this.context).inflate(
							R.layout.lv_icon, null);
					ImageView titleIcon = (ImageView) iconView
							.findViewById(R.id.titleImage);
					ImageView gradeIcon = (ImageView) iconView
							.findViewById(R.id.gradeImage);
					// 清空图片
					titleIcon.setImageBitmap(null);
					gradeIcon.setImageBitmap(null);
					// 填充数据
					World.scrollimageloader.loadImage(ApiConfig.thumbUrl150
							+ titleList.get(i).get("titleImage").toString(),
							titleIcon);

					World.scrollimageloader.loadImage(ApiConfig.thumbUrl150
							+ titleList.get(i).get("gradeImage").toString(),
							gradeIcon);

					holder.iconLayout.addView(iconView);
				}
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String gold = item.get("gold").toString();
					// Both values are parsed as decimal ints. For example, row gold "30" against
					// own gold "20" shows the toast, while "20" against "20" goes on to return the
					// selection.
					int hisgolds = Integer.valueOf(gold).intValue();
					int mygolds = Integer.valueOf(
							RequestPersonIdentifyActivity.golds).intValue();
					if (hisgolds > mygolds) {
						Toast.makeText(context, "您的元宝数不足", Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						String uname = item.get("uname").toString();
						String uid = item.get("uid").toString();
						// Gold is passed back as the same string that was parsed, not as the int.
						Intent intent = new Intent();
						intent.putExtra("uname", uname);
						intent.putExtra("gold", gold);
						intent.putExtra("uid", uid);
						((Activity) context).setResult(100, intent);
						((Activity) context).finish();
					}
				}
			});
		}
		return view;
	}
}
