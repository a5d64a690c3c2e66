/*
 * Shows the app's info menu as a list of titles from a string array, with the app version beside
 * one row. Tapping a row passes its position to the hosting MoreActivity, which is stored once the
 * activity is created and then used by the click listener. The inner adapter reuses row views
 * through a ViewHolder kept in each view's tag.
 */
package com.zalnenor.app.fragments.more;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnenor.app.App;
import com.zalnenor.app.R;
import com.zalnenor.app.activities.MoreActivity;

public class InfoFragment extends Fragment {

    private MoreActivity activity;

    public InfoFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a MoreActivity, or this cast throws; this runs after onCreateView but
        // before rows can be tapped, so the click listener finds it set.
        activity = (MoreActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // Read once per view creation and handed to the adapter for the version row.
        String versionName = App.getAppVersion(getActivity());

        ListView list = (ListView) view.findViewById(R.id.list);

        String[] listValues = getResources().getStringArray(R.array.info_list_items);
        InfoListAdapter adapter = new InfoListAdapter(getActivity(), listValues, versionName);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Passes only the row index, so rows map to details by their order in
                // info_list_items.
                activity.showInfoDetails(position);
            }
        });

        return view;
    }

    /**
     * Takes the version string at construction so getView can fill it in without reading it again.
     */
    private class InfoListAdapter extends ArrayAdapter<String> {

        private final String versionName;

        public InfoListAdapter(Context context, String[] values, String versionName) {
            super(context, R.layout.list_info_item, values);

            this.versionName = versionName;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;

            // A new row is inflated only when the list has no view to recycle; its TextViews are
            // looked up once and cached in the tag.
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_info_item, null, true);

                viewHolder = new ViewHolder(
                        (TextView) view.findViewById(R.id.list_item_title),
                        (TextView) view.findViewById(R.id.list_item_value));
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.listItemTitle.setText(getItem(position));

            // Only the sixth row (index 5) shows the version. Visibility is set in both branches
            // because a recycled view may still carry the state of the row it showed before.
            if (position == 5) {
                viewHolder.listItemValue.setVisibility(View.VISIBLE);
                viewHolder.listItemValue.setText(versionName);
            } else {
                viewHolder.listItemValue.setVisibility(View.GONE);
            }

            return view;
        }

        private class ViewHolder {

            public TextView listItemTitle, listItemValue;

            private ViewHolder(TextView itemTitle, TextView itemValue) {
                listItemTitle = itemTitle;
                listItemValue = itemValue;
            }
        }
    }
}
