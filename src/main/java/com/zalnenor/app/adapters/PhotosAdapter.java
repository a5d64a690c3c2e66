/*
 * Pages through a list of photo URLs, creating a PhotoFragment for each position with its URL and
 * a fullscreen flag of false as fragment arguments. The state pager may destroy off-screen
 * fragments and restore them later, and because the data travels in the arguments, restored
 * fragments can find their URL again.
 */
package com.zalnenor.app.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalnenor.app.fragments.PhotoFragment;

import java.util.List;

public class PhotosAdapter extends FragmentStatePagerAdapter {

    private List<String> photoUrls;

    public PhotosAdapter(FragmentManager fm, List<String> photoUrls) {
        super(fm);
        this.photoUrls = photoUrls;
    }

    @Override
    public Fragment getItem(int position) {
        return createPhotoFragment(photoUrls.get(position), false);
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    private PhotoFragment createPhotoFragment(String uri, boolean fullscreen) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString("URI", uri);
        args.putBoolean("FULLSCREEN_ARG", fullscreen);
        fragment.setArguments(args);
        return fragment;
    }
}
