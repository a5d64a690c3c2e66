/*
 * Shows a swipeable pager of RSS articles, loaded off the main thread either from the
 * saved-articles table or from the cache for one tile, URL and section. The item list can be
 * narrowed to the positions passed in the intent, and items whose article ID matches a saved one
 * get their saved flag set. Only then are the adapter, the first page, the click listeners and the
 * favorite icon set up, because all of them index rssItems by the current pager position. The
 * share and favorite buttons sit in a top layout toggled by the overflow view, and save or delete
 * work runs in a dialog-backed task that ends in a broadcast. onDestroy nulls viewPager, and the
 * late callbacks check it before touching views.
 */
package com.zalnenor.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;

import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.adapters.RssDetailsViewPagerAdapter;
import com.zalnenor.app.dao.DAO;
import com.zalnenor.app.fragments.RssDetailsFragment;
import com.zalnenor.app.helpers.AsyncLoadHelper;
import com.zalnenor.app.helpers.DialogHelper;
import com.zalnenor.app.helpers.FacebookShare;
import com.zalnenor.app.helpers.FlurryHelper;
import com.zalnenor.app.helpers.ShareHelper;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.models.RssItem;
import com.zalnenor.app.services.RssSavingService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RssDetailsActivity extends BaseActivity{

	private final String TAG = "RssDetailsActivity";

	private RssDetailsViewPagerAdapter adapter;
	private ViewPager viewPager;
	private ImageButton shareBt, favoriteBt;
	/**
	 * firstSelectedPage indexes the list actually shown, which is the filtered one when item
	 * indexes were passed. tileIndex defaults to -1 and type defaults to the online type.
	 */
	private int firstSelectedPage, tileIndex, type;
	private String sectionTitle;
	private View topButtonsLayout;

	/**
	 * Stays null until the load returns at least one item; every listener and
	 * updateSaveButtonImage read it by pager position.
	 */
	private List<RssItem> rssItems;

	/**
	 * These are handed to the Facebook, share and async-dialog helpers and cleared in onDestroy,
	 * after which get() returns null.
	 */
	private WeakReference<RssDetailsActivity> activityWeakReference;
	private WeakReference<FragmentManager> fragmentManagerWeakReference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rss_details);
		hideLogoImg();
		// Initialize variables
		viewPager = (ViewPager) findViewById(R.id.rss_details_view_pager);
		topButtonsLayout = findViewById(R.id.top_buttons_layout);
		shareBt = (ImageButton) findViewById(R.id.share_bt);
		favoriteBt = (ImageButton) findViewById(R.id.favorite_bt);
		// Captured here and used later, when onPostExecute builds the adapter.
		fragmentManagerWeakReference = new WeakReference<FragmentManager>(getSupportFragmentManager());
		activityWeakReference = new WeakReference<RssDetailsActivity>(this);

		// Get arguments passed
		Intent intent = getIntent();
		type = intent.getIntExtra("TYPE_ARG", AppStaticFunctions.ONLINE_TYPE);
		tileIndex = intent.getIntExtra("TILE_INDEX_ARG", -1);
		sectionTitle = intent.getStringExtra("SECTIONS_TITLE_ARG");
		firstSelectedPage = intent.getIntExtra("ITEM_INDEX_ARG", 0);

		// The load is asynchronous, so the pager stays empty and no button listeners exist until
		// onPostExecute runs.
		loadRssItemsFromDB(intent);

		// Facebook share
		FacebookShare.getInstance().onCreate(activityWeakReference.get(), savedInstanceState);
	}

	private void loadRssItemsFromDB(final Intent intent) {

		// An optional list of positions into the full loaded list, not article IDs.
		final ArrayList<Integer> rssItemsIndexes = (ArrayList<Integer>)intent.getSerializableExtra("RSS_ITEMS_INDEXES_ARG");

		// Load all rss items from the DB
		new AsyncTask<Void, Void, List<RssItem>>(){
			// Kept on the task so onPostExecute can mark saved items. It is fetched on every path,
			// even when showing cached items.
			List<RssItem> savedRssItems;
			@Override
			protected List<RssItem> doInBackground(Void... params) {

				List<RssItem> allRssItems = null;

				savedRssItems = DAO.getSavedRssItems();

				// This is our saved local RSS section
				if(type == AppStaticFunctions.SAVED_TYPE){

					allRssItems = savedRssItems;
				}
				// It's a cached RSS item
				else{
					String url = intent.getStringExtra("URL_ARG");
					// An empty cache result leaves allRssItems null, which makes onPostExecute
					// hide the pager.
					List<RssItem> cachedRssItems = DAO.getCachedRssItems(tileIndex, url, sectionTitle, type);
					if(cachedRssItems != null && cachedRssItems.size() > 0){
						allRssItems = cachedRssItems;
					}
				}
				return allRssItems;
			}

			@Override
			protected void onPostExecute(List<RssItem> allRssItems) {

				// onDestroy may already have nulled viewPager when the user left during the load.
				if(viewPager == null){
					return;
				}

				if(allRssItems != null && allRssItems.size() > 0){

					// We have an explicit list of RSS items that the activity should show
					if(rssItemsIndexes != null && rssItemsIndexes.size() > 0){

						rssItems = new ArrayList<RssItem>();

						// With indexes [4, 1], page 0 shows the loaded item 4 and page 1 shows
						// item 1, in the order given.
						for(Integer index : rssItemsIndexes){
							rssItems.add(allRssItems.get(index));
						}
					}
					// Show all the results we got
					else{
						rssItems = allRssItems;
					}

					// Mark all the cached RSS items that have been saved
					if(savedRssItems != null){

						// Every shown item is compared with every saved item by article ID. A
						// match only ever sets the flag to true, so duplicates do no harm.
						for(RssItem rssItem : rssItems){
							for(RssItem savedRssItem : savedRssItems){

								if(savedRssItem.getArticleId().equals(rssItem.getArticleId())){

									rssItem.setSaved(true);
								}
							}
						}
					}

					// Set adapter data and selected page (if the user clicked an specific row)
					adapter = new RssDetailsViewPagerAdapter(fragmentManagerWeakReference.get(), rssItems, type);
					viewPager.setAdapter(adapter);
					// Works because firstSelectedPage refers to the same list given to the
					// adapter.
					viewPager.setCurrentItem(firstSelectedPage);

					// Configure view and click listeners
					showOverflowLayout();
					// Installed only on a successful load, so the buttons do nothing when nothing
					// was loaded.
					initializeClickListeners();
					updateSaveButtonImage();

					// Flurry: article view
					FlurryHelper.onArticleView(rssItems.get(firstSelectedPage));
				}
				else{
					// The adapter stays null here, which is why onBackPressed checks it before
					// asking for a fragment.
					viewPager.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {

		// No fragment exists when no items could be loaded
		RssDetailsFragment fragment = adapter != null ? getCurrentFragment() : null;

		// The visible fragment gets the back press first. Only when it declines does the activity
		// go back, and 350 ms later the adapter is detached. The null check in the delayed task
		// covers onDestroy having already run.
		if(fragment == null || !fragment.onBackPressed()){
			super.onBackPressed();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(viewPager != null){
						viewPager.setAdapter(null);
						viewPager.invalidate();
					}
				}
			}, 350);
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		FacebookShare.getInstance().onResume();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		FacebookShare.getInstance().onPause();
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();

		// Facebook share
		FacebookShare.getInstance().onDestroy();

		// Null weak references
		fragmentManagerWeakReference.clear();
		activityWeakReference.clear();

		// Avoid memory leaks
		viewPager.setOnPageChangeListener(null);
		getOverflowlayout().setOnClickListener(null);
		shareBt.setOnClickListener(null);
		favoriteBt.setOnClickListener(null);
		adapter = null;
		// A null viewPager is what onPostExecute and the delayed back-press task test to detect a
		// destroyed activity.
		viewPager = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Facebook share
		FacebookShare.getInstance().onSaveInstanceState(outState);
	}

	private void initializeClickListeners(){

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// The adapter's registered fragments are keyed by page position, so the selected
				// page's fragment is looked up directly to load its banner.
				SparseArray<Fragment> registeredFragments = adapter.getRegisteredFragments();
				RssDetailsFragment fragment = (RssDetailsFragment)registeredFragments.get(position);
				fragment.loadAdBanner();
				// Keeps the favorite icon in step with the saved flag of the newly selected
				// article.
				updateSaveButtonImage();

				// Flurry: article view
				FlurryHelper.onArticleView(rssItems.get(position));
				FlurryHelper.onPageView();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		getOverflowlayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(topButtonsLayout.getVisibility() == View.VISIBLE){
					hideTopButtonsLayout();
				}
				else{
					showTopButtonsLayout();
				}
			}
		});

		shareBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The item is captured when the button is clicked, so the option chosen later
				// shares that article even if the page changes meanwhile.
				final RssItem rssItem = rssItems.get(viewPager.getCurrentItem());

				DialogHelper.showShareDialog(RssDetailsActivity.this, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// which is the position of the chosen dialog option: 0 Facebook, 1
						// Twitter, 2 SMS, 3 Email. Any other value does nothing.
						switch(which){
						// Facebook
						case 0:{
							ShareHelper.shareOnFacebook(rssItem, activityWeakReference.get());
							break;
						}
						// Twitter
						case 1:{
							ShareHelper.shareOnTwitter(rssItem, activityWeakReference.get());
							break;
						}
						// SMS
						case 2:{
							ShareHelper.shareOnSms(rssItem, activityWeakReference.get());
							break;
						}
						// Email
						case 3:{
							ShareHelper.shareOnEmail(rssItem, activityWeakReference.get());
							break;
						}
						default: break;
						}
					}
				});

				// The button layout is hidden at once, while the share dialog stays open.
				hideTopButtonsLayout();
			}
		});

		favoriteBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read at click time, so the save or delete applies to the page visible when the
				// button was pressed.
				final RssItem rssItem = rssItems.get(viewPager.getCurrentItem());

				// Save RSS item
				if(!rssItem.isSaved()){

					// Show confirmation dialog
					DialogHelper.showDialog(RssDetailsActivity.this, "", 
							"Do you want to save this article?",  
							"Yes", "No", new DialogHelper.OnButtonClickListener() {

						@Override
						public void onPositiveButtonClick(DialogInterface dialog) {

							// Save RSS item in DB
							new AsyncLoadHelper.AsyncLoaderDialog(activityWeakReference.get(), new AsyncLoadHelper.ResponseListener() {

								// Runs after doInBackground has already set the saved flag on this
								// same object, so updateSaveButtonImage shows the saved icon.
								@Override
								public void onSuccess(String response) {

									// Start the saving service for this item
									RssSavingService.start(activityWeakReference.get().getApplicationContext(), rssItem);
									
									// Update menu item icon, close the menu
									updateSaveButtonImage();
									hideTopButtonsLayout();
									// Tells other screens that this article's saved state changed,
									// using the application context.
									onRssItemSaveStateChanged(activityWeakReference.get().getApplicationContext(), rssItem);

									// Check if we should show the save article alert
									SharedPreferences preferences = SharedPreferencesHelper.getSavedArticleAlertPref(RssDetailsActivity.this);
									// Defaults to true, so the alert keeps appearing after every
									// save until the user presses its positive button.
									boolean showAlert = preferences.getBoolean(SharedPreferencesHelper.SAVED_ARTICLE_PREF_SHOW_ALERT, true);
									
									if(showAlert){
										
										DialogHelper.showDialog(RssDetailsActivity.this, "", 
												"You can review saved articles by selecting the More menu.",  
												"Dismiss", "Ok", new DialogHelper.OnButtonClickListener() {

													@Override
													public void onPositiveButtonClick(DialogInterface dialog) {
														
														// Set preference value to avoid showing again this alert
														SharedPreferences preferences = SharedPreferencesHelper.getSavedArticleAlertPref(RssDetailsActivity.this);
														// commit writes the flag synchronously, so later
														// saves skip the alert. The negative button only
														// closes the dialog.
														preferences.edit().putBoolean(SharedPreferencesHelper.SAVED_ARTICLE_PREF_SHOW_ALERT, false).commit();
														
														dialog.dismiss();
													}

													@Override
													public void onNegativeButtonClick(DialogInterface dialog) {
														dialog.dismiss();
													}
												});
									}
								}

								@Override
								public void onError(String response) {}
							}) {

								@Override
								protected Void doInBackground(Void... params) {

									// Set RssItem ID to null to create a new row in the DB, overriding saved flag
									rssItem.setId(null);
									// These changes are made to the same RssItem instance the
									// pager shows, not to a copy made here.
									rssItem.setSaved(true);
									// Not a cache row, so no list refresh deletes the saved copy.
									rssItem.setCached(false);
									// Stores the tile and section this activity was opened for on
									// the saved row.
									rssItem.setTileIndex(tileIndex);
									rssItem.setSectionTitle(sectionTitle);

									DAO.saveRssItem(rssItem);
									return null;
								}

							}.execute();

							// The confirmation dialog closes right away while the save task shows
							// its own dialog.
							dialog.dismiss();
						}

						@Override
						public void onNegativeButtonClick(DialogInterface dialog) {
							dialog.dismiss();
						}
					});

				}
				// Unsave RSS item when already saved (no confirmation dialog is needed)
				else{

					// Delete RSS item in DB
					new AsyncLoadHelper.AsyncLoaderDialog(activityWeakReference.get(), new AsyncLoadHelper.ResponseListener() {

						@Override
						public void onSuccess(String response) {

							// Update menu item icon, close the menu
							updateSaveButtonImage();
							hideTopButtonsLayout();

							// If we are showing saved RSS items and the user unsave one item,
							// leave the activity since it will not be in the saved list anymore
							if(type == AppStaticFunctions.SAVED_TYPE){
								// On the saved list the unsaved article would no longer belong
								// there, so the activity goes back through the same path as the
								// back button.
								activityWeakReference.get().onBackPressed();
							}
							
							onRssItemSaveStateChanged(activityWeakReference.get().getApplicationContext(), rssItem);
						}
						
						@Override
						public void onError(String response) {}
					}) {

						@Override
						protected Void doInBackground(Void... params) {

							// The delete runs off the main thread; onSuccess then refreshes the
							// icon from the item's saved flag.
							DAO.findAndDeleteRssItem(rssItem);
							return null;
						}

					}.execute();
				}
			}
		});
	}

	/**
	 * Broadcast an intent with the RSS item information
	 * 
	 * @param context
	 * @param rssItem
	 */
	private void onRssItemSaveStateChanged(Context context, RssItem rssItem){

		// Receivers of this action get the changed item in the RSS_ITEMS_ARG extra.
		Intent intent = new Intent("RSS_ITEM_SAVE_STATE_CHANGED");
		intent.putExtra("RSS_ITEMS_ARG", rssItem);
		context.sendBroadcast(intent);
	}
	
	private void updateSaveButtonImage(){

		// Relies on rssItems being loaded, so it is called only after a successful load.
		RssItem rssItem = rssItems.get(viewPager.getCurrentItem());

		if(rssItem.isSaved()){
			favoriteBt.setImageResource(R.drawable.ic_action_important_selector);
		}
		else{
			favoriteBt.setImageResource(R.drawable.ic_action_not_important_selector);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Facebook share
		FacebookShare.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	private void hideTopButtonsLayout(){
		
		// The overflow background is transparent while the buttons are hidden and light grey while
		// they are shown, which makes it act as a toggle backdrop.
		getOverflowlayout().setBackgroundColor(getResources().getColor(R.color.transparent));
		topButtonsLayout.setVisibility(View.GONE);
	}
	
	private void showTopButtonsLayout(){
		
		getOverflowlayout().setBackgroundColor(getResources().getColor(R.color.light_grey));
		topButtonsLayout.setVisibility(View.VISIBLE);
	}
	
	private RssDetailsFragment getCurrentFragment(){
		// Can return null if the adapter has not registered a fragment for the current position;
		// onBackPressed allows for that.
		return adapter.getRegisteredFragment(viewPager.getCurrentItem());
	}
	
	public int getFirstSelectedPage(){
		return firstSelectedPage;
	}
}
