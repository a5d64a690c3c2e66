/*
 * Shows one image full screen by placing a PhotoFragment in the fragment container, built with the
 * "IMAGE_URI_ARG" extra as its "URI" argument and the fullscreen flag set. The fragment is added
 * after the container's first layout pass, or at once when the observer is no longer alive. It is
 * skipped if one with the same tag already exists, such as after recreation. Each resume reports a
 * page view.
 */
package com.zalnenor.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewTreeObserver;

import com.zalnenor.app.R;
import com.zalnenor.app.fragments.PhotoFragment;
import com.zalnenor.app.helpers.FlurryHelper;

public class FullscreenPhotoActivity extends FragmentActivity {

	private String imageUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_container);
		Intent intent = getIntent();
		imageUri = intent.getStringExtra("IMAGE_URI_ARG");
		
		ViewTreeObserver viewTreeObserver = findViewById(R.id.fragment_container).getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    @Override
			    public void onGlobalLayout() {
			        // The listener is removed first so the fragment is placed once, not on every
			        // later layout.
			        findViewById(R.id.fragment_container).getViewTreeObserver().removeGlobalOnLayoutListener(this);
			        
			        setFragment();
			    }
			});
		} else {
			setFragment();
		}
	}
	
	private void setFragment() {
		setFragment(createPhotoFragment(imageUri, true), R.id.fragment_container, getSupportFragmentManager());
	}
	
	private PhotoFragment createPhotoFragment(String imageUri, boolean isFullScreen) {
		PhotoFragment fragment = new PhotoFragment();
		
		Bundle arguments = new Bundle();
		arguments.putString("URI",  imageUri);
		arguments.putBoolean("FULLSCREEN_ARG", isFullScreen);
		fragment.setArguments(arguments);
		
		return fragment;
	}
	
	/**
	 * The tag is the class's simple name, so the check below prevents a second PhotoFragment.
	 */
	private void setFragment(Fragment fragment, int layoutResIs, FragmentManager fragmentManager) {
		String tag = fragment.getClass().getSimpleName();
		if (fragmentManager.findFragmentByTag(tag) == null) {
			fragmentManager.beginTransaction()
	        	.replace(layoutResIs, fragment, tag)
	        	.commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FlurryHelper.onPageView();
	}
}
