package com.zalnenor.app.activities;

import android.os.Bundle;

import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.fragments.RssListFragment;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;

/**
 * Hosts a single RssListFragment whose arguments depend on TYPE_ARG.
 */
public class RssListActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already set while the base class's
		// onCreate runs.
		tileTid = getIntent().getIntExtra("TID_ARG", 1);
		super.onCreate(savedInstanceState);
		
		setBaseLayout();

		// Get arguments passed
		final int tileIndex = getIntent().getIntExtra("TILE_INDEX_ARG", -1);
		final int type = getIntent().getIntExtra("TYPE_ARG", -1);

		// Check if there's already a fragment created 
		RssListFragment fragment = (RssListFragment) getFragment(RssListFragment.class);

		// On recreation the fragment manager restores the existing fragment, so a second one is
		// not added. A missing TYPE_ARG (-1) adds nothing.
		if(type != -1 && fragment == null){

			RssListFragment rssListFragment;

			// Feed loaded from a URL with sections
			if(type == AppStaticFunctions.ONLINE_TYPE){
				rssListFragment = createRssListFragment(getIntent().getStringExtra("URL_ARG"), 
						(ArrayList<String>) getIntent().getSerializableExtra("SECTIONS_ARG"), type, tileIndex);

				// Set its fragment to the layout 
				setFragment(rssListFragment, R.id.content_layout);
			}
			
			// Feed loaded by user name
			else if(type == AppStaticFunctions.VIMEO_TYPE || type == AppStaticFunctions.YOUTUBE_TYPE){
				
				// When this check fails, no fragment is added on this pass.
				if(LibsChecker.checkVitamioLibs(this)){
					rssListFragment = createRssListFragment(getIntent().getStringExtra("USERNAME_ARG"), type, tileIndex);
					// Set its fragment to the layout 
					setFragment(rssListFragment, R.id.content_layout);
				}
			}
		}
	}

	/**
	 * Creates a List fragment for a feed URL and its sections
	 * 
	 * @return
	 */
	private RssListFragment createRssListFragment(String url, ArrayList<String> sections, int type, int tileIndex){

		RssListFragment rssListFragment = new RssListFragment();

		// Add arguments
		Bundle args = new Bundle();
		args.putString("URL_ARG", url);
		args.putSerializable("SECTIONS_ARG", sections);
		args.putInt("TYPE_ARG", type);
		args.putInt("TILE_INDEX_ARG", tileIndex);

		rssListFragment.setArguments(args);

		return rssListFragment;
	}
	
	private RssListFragment createRssListFragment(String username, int type, int tileIndex){

		RssListFragment rssListFragment = new RssListFragment();

		// Add arguments
		Bundle args = new Bundle();
		args.putString("USERNAME_ARG", username);
		args.putInt("TYPE_ARG", type);
		args.putInt("TILE_INDEX_ARG", tileIndex);

		rssListFragment.setArguments(args);

		return rssListFragment;
	}
}
