/*
 * Supplies one RssDetailsFragment per feed item to a ViewPager, passing the item, the list type
 * and its page position as fragment arguments. instantiateItem and destroyItem keep
 * registeredFragments in step with the fragments the pager currently holds, so callers can reach a
 * live page's fragment by its position.
 */
package com.zalnenor.app.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zalnenor.app.fragments.RssDetailsFragment;
import com.zalnenor.app.models.RssItem;

import java.util.List;

public class RssDetailsViewPagerAdapter extends FragmentStatePagerAdapter {

	private List<RssItem> rssItems;
	/**
	 * Holds only pages that are currently instantiated; getRegisteredFragment returns null for any
	 * other position.
	 */
	private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
	private int type;

	public RssDetailsViewPagerAdapter(FragmentManager fm, List<RssItem> rssItems, int type) {
		super(fm);
		this.rssItems = rssItems;
		this.type = type;
	}

	@Override
	public Fragment getItem(int position) {
		
		// Builds a new fragment on every call; position must lie within rssItems.
		RssItem rssItem = rssItems.get(position);
		return createRssDetailsFragment(rssItem, type, position);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		registeredFragments.put(position, fragment);
		return fragment;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		registeredFragments.remove(position);
		Log.d("ViewPagerAdapter", "destroyItem on position: "+position);
	}

	public RssDetailsFragment getRegisteredFragment(int position) {
		return (RssDetailsFragment) registeredFragments.get(position);
	}
	
	public SparseArray<Fragment> getRegisteredFragments(){
		// Returns the live array itself, not a copy.
		return this.registeredFragments;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so the page count follows changes the caller makes to it.
		return rssItems.size();
	}

	private RssDetailsFragment createRssDetailsFragment(RssItem rssItem, int type, int position) {
		RssDetailsFragment rssDetailsFragment = new RssDetailsFragment();
		
		Bundle bundle = new Bundle();
		// Passed as arguments so the values survive when the system recreates the fragment.
		bundle.putSerializable("RSS_ITEMS_ARG", rssItem);
		bundle.putInt("TYPE_ARG", type);
		bundle.putInt("POSITION_ARG", position);
		rssDetailsFragment.setArguments(bundle);

		return rssDetailsFragment;
	}

}
