/*
 * Shows a list of titles for a popup, with the row at selectedItem highlighted in the light blue
 * app color with white text. All titles are added in the constructor, and a ViewHolder in each
 * row's tag caches the title view and its layout.
 */
package com.zalnenor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalnenor.app.R;

import java.util.List;

public class PopupListAdapter extends ArrayAdapter<String> {

    private final LayoutInflater inflater;
    /**
     * Index of the highlighted row; a value matching no position, such as -1, leaves every row
     * plain.
     */
    private int selectedItem = 0;

    public PopupListAdapter(Context context, int selectedItemId, List<String> data) {
        super(context, R.layout.rss_item);
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedItem = selectedItemId;
        for (String title : data) {
            add(title);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popup_list_item, null, true);
            holder = new ViewHolder(
                    (TextView) convertView.findViewById(R.id.title_tv),
                    convertView.findViewById(R.id.list_item_layout));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleTv.setText(getItem(position));
        // Both branches set the background and text color because rows are recycled; setting only
        // the highlight would leave it on whatever row later reuses that view.
        if (position == selectedItem) {
            holder.layout.setBackgroundColor(getContext().getResources().getColor(R.color.app_blue_light));
            holder.titleTv.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            holder.layout.setBackgroundResource(R.drawable.popup_list_item_background);
            holder.titleTv.setTextColor(getContext().getResources().getColor(R.color.dark_grey));
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView titleTv;
        private View layout;

        public ViewHolder(TextView titleTv, View layout) {
            this.titleTv = titleTv;
            this.layout = layout;
        }
    }
}
