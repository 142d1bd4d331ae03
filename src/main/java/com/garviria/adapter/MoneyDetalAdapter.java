/*
 * Lists money records held as maps, each row showing a title, a dateline and an amount. The
 * amount's color depends on whether the record is income. Tapping a row opens DetalActivity with
 * six of the record's fields passed as trimmed string extras. Rows reuse a holder stored in the
 * view's tag, and the vHolder field is reassigned on each bind.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.DetalActivity;

import java.util.HashMap;
import java.util.List;

public class MoneyDetalAdapter extends BaseAdapter {
    private MoneyDetalViewHolder vHolder;
    private List<HashMap<String, Object>> list;
    private Context context;
    private LayoutInflater fInflater;

    public MoneyDetalAdapter(Context context, List<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
        fInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        // A null convertView means a new lv_moneydetal_item row; its three text views are found
        // once and kept in the tag.
        if (convertview == null) {
            convertview = fInflater.inflate(R.layout.lv_moneydetal_item, null);
            vHolder = new MoneyDetalViewHolder();
            vHolder.style = (TextView) convertview.findViewById(R.id.item_style);
            vHolder.time = (TextView) convertview.findViewById(R.id.item_time);
            vHolder.value = (TextView) convertview.findViewById(R.id.item_value);
            convertview.setTag(vHolder);
        } else {
            vHolder = (MoneyDetalViewHolder) convertview.getTag();
        }

        // To bind, each map needs non-null "title", "dateline", "amount" and "isincome" entries.
        // The click also reads "comment" and "unique", so those must be present when a row is
        // tapped.
        if (list != null && list.size() > 0) {
            vHolder.style.setText(list.get(position).get("title").toString()
                    .trim());
            vHolder.time.setText(list.get(position).get("dateline").toString()
                    .trim());
            vHolder.value.setText(list.get(position).get("amount").toString()
                    .trim());
            // An isincome of "1" colors the amount with themecolor and "0" colors it black. Any
            // other value leaves the color the view already had; on a recycled row that is the
            // previous record's color. For example, a "1" row reused for a "2" record stays
            // theme-colored.
            if (list.get(position).get("isincome").toString()
                    .trim().equals("1")) {
                vHolder.value.setTextColor(context.getResources().getColor(R.color.themecolor));
            }
            if (list.get(position).get("isincome").toString()
                    .trim().equals("0")) {
                vHolder.value.setTextColor(context.getResources().getColor(R.color.black));
            }


            // The fields are read by position when the tap happens, not at bind time. The listener
            // is replaced on each bind, so a reused view sends the record it now shows.
            convertview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetalActivity.class);
                    String amount = list.get(position).get("amount")
                            .toString().trim();
                    String comment = list.get(position).get("comment")
                            .toString().trim();
                    String isincome = list.get(position).get("isincome")
                            .toString().trim();
                    String dateline = list.get(position).get("dateline")
                            .toString().trim();
                    String unique = list.get(position).get("unique").toString()
                            .trim();
                    String title = list.get(position).get("title").toString()
                            .trim();
                    intent.putExtra("amount", amount);
                    intent.putExtra("comment", comment);
                    intent.putExtra("isincome", isincome);
                    intent.putExtra("dateline", dateline);
                    intent.putExtra("unique", unique);
                    intent.putExtra("title", title);
                    context.startActivity(intent);
                }
            });
        }

        return convertview;
    }


    /**
     * Holds the three text views so a reused row skips findViewById.
     */
    class MoneyDetalViewHolder {  //定义一个内部类来存储控件句柄
        TextView style;
        TextView time;
        TextView value;
    }
}
