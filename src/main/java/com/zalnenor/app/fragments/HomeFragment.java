/*
 * Shows the home screen as a grid of tiles read from the local DAO, and opens the matching screen
 * or action when a tile is tapped. onActivityCreated builds the grid once from stored tile data.
 * Each onResume refreshes the RSS-derived tile images in a background task and then reloads the
 * adapter. A tap first reports the tile to the web service on a new thread and logs it with
 * FlurryHelper. It then routes by section list, by tile type, or finally by URL scheme in
 * recognizeTileType, while a scroll hint at the bottom slides in or out as the grid scrolls.
 */
package com.zalnenor.app.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.activities.MapActivity;
import com.zalnenor.app.activities.MoreActivity;
import com.zalnenor.app.activities.RadioActivity;
import com.zalnenor.app.activities.RssListActivity;
import com.zalnenor.app.activities.SubmitNewsActivity;
import com.zalnenor.app.activities.WebActivity;
import com.zalnenor.app.adapters.GridCellAdapter;
import com.zalnenor.app.dao.DAO;
import com.zalnenor.app.helpers.DialogHelper;
import com.zalnenor.app.helpers.FlurryHelper;
import com.zalnenor.app.helpers.InternetHelper;
import com.zalnenor.app.helpers.QRCodeReaderHelper;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.loaders.RssLoader;
import com.zalnenor.app.models.HomeTilesData;
import com.zalnenor.app.models.Media;
import com.zalnenor.app.models.RssItem;
import com.zalnenor.app.models.SectionData;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class HomeFragment extends Fragment {

    /**
     * Runnable for an ad2 tile that keeps the tile's URL, title and phone number until the handler
     * runs it, then opens the call dialog.
     */
    class CTC implements Runnable {
        String tile_ctc_title;
        String tile_phone_num;
        String url;

        public CTC(String url, String tile_ctc_title, String tile_phone_num) {
            this.url = url;
            this.tile_ctc_title = tile_ctc_title;
            this.tile_phone_num = tile_phone_num;
        }

        public void run() {
            DialogHelper.showCallDialog(HomeFragment.this.getActivity(), this.tile_ctc_title, this.url, this.tile_phone_num, "Call", "Cancel");
        }
    }

    private final String ALL_CODE_TYPES = null;
    private final String TAG = "HomeFragment";
    /**
     * Set in onActivityCreated; launchHomeWSOnTileTap reads the service URL, app id, device type
     * and device id from it, so a tap relies on it already being set.
     */
    private SharedPreferences applicationPref;
    private File cacheDirPath;
    private GridCellAdapter gridAdapter;
    private LinearLayout gridLayout;
    /**
     * Inflated grid container; once it is non-null the grid counts as built, and onActivityCreated
     * does not add a second grid.
     */
    private View gridView;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the fragment;
     * it delays the ad2 call dialog.
     */
    private Handler handler;
    private GridView homeGrid;
    private AdapterView.OnItemClickListener onGridClickListener;
    private LinearLayout scrollLayout;
    /**
     * Loaded on the first onActivityCreated and kept afterwards; onResume passes fresh data to the
     * adapter but never reassigns this field.
     */
    private List<HomeTilesData> tilesList;

    /**
     * Sends the tile-viewed report off the main thread, because launchHomeWSOnTileTap does
     * blocking network I/O, which Android forbids on the main thread.
     */
    private class HomeTileRunnable implements Runnable {
        private String encodedUrl;
        private String tileId;

        public HomeTileRunnable(String url, String tileId) {
            this.encodedUrl = url;
            this.tileId = tileId;
        }

        public void run() {
            launchHomeWSOnTileTap(this.encodedUrl, this.tileId);
        }
    }

    /**
     * Sets up the handler and the tile click listener; the listener only takes effect once
     * onActivityCreated attaches it to the grid.
     */
    public HomeFragment() {
        this.handler = new Handler();
        this.onGridClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("HomeFragment", "onGridClickListener: position: " + position + "; id: " + id);
                // The adapter item is the HomeTilesData of the tapped cell.
                HomeTilesData tileData = (HomeTilesData) parent.getItemAtPosition(position);
                String encodedString = null;
                try {
                    encodedString = URLEncoder.encode(tileData.getTile_Url(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                HomeTileRunnable homeRunnable = new HomeTileRunnable(encodedString, tileData.getTileId());
                // The report thread is not awaited, so the navigation below goes ahead whatever
                // the report's outcome.
                new Thread(homeRunnable).start();
                Log.d("HomeFragment", "onGridClickListener: TID: " + tileData.getTid());
                FlurryHelper.onOpenTile(tileData.getTileId());

                // A tile with at least one section always opens the RSS section list, whatever its
                // tile type.
                if (tileData.getSectionList().size() > 0) {
                    HomeFragment.this.startRssListActivity(HomeFragment.this.getActivity(), tileData.getTile_Url(), tileData.getSectionList(), tileData.getTid(), position);
                    Log.d("HomeFragment", "onGridClickListener: Nav_Image: " + tileData.getNavigationImage());
                    Log.d("HomeFragment", "onGridClickListener: SectionCount: " + tileData.getSectionList().size());
                    Log.d("HomeFragment", "onGridClickListener: DataPath: " + tileData.getPath());
                    Log.d("HomeFragment", "onGridClickListener: Tile Url: " + tileData.getTile_Url());
                } else {
                    Log.d("HomeFragment", "onGridClickListener: tileData.getTileType(): " + tileData.getTileType());

                    // A switch on a String needs a non-null tile type; any type not listed goes to
                    // URL-based routing in the default branch.
                    switch (tileData.getTileType()){
                        case "radio":
                            Log.d("HomeFragment", "onGridClickListener: radio");
                            Log.d("HomeFragment", "onGridClickListener: radio radioLogoPath: " + tileData.getRadioLogoPath());
                            Log.d("HomeFragment", "onGridClickListener: radio url: " + tileData.getTile_Url());
                            HomeFragment.this.startRadioActivity(HomeFragment.this.getActivity(),
                                    tileData.getTile_Url(),
                                    tileData.getRadioLogoPath(), tileData.getTileIconPath(),tileData.getTid());
                            break;
                        case "more":
                            Log.d("HomeFragment", "onGridClickListener: more");
                            HomeFragment.this.startMoreActivity(HomeFragment.this.getActivity(), tileData.getTid());
                            break;
                        case "vimeo":
                            Log.d("HomeFragment", "onGridClickListener: vimeo");
                            Log.d("HomeFragment", "onGridClickListener: vimeo url: " + tileData.getTile_Url());
                            // Video tiles reuse the RSS list screen, with the tile URL passed as
                            // the username extra together with the Vimeo type.
                            HomeFragment.this.startRssListActivity(HomeFragment.this.getActivity(), tileData.getTile_Url(), AppStaticFunctions.VIMEO_TYPE, tileData.getTid(), position);
                            break;
                        case "youtube":
                            Log.d("HomeFragment", "onGridClickListener: youtube");
                            Log.d("HomeFragment", "onGridClickListener: youtube url: " + tileData.getTile_Url());
                            HomeFragment.this.startRssListActivity(HomeFragment.this.getActivity(), tileData.getTile_Url(), AppStaticFunctions.YOUTUBE_TYPE, tileData.getTid(), position);
                            break;
                        case "ad2":
                            Log.d("HomeFragment", "onGridClickListener: ad2");
                            // The call dialog is posted through the handler and shown 100 ms
                            // later, not from inside the click callback.
                            HomeFragment.this.handler.postDelayed(new CTC(tileData.getTile_Url(), tileData.getTileCTCTitle(),
                                    tileData.getTilePhoneNum()), 100);
                            break;
                        case "qr_code":
                            Log.d("HomeFragment", "onGridClickListener: qr_code");
                            // Opens a chooser dialog for a QR reader instead of starting a screen
                            // directly.
                            QRCodeReaderHelper.createCustomChooserDialog(HomeFragment.this.getActivity());
                            break;
                        case "submit_news":
                            Log.d("HomeFragment", "onGridClickListener: submit_news");
                            HomeFragment.this.startSubmitNewsActivity(HomeFragment.this.getActivity(),tileData.getTid());
                            break;
                        case "map":
                            Log.d("HomeFragment", "onGridClickListener: map");
                            HomeFragment.this.startMapActivity(HomeFragment.this.getActivity(), tileData.getTid());
                            break;
                        default:
                            Log.d("HomeFragment", "onGridClickListener: default -> recognizeTileType()");
                            // Generic tiles get their action from the scheme of their URL.
                            recognizeTileType(tileData, position);
                            break;
                    }
                }
            }
        };
    }

    /**
     * Only inflates the layout and keeps the grid and scroll-hint containers; the grid itself is
     * added later in onActivityCreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        this.gridLayout = (LinearLayout) view.findViewById(R.id.grid_layout);
        this.scrollLayout = (LinearLayout) view.findViewById(R.id.scroll_layout);
        return view;
    }

    public void onResume() {
        super.onResume();
        // The icon refresh does network and database work, so it and the reload run in
        // doInBackground; onPostExecute runs on the main thread, where the adapter may be touched.
        new AsyncTask<Void, Void, List<HomeTilesData>>() {
            @Override
            protected List<HomeTilesData> doInBackground(Void... params) {
                // Must finish before the reload so that the returned tiles carry the newly saved
                // RSS image URLs.
                updateTileIcons();
                return DAO.getAllTilesDataWithSectionData();
            }

            @Override
            protected void onPostExecute(List<HomeTilesData> homeTilesDataList) {
                // gridAdapter is null when onActivityCreated found no tiles, and the refreshed
                // list is then dropped.
                if (gridAdapter != null) {
                    gridAdapter.setData(homeTilesDataList);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.cacheDirPath = getActivity().getFilesDir();
        this.applicationPref = SharedPreferencesHelper.getApplicationPreference(getActivity());

        SharedPreferences wsVersionPref = SharedPreferencesHelper.getWSVersionPref(getActivity());

        // A missing launch web-service version defaults to "00", so a version never stored and a
        // stored "00" both hide the grid and show the notice; the setup below still runs either
        // way.
        if (wsVersionPref.getString(SharedPreferencesHelper.WS_VERSION_PREF_LAUNCH_WS_VERSION, "00").equalsIgnoreCase("00")) {
            gridLayout.setVisibility(View.GONE);
            DialogHelper.showInfoDialog(getActivity(), getActivity().getResources().getString(R.string.app_main_name), "This app is not currently being supported. Please check back later.");
        }

        // Tiles come from the DAO only on the first call for this fragment instance.
        if (tilesList == null) {
            tilesList = DAO.getAllTilesDataWithSectionData();
            Log.d("HomeFragment", "onActivityCreated() tilesList.size: " + tilesList.size());
        }

        try {
        // The grid is built only when tiles exist and no grid was built before; with zero tiles
        // the layout stays empty and onResume skips its update.
        if (tilesList.size() > 0 && gridView == null) {

            gridView = getActivity().getLayoutInflater().inflate(R.layout.home_gridlayout, null);
            homeGrid = (GridView) gridView.findViewById(R.id.gridView1);
                gridLayout.addView(gridView);

            gridAdapter = new GridCellAdapter(getActivity(), R.layout.home_grid_cell, tilesList);
            // Cell sizing reads the stored device height; 0 is used when none was saved.
            gridAdapter.gridHeight = applicationPref.getInt(SharedPreferencesHelper.APP_PREF_DEVICE_HEIGHT, 0);
            homeGrid.setAdapter(gridAdapter);
            homeGrid.setOnItemClickListener(onGridClickListener);

            // Returning false means this listener never consumes drag events; it only logs them.
            homeGrid.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    Log.d("HomeFragment", "onDrag: event.getY(): " + event.getAction() + "; event.getY(): " + event.getY());
                    return false;
                }
            });
            // Scroll callbacks arrive on every scroll step; moveView ignores repeated requests for
            // a position already reached.
            homeGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Show the scroll hint only while more content lies below
                    if(view.canScrollVertically(1))
                        showView(scrollLayout);
                    else
                        hideView(scrollLayout);
                }
            });
        }
        } catch (NullPointerException e){
            // A NullPointerException inside the grid setup shows the no-data dialog instead of
            // crashing the screen.
            e.printStackTrace();
            DialogHelper.showNoDataDialog(getActivity());
        }
    }

    /**
     * Opens the RSS list with the tile's sections and the online type. tid must be a decimal
     * integer string, since Integer.valueOf throws NumberFormatException otherwise; every start
     * helper below parses tid the same way and uses the same right-side slide transition.
     */
    private void startRssListActivity(Activity activity, String url, ArrayList<SectionData> sections, String tid, int tileIndex) {
        Intent sectionIntent = new Intent(activity, RssListActivity.class);
        sectionIntent.putExtra("URL_ARG", url);
        sectionIntent.putExtra("SECTIONS_ARG", sections);
        sectionIntent.putExtra("TYPE_ARG", AppStaticFunctions.ONLINE_TYPE);
        sectionIntent.putExtra("TID_ARG", Integer.valueOf(tid));
        sectionIntent.putExtra("TILE_INDEX_ARG", tileIndex);
        activity.startActivity(sectionIntent);
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    /**
     * Video variant: the channel identifier goes in USERNAME_ARG, the caller supplies the Vimeo or
     * YouTube type, and no sections are sent.
     */
    private void startRssListActivity(Activity activity, String username, int videoType, String tid, int tileIndex) {
        Intent videoIntent = new Intent(activity, RssListActivity.class);
        videoIntent.putExtra("USERNAME_ARG", username);
        videoIntent.putExtra("TYPE_ARG", videoType);
        videoIntent.putExtra("TID_ARG", Integer.valueOf(tid));
        videoIntent.putExtra("TILE_INDEX_ARG", tileIndex);
        activity.startActivity(videoIntent);
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    private void startMapActivity(Activity activity, String tid) {
        Intent mapIntent = new Intent(activity, MapActivity.class);
        mapIntent.putExtra("TID_ARG", Integer.valueOf(tid));
        // From this screen CalledFromDirectory is always false.
        mapIntent.putExtra("CalledFromDirectory", false);
        SharedPreferences mapPreferences = SharedPreferencesHelper.getMapLatLngPreferences(activity);
        // Each coordinate defaults to "0" when none was saved, and both are passed on as strings.
        String latitude = mapPreferences.getString(SharedPreferencesHelper.MAP_PREF_LAT, "0");
        String longitude = mapPreferences.getString(SharedPreferencesHelper.MAP_PREF_LON, "0");
        mapIntent.putExtra("latitude", latitude);
        mapIntent.putExtra("longitude", longitude);
        activity.startActivity(mapIntent);
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    private void startMoreActivity(Activity activity, String tid) {
        Intent moreIntent = new Intent(activity, MoreActivity.class);
        moreIntent.putExtra("TID_ARG", Integer.valueOf(tid));
        activity.startActivity(moreIntent);
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    private void startRadioActivity(Activity activity, String url, String radioLogoPath, String tileIconPath, String tid) {
        Intent radioIntent = new Intent(activity, RadioActivity.class);
        radioIntent.putExtra("URL_ARG", url);
        radioIntent.putExtra("logoPathAgr", radioLogoPath);
        radioIntent.putExtra("tileIconPathAgr", tileIconPath);
        radioIntent.putExtra("TID_ARG", Integer.valueOf(tid));
        activity.startActivity(radioIntent);
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    /**
     * Plain web view: TYPE_ARG 1 with a title and URL; the callers in this class pass a null
     * title.
     */
    private void startWebActivity(Activity activity, String titleName, String url, String tid) {
        Intent webIntent = new Intent(activity, WebActivity.class);
        webIntent.putExtra("TitleName", titleName);
        webIntent.putExtra("URL_ARG", url);
        webIntent.putExtra("TYPE_ARG", 1);
        webIntent.putExtra("TID_ARG", Integer.valueOf(tid));
        activity.startActivity(webIntent);
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    /**
     * Tile web view: TYPE_ARG 0 with the tile's navigation image, its URL, and its grid position
     * as ITEM_INDEX_ARG.
     */
    private void startWebActivity(Activity activity, HomeTilesData tileData, int position, String tid) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("navImage", tileData.getNavigationImage());
        intent.putExtra("URL_ARG", tileData.getTile_Url());
        intent.putExtra("ITEM_INDEX_ARG", position);
        intent.putExtra("TYPE_ARG", 0);
        intent.putExtra("TID_ARG", Integer.valueOf(tid));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    private void startSubmitNewsActivity(Activity activity, String tid) {
        Intent moreIntent = new Intent(activity, SubmitNewsActivity.class);
        moreIntent.putExtra("TID_ARG", Integer.valueOf(tid));
        activity.startActivity(moreIntent);
        activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
    }

    /**
     * Chooses the action for a generic tile by URL prefix, checked in order: tel, mailto, fb,
     * twitter, and anything else opens the tile web view. For fb and twitter, when the app is not
     * installed, the web site opens in WebActivity instead.
     */
    private void recognizeTileType(HomeTilesData tileData, int position) {
        String tileUrl = tileData.getTile_Url();
        Log.d("HomeFragment", "recognizeTileType: url: " + tileUrl);
        if (tileUrl.startsWith("tel:")) {
            Log.d("HomeFragment", "recognizeTileType: tel");
            // ACTION_CALL dials at once, with no confirmation screen, which Android allows only
            // when the app holds the CALL_PHONE permission.
            Intent phoneCallIntent = new Intent("android.intent.action.CALL");
            phoneCallIntent.setData(Uri.parse(tileUrl));
            startActivity(phoneCallIntent);
        } else if (MailTo.isMailTo(tileUrl)) {
            // An email is composed only while a connection is present; otherwise the no-internet
            // dialog is shown.
            if (InternetHelper.checkInternetConnection(getActivity())) {
                tileUrl = tileUrl.replace("%40", "@");
                // Strip a "//" following the "mailto:" scheme
                if (tileUrl.substring(7).startsWith("//")) {
                    tileUrl = tileUrl.substring(0, 7) + tileUrl.substring(9);
                }
                // MailTo.parse yields the to, subject and body fields; getSubject returns null
                // when the URL has no subject parameter.
                MailTo mailTo = MailTo.parse(tileUrl);
                String emailTo = mailTo.getTo();
                String subject = mailTo.getSubject();
                String emailText = mailTo.getBody();
                Log.d("HomeFragment", "recognizeTileType: MailTo.isMailTo(url):" + tileUrl);
                Log.d("HomeFragment", "recognizeTileType: MailTo emailTo: " + emailTo + ", subject: " + subject + ", body: " + emailText);
                Intent emailIntent = new Intent("android.intent.action.SEND");
                emailIntent.setType("text/html");
                // EXTRA_EMAIL takes an array, so the single recipient is wrapped in one.
                emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{emailTo});
                emailIntent.putExtra("android.intent.extra.TEXT", emailText);
                // The subject is attached only when present.
                if (subject != null) {
                    emailIntent.putExtra("android.intent.extra.SUBJECT", subject);
                    Log.i("HomeFragment", "Sending Email to: " + emailTo + " with subject: " + subject);
                } else {
                    Log.i("HomeFragment", "Sending Email to: " + emailTo + " without subject");
                }
                startActivity(emailIntent);
            } else {
                DialogHelper.showNoInternetConnectionDialog(getActivity());
            }
        } else if (tileUrl.startsWith("fb:")) {
            Log.d("HomeFragment", "onGridClickListener: url.startsWith(\"fb:\")");
            String id = tileUrl.split("/")[3];
            try {
                // getPackageInfo throws NameNotFoundException when the Facebook app is absent,
                // which sends control to the web fallback in the catch.
                getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                Intent fbIntent = new Intent("android.intent.action.VIEW", Uri.parse("fb://page/" + id));
                startActivity(fbIntent);
            } catch (Exception e) {
                startWebActivity(getActivity(), null, "http://www.facebook.com/" + id, tileData.getTid());
            }
        } else if (tileUrl.startsWith("twitter:")) {
            Log.d("HomeFragment", "onGridClickListener: url.startsWith(\"twitter:\")");
            try {
                getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
                // When the app is installed, the twitter: URL is handed over unchanged.
                Intent twitterIntent = new Intent("android.intent.action.VIEW", Uri.parse(tileUrl));
                startActivity(twitterIntent);
            } catch (Exception e) {
                String[] twitter_user_name = tileUrl.split("=");
                startWebActivity(getActivity(), null, "https://twitter.com/#!/" + twitter_user_name[1], tileData.getTid());
            }
        } else {
            Log.d("HomeFragment", "onGridClickListener: start WebActivity");
            startWebActivity(getActivity(), tileData, position, tileData.getTid());
        }
    }

    /**
     * Reports a tile view to the web service with a GET request, run on a worker thread started by
     * the click listener. Preference values and coordinates are appended as they are; only the
     * tile URL arrives already encoded.
     */
    private void launchHomeWSOnTileTap(String encodedUrl, String tileId) {
        String urlStr = applicationPref.getString(SharedPreferencesHelper.APP_PREF_WS_URL, "")
                + "/webservice_tile_viewed.php?app_id="
                + applicationPref.getString(SharedPreferencesHelper.APP_PREF_APP_ID, "")
                + "&device_type="
                + applicationPref.getString(SharedPreferencesHelper.APP_PREF_DEVICE_TYPE, "")
                + "&lat=" + AppStaticFunctions.getLatitude(getActivity())
                + "&lon=" + AppStaticFunctions.getLongitude(getActivity())
                + "&devicetoken=" + applicationPref.getString(SharedPreferencesHelper.APP_PREF_DEVICE_ID, "")
                + "&url=" + encodedUrl
                + "&tile_id=" + tileId;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            // Waits up to 30 seconds to connect. The response body is never read and errors are
            // only printed, so a failed report changes nothing for the user.
            httpConn.setConnectTimeout(30000);
            httpConn.setDoInput(true);
            // Reading the response code sends the request.
            httpConn.getResponseCode();
            httpConn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A translation of 0 puts the hint back at its layout position.
     */
    private void showView(View view) {
        moveView(view, 0);
    }

    private void hideView(View view) {
        // Moves the view down by its own full height.
        moveView(view, view.getHeight());
    }

    private void moveView(final View view, float translationY) {

        // Skips starting a new animation when the view already sits at the target, since onScroll
        // calls this again and again.
        if (ViewHelper.getTranslationY(view) == translationY)
            return;

        int hideViewDuration = 200;

        // Starts from the view's current offset and runs for 200 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(view), translationY).setDuration(hideViewDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the interpolated offset to the view.
                float translationY = (Float) animation.getAnimatedValue();
                ViewHelper.setTranslationY(view, translationY);
            }
        });
        animator.start();
    }

    /**
     * Static and blocking. For each tile that uses RSS images, it loads the feed over the network,
     * stores the chosen image URL and saves the tile with its sections; onResume calls it from its
     * background task.
     */
    public static void updateTileIcons() {
        List<HomeTilesData> homeTilesList = null;
        homeTilesList = DAO.getAllTilesData();
        for (HomeTilesData homeTilesData : homeTilesList) {
            // A feed that fails leaves its tile as it was and the loop goes on to the next tile.
            try {
                if (homeTilesData.useRssImages()) {
                    List<RssItem> itemList = RssLoader.loadRssItems(homeTilesData.getTile_Url());
                    if (itemList != null) {
                        // Walk backwards so the image of the first item is the one kept
                        for (int i = itemList.size() - 1; i >= 0; i--) {
                            RssItem rssItem = itemList.get(i);
                            // An item with a non-empty media list takes its first media's
                            // thumbnail, or the full image when there is no thumbnail; an item
                            // whose first media has neither sets the URL to null.
                            if (rssItem.hasMedia() && rssItem.getMediaList() != null && rssItem.getMediaList().size() > 0) {
                                Media media = rssItem.getMediaList().get(0);
                                String rssImage = null;
                                if (media.hasThumbnailUrl()) {
                                    rssImage = media.getThumbnailUrl();
                                } else if (media.hasFullImageUrl()) {
                                    rssImage = media.getFullImageUrl();
                                }
                                homeTilesData.setRssImageUrl(rssImage);
                            } else if (rssItem.hasEncloser() && rssItem.getEncloser() != null) {
                                homeTilesData.setRssImageUrl(rssItem.getEncloser().getEncloserUrl());
                            }
                        }
                    }
                    // Saved even when the feed returned null, in which case the tile keeps its
                    // previous image URL.
                    DAO.saveTilesDataWithSectionData(homeTilesData);
                }
            } catch (IOException | ParserConfigurationException | SAXException e) {
                e.printStackTrace();
            }
        }
    }
}
