/*
 * Shows one image, taken from a URL or a local file path passed in the arguments, and loads it
 * with Picasso into one of two image views while a progress view is shown. onCreateView finds the
 * views and reads the URI before onActivityCreated runs. onActivityCreated picks the target view
 * from the fullscreen flag. In the non-fullscreen case it makes the image open
 * FullscreenPhotoActivity when tapped, then starts the load. onDestroyView removes the tap
 * listener, clears the activity reference and cancels pending loads on both views.
 */
package com.zalnenor.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnenor.app.R;
import com.zalnenor.app.activities.FullscreenPhotoActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.ref.WeakReference;

public class PhotoFragment extends Fragment {
    private ImageView photoIv;
    private ImageView photoIvTouch;
    private View progressBar;
    private String uri;
    private WeakReference<Activity> activityWeakReference;
    private Picasso picasso;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // getArguments() must be non-null here; a missing flag reads as false, so the tappable
        // non-fullscreen mode is the default.
        boolean fullscreen = getArguments().getBoolean("FULLSCREEN_ARG");
        activityWeakReference = new WeakReference<Activity>(getActivity());
        // iv is where the image lands: photoIv normally, or photoIvTouch, which is made visible
        // only in fullscreen mode.
        ImageView iv = photoIv;
        if (!fullscreen) {
            photoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFullscreenPhotoActivity(activityWeakReference.get(), uri);
                }
            });
        } else {
            photoIvTouch.setVisibility(View.VISIBLE);
            iv = photoIvTouch;
        }

        // With a null or empty URI no load starts and picasso stays null, so the progress view
        // keeps its layout visibility.
        if (!TextUtils.isEmpty(uri)) {
            picasso = Picasso.with(activityWeakReference.get());
            RequestCreator requestCreator;
            // Only these two prefixes go through URL loading; anything else, such as
            // "/sdcard/a.jpg", is read as a local file path.
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                requestCreator = picasso.load(uri);
            } else {
                requestCreator = picasso.load(new File(uri));
            }
            requestCreator.skipMemoryCache();
            // Both outcomes hide the progress view, so it never keeps spinning after a failed
            // load.
            requestCreator.fit().centerInside().into(iv, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                }
            });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photo_layout, null);
        photoIv = (ImageView) view.findViewById(R.id.photo_iv);
        photoIvTouch = (ImageView) view.findViewById(R.id.photo_iv_touch);
        uri = getArguments().getString("URI");
        progressBar = view.findViewById(R.id.progress_bar);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        photoIv.setOnClickListener(null);
        activityWeakReference.clear();
        // picasso is set only when a load was started, so this block is skipped when the URI was
        // empty.
        if (picasso != null) {
            photoIv.invalidate();
            picasso.cancelRequest(photoIv);
            // In fullscreen mode the load targets photoIvTouch.
            picasso.cancelRequest(photoIvTouch);
            picasso = null;
        }
    }

    /**
     * The URI travels to the fullscreen screen as the "IMAGE_URI_ARG" extra.
     */
    private void startFullscreenPhotoActivity(Activity activity, String uri) {
        Intent intent = new Intent(activity, FullscreenPhotoActivity.class);
        intent.putExtra("IMAGE_URI_ARG", uri);
        activity.startActivity(intent);
    }
}
