/*
 * Wraps every subclass layout in a shared shell with a toolbar. The toolbar holds a logo, a title,
 * a more button, browser-style back, forward and reload buttons, a search area and an overflow
 * area, each shown, hidden or fetched through the accessors here. Either setContentView overload,
 * or setBaseLayout, must run before any toolbar accessor, because only initializeToolbar fills
 * those fields. Fragments are placed under a tag equal to their class's simple name, which is also
 * how getFragment finds them. The lifecycle hooks keep a shared count of resumed activities to
 * spot a return from the background, and set up or clear interstitial ads.
 */
package com.zalnenor.app.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.helpers.AdHelper;
import com.zalnenor.app.loaders.CheckAppVersion;

public class BaseActivity extends ActionBarActivity {
	
	/**
	 * Read in onCreate, so a subclass must assign it before calling super.onCreate; left at 0, no
	 * ad setup happens.
	 */
	protected int tileTid;
	private final String BASE_TAG = "BaseActivity";
	
	private Toolbar toolbar;
	private ImageView logoImg;
	private TextView titleTxt;
	private ImageView moreBtn;
	private View searchLayout;
	private View overflowLayout;
	
	private ImageButton backBt;
	private ImageButton forwardBt;
	private ImageButton reloadBt;
	
	@Override
	public void setContentView(int layoutResID) {
	    // Inflated with no parent because setContentView(View) places it inside the shell's
	    // content frame.
	    View decoractiveView = getLayoutInflater().inflate(layoutResID, null);
	    setContentView(decoractiveView);
	    
	 }
	
	@Override
	public void setContentView(View view) {
		// A fresh shell is inflated on each call, so calling again replaces the whole toolbar and
		// every field that initializeToolbar sets.
		ViewGroup decoractiveView = (ViewGroup) getLayoutInflater().inflate(R.layout.base_activity, null);
		// add activity view to contentLayout in base_activity view
		FrameLayout contentLayout = (FrameLayout) decoractiveView.findViewById(R.id.content_layout);
		contentLayout.addView(view);
		
		// The toolbar fields are filled before super.setContentView, so a subclass can use them on
		// its very next line, as DirectoryListActivity does with showSearchLayout.
		initializeToolbar(decoractiveView);
	    super.setContentView(decoractiveView);
    }
	
	/**
	 * Looks each control up inside the toolbar and keeps it in a field; a control absent from the
	 * inflated layout leaves its field null.
	 */
	private void initializeToolbar(View decoractiveView) {
		toolbar = (Toolbar) decoractiveView.findViewById(R.id.app_bar);
	    setSupportActionBar(toolbar);
	    // The built-in title is turned off because titles go to titleTxt through the setTitle
	    // overrides.
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    
	    logoImg = (ImageView) toolbar.findViewById(R.id.logo_img);
	    
	    titleTxt = (TextView) toolbar.findViewById(R.id.title_txt);
	    
	    moreBtn = (ImageView) toolbar.findViewById(R.id.more_btn);
	    
	    backBt = (ImageButton) toolbar.findViewById(R.id.back_bt);
	    forwardBt = (ImageButton) toolbar.findViewById(R.id.forward_bt);
	    reloadBt = (ImageButton) toolbar.findViewById(R.id.reload_bt);
	    
	    searchLayout = toolbar.findViewById(R.id.search_layout);
	    
	    overflowLayout = toolbar.findViewById(R.id.overflow_layout);
    }

	public Toolbar getToolbar() {
		return toolbar;
	}

	public ImageView getLogoImg() {
		return logoImg;
	}
	
	public void showLogoImg() {
		logoImg.setVisibility(View.VISIBLE);
	}
	
	public void hideLogoImg() {
		logoImg.setVisibility(View.GONE);
	}
	
	/**
	 * Writes into the toolbar's own text view rather than the framework title, which
	 * initializeToolbar hides.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleTxt.setText(title);
	}
	
	@Override
	public void setTitle(int titleId) {
		titleTxt.setText(getResources().getString(titleId));
	}

	public void showTitle() {
		titleTxt.setVisibility(View.VISIBLE);
	}
	
	public ImageView getMoreBtn() {
		return moreBtn;
	}
	
	public void showMoreBtn() {
		moreBtn.setVisibility(View.VISIBLE);
	}
	
	public void showSearchLayout() {
		searchLayout.setVisibility(View.VISIBLE);
	}
	
	public void hideSearchlayout() {
		searchLayout.setVisibility(View.GONE);
	}
	
	public View getSearchlayout() {
		return searchLayout;
	}
	
	public void showOverflowLayout() {
		overflowLayout.setVisibility(View.VISIBLE);
	}
	
	public void hideOverflowlayout() {
		overflowLayout.setVisibility(View.GONE);
	}
	
	public View getOverflowlayout() {
		return overflowLayout;
	}

	public ImageButton getBackBt() {
		return backBt;
	}
	
	public void showBackBt() {
		backBt.setVisibility(View.VISIBLE);
	}
	
	public void hideBackBt() {
		backBt.setVisibility(View.GONE);
	}

	public ImageButton getForwardBt() {
		return forwardBt;
	}
	
	public void showForwardBt() {
		forwardBt.setVisibility(View.VISIBLE);
	}
	
	public void hideForwardBt() {
		forwardBt.setVisibility(View.GONE);
	}

	public ImageButton getReloadBt() {
		return reloadBt;
	}
	
	public void showReloadBt() {
		reloadBt.setVisibility(View.VISIBLE);
	}
	
	public void hideReloadBt() {
		reloadBt.setVisibility(View.GONE);
	}

	/**
	 * Installs the shell and toolbar with the content frame left empty.
	 */
	public void setBaseLayout() {
	    ViewGroup decoractiveView = (ViewGroup) getLayoutInflater().inflate(R.layout.base_activity, null);
	    
	    initializeToolbar(decoractiveView);
	    
	    super.setContentView(decoractiveView);
    }
	
	/**
	 * Returns null when no fragment of that class was added under its simple name, the tag every
	 * setFragment variant uses.
	 */
	public Fragment getFragment(Class c) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(c.getSimpleName());
		return fragment;
	}
	
	public void setFragment(Fragment fragment, int layoutResIs) {
		setFragment(fragment, layoutResIs, getSupportFragmentManager());
	}
	
	/**
	 * Skips the transaction when a fragment with the same tag is already attached, for example one
	 * the manager restored after recreation, so it is not replaced by a fresh instance.
	 */
	private void setFragment(Fragment fragment, int layoutResIs, FragmentManager fragmentManager) {
		String tag = fragment.getClass().getSimpleName();
		if (fragmentManager.findFragmentByTag(tag) == null) {
			fragmentManager.beginTransaction()
	        	.replace(layoutResIs, fragment, tag)
	        	.commit();
		}
	}
	
	/**
	 * Unlike setFragment, this always replaces, even when a fragment of the same class is present;
	 * the new one uses the left-slide animation pair.
	 */
	public void setFragmentWithBackAndAnimation(Fragment fragment, int layoutResIs) {
		String tag = fragment.getClass().getSimpleName();
		FragmentManager fragmentManager = getSupportFragmentManager();
		
    	fragmentManager.beginTransaction()
        	.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit)
        	.replace(layoutResIs, fragment, tag)
        	.commit();
    }

	/**
	 * Same as the left variant but with the right-slide animation pair.
	 */
	public void setFragmentWithAnimation(Fragment fragment, int layoutResIs) {
		String tag = fragment.getClass().getSimpleName();
		FragmentManager fragmentManager = getSupportFragmentManager();
		
    	fragmentManager.beginTransaction()
        	.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
        	.replace(layoutResIs, fragment, tag)
        	.commit();
	}
	
	/**
	 * Back always finishes the activity with the slide-out pair instead of the default handling.
	 */
	@Override
	public void onBackPressed() {
		closeActivityWithAnimation();
	}
	
	public void closeActivityWithAnimation() {
		finish();
		// overridePendingTransition is called right after finish so the exit animation applies to
		// this closing.
		overridePendingTransition(R.anim.activity_finish_enter_right_side, R.anim.activity_finish_exit_right_side);
	}
	
	/**
	 * Returns the frame that holds the shell view set in setContentView.
	 */
	public ViewGroup getRootView() {
		return (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
	}
	
	/**
	 * Height of the content frame, so it is 0 until the first layout pass.
	 */
	public int getScreenHeight() {
		return findViewById(android.R.id.content).getHeight();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("MyTest", "onCreate: tileTid: " + tileTid);
		// TileBoardActivity, and any activity leaving tileTid at 0, skips the ad setup.
		if (!(this instanceof TileBoardActivity)) {
			if (tileTid != 0) {
				AdHelper.getInstance().setLastTileTid(tileTid);
				AdHelper.getInstance().onActivityCreated(this);
			}
		}
	}	
	
	@Override
	protected void onDestroy() {
		// Every destroyed subclass clears the helper's interstitial ad, whether or not it set one
		// up.
		AdHelper.getInstance().clearInterstitialAd();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The decrement is delayed 300 ms because the leaving activity's onPause runs before the
		// next one's onResume. For example, with a count of 1, A starting B schedules the
		// decrement, B's onResume sees 1 and raises it to 2, and the delayed run brings it back to
		// 1, so B is not taken for a return from the background.
		new Handler().postDelayed(new Runnable() {
			@Override
	         public void run() {
				AppStaticFunctions.decreaseActivityCount(getBaseContext());
				Log.d(BASE_TAG, "onPause: ActivityCount: " + AppStaticFunctions.getActivityCount(getBaseContext()));
	         }
	     }, 300);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(BASE_TAG, "onResume: ActivityCount: " + AppStaticFunctions.getActivityCount(getBaseContext()));
		// A count of 0 means every activity paused more than 300 ms ago, so the app is treated as
		// returning from the background and the version check runs.
		if (AppStaticFunctions.getActivityCount(getBaseContext()) == 0) {
	    	Log.d(BASE_TAG, "onResume: app back from background");
		    new CheckAppVersion(this, 0).execute();
	    }
		// Incremented after the check so this activity's own resume does not hide the zero.
		AppStaticFunctions.increaseActivityCount(getBaseContext());
	}
}
