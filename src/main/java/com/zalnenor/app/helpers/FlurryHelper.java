package com.zalnenor.app.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.flurry.android.FlurryAgent;
import com.zalnenor.app.R;
import com.zalnenor.app.models.RssItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Static wrappers around FlurryAgent. The event and parameter names below are the keys reported to
 * Flurry, so renaming them splits the collected data.
 */
public class FlurryHelper {
	
	public static final String TILE_SELECTED_EVENT = "Tile Selected";
	public static final String TILE_ID_PARAM = "tile_id";
	public static final String APP_VERSION_EVENT = "App Version";
	public static final String VERSION_NAME_PARAM = "version_name";
	public static final String ARTICLE_VIEW_EVENT = "Article View";
	public static final String ARTICLE_TITLE_PARAM = "article_title";
	
	/**
	 * Init method start session.
	 * 
	 * @param context Context instance.
	 */
	public static void init(final Context context) {
		// Must run before any logEvent call. The API key comes from string resources.
		FlurryAgent.init(context, context.getString(R.string.flurry_api_key));
	}
	
	/**
	 * Send event about 'article view'
	 * 
	 * @param rssItem RssItem instance.
	 */
	public static void onArticleView(final RssItem rssItem) {
		Map<String, String> param = new HashMap<String, String>();
		param.put(ARTICLE_TITLE_PARAM, rssItem.getTitle());
		FlurryAgent.logEvent(ARTICLE_VIEW_EVENT, param);
	}

	/**
	 * Send event about 'open tile'
	 * 
	 * @param id String tile id value.
	 */
	public static void onOpenTile(String id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put(TILE_ID_PARAM, id);
		FlurryAgent.logEvent(TILE_SELECTED_EVENT, param);
	}
	
	/**
	 * Send event about app version
	 * 
	 * @param context Context instance.
	 */
	public static void sendAppVersion(final Context context) {
		try {
			// Looks up this app's own package. If NameNotFoundException is thrown, no version
			// event is sent.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    String versionName = pInfo.versionName;
		    Map<String, String> param = new HashMap<String, String>();
		    param.put(VERSION_NAME_PARAM, versionName);
		    FlurryAgent.logEvent(APP_VERSION_EVENT, param);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Send data about page views
	 */
	public static void onPageView() {
		FlurryAgent.onPageView();
	}

}
