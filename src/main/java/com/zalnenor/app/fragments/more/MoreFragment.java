package com.zalnenor.app.fragments.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalnenor.app.R;
import com.zalnenor.app.activities.MoreActivity;

/**
 * Root list of the More section, the entries of R.array.more_list_items. A tap passes the row
 * position to MoreActivity.showDetails. FeedbackFragment lists its own rows the same way.
 */
public class MoreFragment extends Fragment {

    public MoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        ListView list = (ListView) view.findViewById(R.id.list);

        String[] listValues = getResources().getStringArray(getListItems());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_simple_item,
                R.id.list_item_title, listValues);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onListItemClick(position);
            }
        });

        return view;
    }

    protected int getListItems() {
        return R.array.more_list_items;
    }

    /**
     * position is the index into more_list_items, so the array order must match the cases of
     * showDetails: Saved Articles, Submit News, QR Code, Info, Settings, Send Feedback.
     */
    protected void onListItemClick(int position) {
        ((MoreActivity) getActivity()).showDetails(position);
    }
}
