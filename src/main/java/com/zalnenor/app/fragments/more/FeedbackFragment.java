package com.zalnenor.app.fragments.more;

import android.content.Intent;
import android.os.Bundle;

import com.zalnenor.app.R;
import com.zalnenor.app.activities.MoreActivity;
import com.zalnenor.app.helpers.FacebookShare;

/**
 * Lists the entries of R.array.feedback_list_items as MoreFragment lists its own. A tap passes the
 * row position to MoreActivity.showFeedbackDetails. The Share row can post through Facebook, and
 * MoreActivity does not drive FacebookShare itself, so this fragment forwards the lifecycle calls
 * FacebookShare needs; MoreActivity hands its activity results to onActivityResult.
 */
public class FeedbackFragment extends MoreFragment {

    public FeedbackFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Facebook share
        FacebookShare.getInstance().onCreate(getActivity(), savedInstanceState);
    }

    @Override
    protected int getListItems() {
        return R.array.feedback_list_items;
    }

    /**
     * position is the index into feedback_list_items: Send Us Feedback, Rate Us, Share, the order
     * showFeedbackDetails expects.
     */
    @Override
    protected void onListItemClick(int position) {
        ((MoreActivity) getActivity()).showFeedbackDetails(position);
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
