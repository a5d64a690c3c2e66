/*
 * Shows the details of one RSS photo item in a single fragment and passes the activity's lifecycle
 * and results to the shared FacebookShare instance. The fragment gets its item from the intent
 * extra. Back is handed to the fragment, which can call onSuperBackPressed to close the screen.
 */
package com.zalnenor.app.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zalnenor.app.R;
import com.zalnenor.app.fragments.PhotosDetailsFragment;
import com.zalnenor.app.helpers.FacebookShare;
import com.zalnenor.app.models.RssItem;

public class PhotoDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBaseLayout();

        PhotosDetailsFragment photosDetailsFragment = (PhotosDetailsFragment) getFragment(PhotosDetailsFragment.class);
        // After recreation the fragment manager has already restored the fragment, so a new one is
        // built only on first creation, which avoids adding a second copy.
        if (photosDetailsFragment == null) {
            RssItem rssItem = (RssItem) getIntent().getSerializableExtra("RSS_ITEMS_ARG");

            setFragment(createPhotosDetailsFragment(rssItem), R.id.content_layout);
        }

        // Facebook share. Its onDestroy is not passed on: it would drop the one FacebookShare that
        // the article under this screen uses again once this screen closes.
        FacebookShare.getInstance().onCreate(this, savedInstanceState);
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
        FacebookShare.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookShare.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private PhotosDetailsFragment createPhotosDetailsFragment(RssItem rssItem) {
        PhotosDetailsFragment fragment = new PhotosDetailsFragment();

        Bundle args = new Bundle();
        args.putSerializable("RSS_ITEMS_ARG", rssItem);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onBackPressed() {
        // Found by a tag equal to its simple class name. The fragment decides whether Back closes
        // the screen.
        PhotosDetailsFragment photosDetailsFragment = (PhotosDetailsFragment) getSupportFragmentManager().findFragmentByTag(PhotosDetailsFragment.class.getSimpleName());

        photosDetailsFragment.onBackPressed();
    }

    /**
     * Gives the fragment a way to reach the normal Back handling, since onBackPressed here only
     * delegates.
     */
    public void onSuperBackPressed(){
        super.onBackPressed();
    }
}
