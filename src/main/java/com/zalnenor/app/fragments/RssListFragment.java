/*
 * Shows one scrollable list of feed items whose kind (a sectioned online feed, a Vimeo or YouTube
 * channel, or saved items) comes from the TYPE_ARG argument. onCreateView reads the arguments and
 * the host BaseActivity's toolbar views. onActivityCreated then builds the adapter and starts
 * loader 0, or falls back to the cache when offline. onLoadFinished stores results in rssItems:
 * video types append each page, other types replace the list and re-apply the search filter, and
 * every result is written back to the cache. search shows a filtered copy plus the original
 * positions, a row tap opens RssDetailsActivity, and a broadcast receiver keeps saved flags in
 * step, while onDestroy detaches every listener placed on the activity's shared views.
 */
package com.zalnenor.app.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.activities.BaseActivity;
import com.zalnenor.app.activities.RssDetailsActivity;
import com.zalnenor.app.activities.VimeoVideoActivity;
import com.zalnenor.app.activities.YoutubeActivity;
import com.zalnenor.app.adapters.PopupListAdapter;
import com.zalnenor.app.adapters.RssAdapter;
import com.zalnenor.app.dao.DAO;
import com.zalnenor.app.helpers.AnimationHelper;
import com.zalnenor.app.helpers.AsyncLoadHelper;
import com.zalnenor.app.helpers.DialogHelper;
import com.zalnenor.app.helpers.InternetHelper;
import com.zalnenor.app.listeners.RssAdapterListener;
import com.zalnenor.app.loaders.GetVideoUrlListener;
import com.zalnenor.app.loaders.GetVimeoVideoUrlTask;
import com.zalnenor.app.loaders.RssLoader;
import com.zalnenor.app.models.RssItem;
import com.zalnenor.app.models.SectionData;
import com.nineoldandroids.view.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RssListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<RssItem>>, AdapterView.OnItemClickListener {

    private final String TAG = "RssListFragment";

    /**
     * For ONLINE_TYPE this is the current section's feed URL. For video types it holds the
     * username. It is also part of the cache key and is passed to the details screen.
     */
    private String url;
    /**
     * One of the AppStaticFunctions type constants, read from TYPE_ARG. It picks the loader, the
     * title, whether pages append or replace, and whether the cache is used.
     */
    private int type;

    /**
     * True while the adapter shows the filtered list. onItemClick uses it to decide whether to
     * pass rssItemsIndexes.
     */
    private boolean searchMode = false;

    /**
     * Created in onCreateView and cleared and nulled in onDestroy, so they are only usable between
     * those two calls.
     */
    private WeakReference<Context> contextWeakReference;
    private WeakReference<RssListFragment> fragmentWeakReference;
    private WeakReference<BaseActivity> activityWeakReference;

    /**
     * Made visible only when the device is offline and no cached items exist for the current key.
     */
    private LinearLayout reloadLayout;
    private ImageButton reloadIb;
    /**
     * Owned by the host activity and fetched in initializeClickListeners; its listener is removed
     * in onDestroy.
     */
    private View toolbarSearchLayout;
    private View searchLayout;
    private EditText searchEt;
    private TextWatcher searchWatcher;
    /**
     * The activity's toolbar and content views, which the scroll callbacks and
     * moveViewWithAnimations translate together.
     */
    private View toolbar;
    private View contentLayout;
    private ObservableListView listView;
    private ProgressBar progressBar;

    private RssAdapter adapter;

    /**
     * rssItems is the full loaded list. rssItemsSearch holds the matches of the current query.
     * rssItemsIndexes runs parallel to it: entry k is the position in rssItems of match k. For
     * example, if items 1 and 3 of five match, rssItemsSearch is [item1, item3] and
     * rssItemsIndexes is [1, 3].
     */
    private List<RssItem> rssItems;
    private List<RssItem> rssItemsSearch;
    private List<Integer> rssItemsIndexes;

    // video section params
    private String nextPageToken = null;
    /**
     * Set only through the public setters below. Both are handed to RssLoader when a YouTube
     * loader is created.
     */
    private String playlistId;
    /**
     * Once true, onEndOfList stops asking for further pages.
     */
    private boolean noMoreVideos;

    /**
     * Vimeo page number passed to RssLoader. It starts at 1, rises by one after each successful
     * page and is set to 0 when a load returns null.
     */
    private int page = 1;
    private String username;

    /**
     * Set in onCreateLoader. For video types, onLoadFinished clears it, and only a delivery that
     * arrives while it is true is appended.
     */
    private boolean loading = false;

    // sections popup data and UI
    private ListPopupWindow popupWindow;
    /**
     * The activity's overflow button, which opens the sections popup; it is fetched in
     * initializeClickListeners.
     */
    private View overflowLayout;
    /**
     * Section list from SECTIONS_ARG, used only for ONLINE_TYPE; its order defines sectionIndex.
     */
    private ArrayList<SectionData> sections;
    /**
     * Toggled by overflow clicks; after the popup is dismissed it is reset to false from a
     * background thread 100 ms later.
     */
    private boolean sectionsPopupVisible;
    /**
     * Starts at 0. It is saved in onSaveInstanceState and restored in onActivityCreated.
     */
    private int sectionIndex;

    /**
     * From TILE_INDEX_ARG; part of the cache key and passed on to the details screen.
     */
    private int tileIndex;
    /**
     * For ONLINE_TYPE this is the current section's title. For video types it is tileIndex as
     * text. It is part of the cache key.
     */
    private String sectionTitle;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {

        Log.d(TAG, "onDestroy");

        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // fragment instance.
        getActivity().unregisterReceiver(rssSaveStateChangedBroadcastReceiver);

        // Listeners on views the activity owns are removed so those views stop calling back into
        // this fragment after it is destroyed.
        reloadIb.setOnClickListener(null);
        toolbarSearchLayout.setOnClickListener(null);
        // The toolbar search icon is this list's; the screen that replaces it has none.
        toolbarSearchLayout.setVisibility(View.GONE);
        overflowLayout.setOnClickListener(null);
        searchEt.setOnClickListener(null);
        searchEt.removeTextChangedListener(searchWatcher);

        // popupWindow stays null until the overflow button is first clicked.
        if (popupWindow != null) {
            popupWindow.setAnchorView(null);
            popupWindow.setAdapter(null);
            popupWindow.setOnItemClickListener(null);
            popupWindow.setOnDismissListener(null);
        }

        listView.setScrollViewCallbacks(null);
        listView.setOnItemClickListener(null);
        listView.setAdapter(null);
        listView = null;

        adapter.destroy();
        adapter = null;

        adapterListener = null;

        rssItems = null;
        sections = null;

        // After this, nothing may call get() on these references, because the fields are null.
        activityWeakReference.clear();
        fragmentWeakReference.clear();
        contextWeakReference.clear();
        activityWeakReference = null;
        fragmentWeakReference = null;
        contextWeakReference = null;

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The action string must match the one used by whoever sends the save-state broadcast; the
        // item arrives under RSS_ITEMS_ARG.
        getActivity().registerReceiver(rssSaveStateChangedBroadcastReceiver, new IntentFilter("RSS_ITEM_SAVE_STATE_CHANGED"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These references must exist before anything else runs, because onActivityCreated, the
        // listeners and the loader all read them.
        activityWeakReference = new WeakReference<>((BaseActivity) getActivity());
        fragmentWeakReference = new WeakReference<>(this);
        contextWeakReference = new WeakReference<>(getActivity());

        if (activityWeakReference.get() != null) {
            activityWeakReference.get().showSearchLayout();
        }

        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.rss_list_layout, null);

        reloadLayout = (LinearLayout) view.findViewById(R.id.reload_layout);
        reloadIb = (ImageButton) view.findViewById(R.id.reload_ib);

        listView = (ObservableListView) view.findViewById(R.id.article_lv);
        searchLayout = view.findViewById(R.id.search_layout);
        searchEt = (EditText) view.findViewById(R.id.search_et);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Toolbar and content layout come from the activity and are moved by the scroll callbacks
        // set up later.
        toolbar = activityWeakReference.get().getToolbar();
        contentLayout = activityWeakReference.get().findViewById(R.id.content_layout);

        // getInt returns 0 when an argument is absent, so a missing type falls into whichever
        // constant equals 0.
        type = getArguments().getInt("TYPE_ARG");
        tileIndex = getArguments().getInt("TILE_INDEX_ARG");

        BaseActivity activity = (BaseActivity) getActivity();
        if (type == AppStaticFunctions.ONLINE_TYPE) {

            url = getArguments().getString("URL_ARG");
            // sections must be non-empty, because sectionIndex is still 0 here; a saved index is
            // applied only in onActivityCreated.
            sections = (ArrayList<SectionData>) getArguments().getSerializable("SECTIONS_ARG");
            sectionTitle = sections.get(sectionIndex).getTitle();

            updateTitle();
            activity.showTitle();

        } else if (type == AppStaticFunctions.VIMEO_TYPE || type == AppStaticFunctions.YOUTUBE_TYPE) {

            username = getArguments().getString("USERNAME_ARG");
            // Using the username as url gives the cache key a non-null value for video types.
            url = username;

            // For example, tile 3 gives the section title "3", which keeps cache entries of
            // different tiles apart.
            sectionTitle = String.valueOf(tileIndex);
        }

        if (type == AppStaticFunctions.ONLINE_TYPE) {
            // only this type has sections to choose from
            activityWeakReference.get().showOverflowLayout();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here rather than in onCreateView because it needs type, which onCreateView has
        // already read.
        adapter = new RssAdapter(contextWeakReference, getType(), adapterListener);
        listView.setAdapter(adapter);

        // After recreation, the saved section index replaces the default 0, and the title, url and
        // cache key follow it.
        if (savedInstanceState != null) {
            if (type == AppStaticFunctions.ONLINE_TYPE) {
                sectionIndex = savedInstanceState.getInt("SECTION_INDEX_ARG");
                sectionTitle = sections.get(sectionIndex).getTitle();
                url = sections.get(sectionIndex).getUrl();
            }
            updateTitle();
        }

        initializeClickListeners();

        // Saved items never go through the connectivity check or the cache fallback.
        if (type == AppStaticFunctions.SAVED_TYPE) {
            getLoaderManager().initLoader(0, null, this);
        } else {
            // load data, or fall back to the cache when offline
            checkInternetConnection(false);
        }
    }

    /**
     * needReload true uses reload, which restarts loader 0 and discards what it held. false uses
     * initLoader, which reuses an existing loader 0. With no connection, cached items for
     * (tileIndex, url, sectionTitle, type) are shown instead, or the reload button if there are
     * none.
     */
    private void checkInternetConnection(boolean needReload) {

        if (InternetHelper.checkInternetConnection(contextWeakReference.get())) {

            if (needReload) {
                reload();
            } else {
                getLoaderManager().initLoader(0, null, this);
            }

            reloadLayout.setVisibility(View.GONE);

        } else {

            // check is cached data is exists
            List<RssItem> cachedRssItems = DAO.getCachedRssItems(tileIndex, url, sectionTitle, type);

            if (cachedRssItems != null && cachedRssItems.size() > 0) {

                // Storing the cached list in rssItems lets search and row taps work offline as
                // well.
                rssItems = cachedRssItems;
                adapter.setData(rssItems);
                adapter.notifyDataSetChanged();
                reloadLayout.setVisibility(View.GONE);
            } else {

                // No cache: the list is emptied so the previous section's rows do not remain under
                // the new title.
                adapter.clear();
                adapter.notifyDataSetChanged();
                reloadLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initializeClickListeners() {

        listView.setOnItemClickListener(this);

        reloadIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The reload icon spins for one second and the connectivity check runs only after
                // it stops.
                final int duration = 1000;

                reloadIb.startAnimation(AnimationHelper.getRotateAnimation(duration));
                // The Handler is created on the UI thread, so the delayed check also runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadIb.clearAnimation();
                        // A new load: the loader may still hold the items of the section shown before.
                        checkInternetConnection(true);
                    }
                }, duration);
            }
        });

        toolbarSearchLayout = activityWeakReference.get().getSearchlayout();
        toolbarSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing search restores the toolbar's scroll hiding; opening it disables that so
                // the search field stays in view.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    hideKeyboard();
                    searchMode = false;
                    searchLayout.setVisibility(View.GONE);
                    toolbarSearchLayout.setBackgroundColor(RssListFragment.this.getResources().getColor(R.color.transparent));
                    setListViewScrollCallbacks();
                } else {
                    searchLayout.setVisibility(View.VISIBLE);
                    searchEt.setFocusableInTouchMode(true);
                    searchEt.requestFocus();
                    showKeyboard();
                    toolbarSearchLayout.setBackgroundColor(RssListFragment.this.getResources().getColor(R.color.light_grey));
                    resetListViewScrollCallbacks();
                }

                // Runs after the toggle, so it either filters with the current text or restores
                // the full list.
                search();
            }
        });

        // The watcher is kept in a field so onDestroy can remove it from searchEt.
        searchEt.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                search();
            }
        });

        overflowLayout = activityWeakReference.get().getOverflowlayout();
        overflowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sectionsPopupVisible) {

                    // make invisible
                    sectionsPopupVisible = false;
                    overflowLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

                } else {

                    // make visible
                    sectionsPopupVisible = true;
                    overflowLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));

                    // A new popup is built on each open, using the current sections and
                    // sectionIndex.
                    popupWindow = new ListPopupWindow(activityWeakReference.get());
                    popupWindow.setAnchorView(overflowLayout);

                    List<String> titles = new ArrayList<>();
                    // Titles are added in sections order, so a popup position equals a section
                    // index.
                    for (SectionData sectionData : sections) {
                        titles.add(sectionData.getTitle());
                    }

                    popupWindow.setAdapter(new PopupListAdapter(activityWeakReference.get(), sectionIndex, titles));

                    DisplayMetrics metrics = new DisplayMetrics();
                    activityWeakReference.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // The popup spans the full display width in pixels.
                    popupWindow.setWidth(metrics.widthPixels);

                    popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Picking the section already shown only dismisses the popup.
                            if (sectionIndex != position) {

                                sectionIndex = position;

                                sectionTitle = sections.get(sectionIndex).getTitle();
                                url = sections.get(sectionIndex).getUrl();

                                updateTitle();

                                adapter.setNeedLoadBanner(true);

                                // Search is closed on a section change. The search text itself is
                                // kept, but search() is not called and the list is not filtered
                                // while the layout is hidden.
                                if (searchLayout.getVisibility() == View.VISIBLE) {

                                    hideKeyboard();
                                    searchMode = false;
                                    searchLayout.setVisibility(View.GONE);
                                    toolbarSearchLayout.setBackgroundColor(RssListFragment.this.getResources().getColor(R.color.transparent));
                                    setListViewScrollCallbacks();
                                }

                                // needReload is true so loader 0 restarts and fetches the new
                                // section's url.
                                checkInternetConnection(true);
                            }

                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                            overflowLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

                            // The flag is cleared 100 ms after dismissal on a separate thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {

                                    }
                                    sectionsPopupVisible = false;
                                }
                            }.start();
                        }
                    });
                    popupWindow.show();
                }
            }
        });

        // Only saved items support multi-select with a contextual remove action.
        if (type == AppStaticFunctions.SAVED_TYPE) {

            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                    final int checkedCount = listView.getCheckedItemCount();
                    // For example, 3 checked rows give the subtitle "3 " followed by the
                    // items_selected string.
                    switch (checkedCount) {
                        case 0:
                            mode.setSubtitle(null);
                            break;
                        case 1:
                            mode.setSubtitle(checkedCount + " " + getString(R.string.item_selected));
                            break;
                        default:
                            mode.setSubtitle(checkedCount + " " + getString(R.string.items_selected));
                            break;
                    }
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.rss_list_context_menu, menu);

                    mode.setTitle(getString(R.string.select_items));

                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                    // Returning false tells the framework the menu was not changed.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

                    if (item.getItemId() == R.id.remove_bt) {

                        // Deletion runs in doInBackground; on success the list is reloaded and the
                        // action mode closed.
                        new AsyncLoadHelper.AsyncLoaderDialog(getActivity(), new AsyncLoadHelper.ResponseListener() {

                            @Override
                            public void onSuccess(String success) {

                                reload();
                                mode.finish();
                            }

                            @Override
                            public void onError(String error) {

                            }
                        }) {
                            @Override
                            protected Void doInBackground(Void... params) {

                                // Rows whose adapter item is null are skipped, so only real items
                                // are deleted.
                                for (int i = 0; i < listView.getCount(); i++) {

                                    if (listView.isItemChecked(i)) {

                                        RssItem rssItem = adapter.getItem(i);
                                        if (rssItem != null) {
                                            DAO.deleteSavedRssItem(rssItem);
                                        }
                                    }
                                }
                                return null;
                            }
                        }.execute();
                    }

                    // Returns false even after starting a delete.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        }

        // Scroll hiding of the toolbar is on by default once listeners are in place.
        setListViewScrollCallbacks();
    }

    private void setListViewScrollCallbacks() {
        // Besides installing the callbacks, this slides the toolbar back to translation 0 so it is
        // fully shown.
        listView.setScrollViewCallbacks(AnimationHelper.createScrollViewCallbacks(toolbar, contentLayout, activityWeakReference.get()));
        moveViewWithAnimations(toolbar, contentLayout, 0);
    }

    private void resetListViewScrollCallbacks() {

        listView.setScrollViewCallbacks(null);
    }

    /**
     * Animates the view and contentLayout from the view's current translationY to the target over
     * 200 ms. On each frame contentLayout takes its parent's height, minus the toolbar height when
     * translation is 0. For example, a parent of 1000 px and a toolbar of 100 px give 900 px at
     * rest and 1000 px while moving.
     */
    private void moveViewWithAnimations(final View view, final View contentLayout, final float toTranslationY) {

        // No animation is started when the view is already at the target.
        if (ViewHelper.getTranslationY(view) != toTranslationY) {
            final ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(view), toTranslationY).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float translationY = (float) animation.getAnimatedValue();
                    ViewHelper.setTranslationY(view, translationY);
                    ViewHelper.setTranslationY(contentLayout, translationY);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                    lp.height = (((View) contentLayout.getParent()).getHeight());

                    if (translationY == 0) lp.height = lp.height - view.getHeight();
                    contentLayout.requestLayout();
                }
            });
            animator.start();
        }
    }

    private boolean isSearchLayoutVisible() {
        return searchLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Case-insensitive substring match on title, author and description, skipping empty fields.
     * For example, the query "Mars" becomes "mars" and matches the title "Life on Mars". Nothing
     * happens before the first load, while rssItems is null.
     */
    private void search() {

        if (rssItems != null) {

            final String searchString = searchEt.getText().toString().toLowerCase();

            if (isSearchLayoutVisible() && !TextUtils.isEmpty(searchString)) {

                // The adapter is cleared before being given the new match list.
                adapter.clear();

                rssItemsSearch = new ArrayList<>();
                rssItemsIndexes = new ArrayList<>();
                for (int i = 0; i < rssItems.size(); i++) {

                    String title = rssItems.get(i).getTitle();
                    String author = rssItems.get(i).getAuthor();
                    String description = rssItems.get(i).getDescription();

                    if ((!TextUtils.isEmpty(title) && title.toLowerCase().contains(searchString)) ||
                            (!TextUtils.isEmpty(author) && author.toLowerCase().contains(searchString)) ||
                            (!TextUtils.isEmpty(description) && description.toLowerCase().contains(searchString))) {

                        rssItemsSearch.add(rssItems.get(i));
                        rssItemsIndexes.add(i);
                    }
                }

                adapter.setData(rssItemsSearch);

                // Set only after rssItemsIndexes is rebuilt, so a tap never sees a stale index
                // list.
                searchMode = true;

            } else {

                // The full list is shown, so taps index into it again.
                searchMode = false;
                if (rssItems != null && adapter != null) {
                    adapter.setData(rssItems);
                }
            }
        }
    }

    @Override
    public Loader<List<RssItem>> onCreateLoader(int id, Bundle args) {

        Log.d(TAG, "onCreateLoader: type: " + type);

        // The loading flag and the progress bar are set before the loader exists; onLoadFinished
        // hides the bar.
        loading = true;
        progressBar.setVisibility(View.VISIBLE);

        Loader<List<RssItem>> loader;
        // Vimeo pages by page number, YouTube by nextPageToken and playlistId and also receives
        // this fragment, and every other type loads one url.
        switch (type) {
            case AppStaticFunctions.VIMEO_TYPE:
                loader = new RssLoader(contextWeakReference.get(), username, page, type);
                break;
            case AppStaticFunctions.YOUTUBE_TYPE:
                loader = new RssLoader(contextWeakReference.get(), fragmentWeakReference.get(), username, nextPageToken, playlistId, type);
                break;
            default:
                loader = new RssLoader(contextWeakReference.get(), url, type);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<RssItem>> loader, List<RssItem> data) {

        progressBar.setVisibility(View.GONE);

        // Video types append each page. For example, a first page of 20 makes rssItems 20 long and
        // page 2, and a second page of 20 makes it 40 and page 3.
        if (type == AppStaticFunctions.VIMEO_TYPE || type == AppStaticFunctions.YOUTUBE_TYPE) {

            // A result delivered while loading is false is ignored, so the same page is not
            // appended twice.
            if (loading) {

                if (data != null) {

                    Log.d(TAG, "onLoadFinished: data.size: " + data.size());

                    if (rssItems == null) {

                        // The first page is copied into a new list rather than stored as the
                        // loader's own list.
                        rssItems = new ArrayList<>(data.size());

                        for (RssItem rssItem : data) {
                            rssItems.add(rssItem);
                        }
                    } else {

                        rssItems.addAll(data);
                    }

                    adapter.setData(rssItems);
                    adapter.notifyDataSetChanged();

                    page++;

                } else {

                    // A null result is treated as a failed load and reported in a dialog.
                    page = 0;
                    DialogHelper.showInfoDialog(activityWeakReference.get(), "Error", "Fail of data loading");
                }

                loading = false;
            }

        } else {
            // Other types replace the list whole and re-apply any active search filter.
            rssItems = data;

            search();
        }

        // Runs after both branches, so the cache holds whatever rssItems now contains.
        saveRssItemInCache();
    }

    @Override
    public void onLoaderReset(Loader<List<RssItem>> loader) {

    }

    /**
     * Offline, nothing happens; the offline fallback is handled by checkInternetConnection.
     */
    public void reload() {
        if (InternetHelper.checkInternetConnection(contextWeakReference.get())) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the section index is kept; items are loaded again after recreation.
        outState.putInt("SECTION_INDEX_ARG", sectionIndex);
    }

    private BroadcastReceiver rssSaveStateChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The item carries its articleId and new saved state; every loaded item with the same
            // id takes that state in place.
            RssItem rssItem = (RssItem) intent.getSerializableExtra("RSS_ITEMS_ARG");
            String guid = rssItem.getArticleId();

            if (rssItems != null && guid != null) {

                for (RssItem rssItemEl : rssItems) {

                    if (rssItemEl.getArticleId().equals(guid)) {
                        rssItemEl.setSaved(rssItem.isSaved());
                    }
                }
            }
        }
    };

    /**
     * Ad rows are null adapter items, so each one before the tap lowers the index. For example, a
     * tap at position 5 with one ad at position 2 gives index 4.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // calculate index of rss item - if it is one of ads - decrement count
        int indexWithoutAds = position;
        for (int i = 0; i < position; i++) {
            if (adapter.getItem(i) == null) {
                indexWithoutAds--;
            }
        }

        Log.d(TAG, "onItemClick: type: " + type + ", indexWithoutAds: " + indexWithoutAds);

        // In search mode the position map is passed along; otherwise an empty list is sent.
        if (searchMode) {

            startRssDetailsActivity(activityWeakReference.get(), (ArrayList<Integer>) rssItemsIndexes, type, indexWithoutAds, tileIndex, sectionTitle);
        } else {

            startRssDetailsActivity(activityWeakReference.get(), new ArrayList<Integer>(), type, indexWithoutAds, tileIndex, sectionTitle);
        }
    }

    /**
     * The details screen receives keys (url, type, tile, section title) and an index, not the
     * items themselves.
     */
    private void startRssDetailsActivity(Activity activity, ArrayList<Integer> rssItemsIndexes, int type, int itemIndex, int tileIndex, String sectionTitle) {

        ArrayList<RssItem> rssItemsNew = new ArrayList<>();
        rssItemsNew.add(rssItems.get(itemIndex));

        Log.d(TAG, "startRssDetailsActivity: rssItem size: " + rssItems.size());
        Log.d(TAG, "startRssDetailsActivity: rssItemsNew size: " + rssItemsNew.size());

        Intent intent = new Intent(activity, RssDetailsActivity.class);
        intent.putExtra("RSS_ITEMS_INDEXES_ARG", rssItemsIndexes);
        intent.putExtra("URL_ARG", url);
        intent.putExtra("TYPE_ARG", type);
        intent.putExtra("ITEM_INDEX_ARG", itemIndex);
        intent.putExtra("TILE_INDEX_ARG", tileIndex);
        intent.putExtra("SECTIONS_TITLE_ARG", sectionTitle);

        activity.startActivity(intent);
        // Slides the new screen in from the right.
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    /**
     * Read by the adapter constructor in onActivityCreated.
     */
    public int getType() {
        return type;
    }

    /**
     * Video types keep whatever title the activity already shows.
     */
    private void updateTitle() {

        if (type == AppStaticFunctions.ONLINE_TYPE) {
            activityWeakReference.get().setTitle(sections.get(sectionIndex).getTitle());
        } else if (type == AppStaticFunctions.SAVED_TYPE) {
            activityWeakReference.get().setTitle(getString(R.string.saved_articles));
        }
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setNoMoreVideos(boolean noMoreVideos) {
        this.noMoreVideos = noMoreVideos;
    }

    /**
     * Skipped for saved items and when offline, so items shown from the cache are never written
     * back. The key matches the one read in checkInternetConnection.
     */
    private void saveRssItemInCache() {

        if (type != AppStaticFunctions.SAVED_TYPE && InternetHelper.checkInternetConnection(contextWeakReference.get())) {
            DAO.updateCachedRssItem(rssItems, tileIndex, url, sectionTitle, type);
        }
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard only as an implicit request, for the already focused
     * searchEt.
     */
    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) activityWeakReference.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchEt, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses the window token of the activity's focused view; if nothing has focus, nothing is
     * hidden.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) activityWeakReference.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = activityWeakReference.get().getCurrentFocus();
        if (currentFocusView != null) {
            IBinder token = currentFocusView.getWindowToken();
            if (token != null) {
                inputMethodManager.hideSoftInputFromWindow(token, 0);
            }
        }
    }

    /**
     * The adapter calls these for its rows. The two video callbacks attach a click listener to the
     * row's play image, each checking connectivity at click time.
     */
    private RssAdapterListener adapterListener = new RssAdapterListener() {
        @Override
        public void onVimeoVideoClick(final ImageView playIV, final String url, int position) {
            playIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetHelper.checkInternetConnection(activityWeakReference.get())) {

                        // The Vimeo page URL is resolved in the background, and only the HD stream
                        // URL is passed to the player screen.
                        new GetVimeoVideoUrlTask(url, new GetVideoUrlListener() {
                            @Override
                            public void onSuccess(String mobileUrl, String hdUrl, String sdUrl) {

                                Intent intent = new Intent(RssListFragment.this.getActivity(), VimeoVideoActivity.class);
                                intent.putExtra("URL_ARG", hdUrl);
                                RssListFragment.this.startActivity(intent);
                            }
                        }).execute();
                    } else {
                        DialogHelper.showNoInternetConnectionDialog(getActivity());
                    }
                }
            });
        }

        @Override
        public void onYoutubeVideoClick(final ImageView playIV, final String id, int position) {
            playIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (InternetHelper.checkInternetConnection(activityWeakReference.get())) {

                        // YouTube needs no lookup; the video id goes straight to YoutubeActivity.
                        Intent intent = new Intent(RssListFragment.this.getActivity(), YoutubeActivity.class);
                        intent.putExtra("YOUTUBE_VIDEO_ID_ARG", id);
                        RssListFragment.this.startActivity(intent);

                    } else {

                        DialogHelper.showNoInternetConnectionDialog(getActivity());
                    }
                }
            });
        }

        @Override
        public void onEndOfList() {

            // After the last page (YouTube gives no next page token) there is nothing to load, and
            // while a page loads, rows bound again must not ask for it a second time.
            if (!noMoreVideos && !loading) {
                reload();
            }
        }
    };
}
