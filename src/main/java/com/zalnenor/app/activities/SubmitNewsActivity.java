/*
 * Hosts SubmitNewsFragment and tracks which of two submit-news screens is showing. The fragment is
 * added only if none is present yet. Back from the other screen returns to SubmitNewsFragment
 * instead of leaving.
 */
package com.zalnenor.app.activities;

import android.os.Bundle;

import com.zalnenor.app.R;
import com.zalnenor.app.fragments.more.SubmitNewsFragment;

public class SubmitNewsActivity extends BaseActivity {
	
	private CurrentFragment currentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so BaseActivity sees it. It defaults to 1 when the intent has
		// no TID_ARG extra.
		tileTid = getIntent().getIntExtra("TID_ARG", 1);
		super.onCreate(savedInstanceState);
		
		setBaseLayout();
		showTitle();
		
		setTitle(getResources().getString(R.string.title_activity_submit_news));
		
		if (getFragment(SubmitNewsFragment.class) == null) {
			setFragment(new SubmitNewsFragment(), R.id.content_layout);
			currentFragment = CurrentFragment.SUBMIT_NEWS;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (currentFragment == CurrentFragment.SUBMIT_NEWS) {
			super.onBackPressed();
		} else {
			// Back from SUBMIT_NEWS_TC swaps SubmitNewsFragment back in and restores the title,
			// rather than closing the activity.
			setFragmentWithBackAndAnimation(new SubmitNewsFragment(), R.id.content_layout);
			currentFragment = CurrentFragment.SUBMIT_NEWS;
			setTitle(getResources().getString(R.string.title_activity_submit_news));
		}
	}
	
	/**
	 * Lets the hosted fragments report which screen is showing, so onBackPressed can choose its
	 * path.
	 */
	public void setCurrentFragment(CurrentFragment currentFragment) {
		this.currentFragment = currentFragment;
	}
	
	public enum CurrentFragment {
		SUBMIT_NEWS,
		SUBMIT_NEWS_TC
	}
}
