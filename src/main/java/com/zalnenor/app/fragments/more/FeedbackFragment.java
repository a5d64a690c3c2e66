package com.zalnenor.app.fragments.more;

import android.content.Intent;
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
import com.zalnenor.app.helpers.FacebookShare;

/**
 * Lists the entries of R.array.feedback_list_items. A tap passes the row position to
 * MoreActivity.showFeedbackDetails. The Share row can post through Facebook, and MoreActivity does
 * not drive FacebookShare itself, so this fragment forwards the lifecycle calls FacebookShare
 * needs; MoreActivity hands its activity results to onActivityResult.
 */
public class FeedbackFragment extends Fragment {

    public FeedbackFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Facebook share
        FacebookShare.getInstance().onCreate(getActivity(), savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        ListView list = (ListView) view.findViewById(R.id.list);

        String[] listValues = getResources().getStringArray(R.array.feedback_list_items);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_simple_item,
                R.id.list_item_title, listValues);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position is the index into feedback_list_items: Send Us Feedback, Rate Us,
                // Share, the order showFeedbackDetails expects.
                ((MoreActivity) getActivity()).showFeedbackDetails(position);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FacebookShare.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        FacebookShare.getInstance().onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Facebook share
        FacebookShare.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Facebook share
        FacebookShare.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook share
        FacebookShare.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
