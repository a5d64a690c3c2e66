package com.zalnenor.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.zalnenor.app.R;
import com.zalnenor.app.models.RssItem;

/**
 * Singleton that wraps the Facebook UiLifecycleHelper. The host activity must forward its
 * lifecycle callbacks here, starting with onCreate, because onResume, onActivityResult and
 * onSaveInstanceState use uiHelper without checking it.
 */
public class FacebookShare {
	
	private static FacebookShare instance;
	private String appName;
	private UiLifecycleHelper uiHelper;

	/**
	 * Init
	 * 
	 * @return instance
	 */
	public static FacebookShare getInstance() {
		// Double-checked lazy creation: the outer test skips the lock once the instance exists.
		if (instance == null) {
			synchronized (FacebookShare.class) {
				if (instance == null)
					instance = new FacebookShare();
			}
		}
		return instance;
	}

	/**
	 * Private constructor
	 */
	private FacebookShare() {
	}

	/**
	 * Called when lifecycle callback onCreate come.
	 * 
	 * @param activity Main activity.
	 * @param savedInstanceState Bundle instance.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// A new helper is bound to each activity. The null status callback means session changes
		// are not reported here.
		uiHelper = new UiLifecycleHelper(activity, null);
		uiHelper.onCreate(savedInstanceState);
		// Cached for the share name and caption. makeFacebookFeed reloads it if it is empty.
		appName = activity.getString(R.string.app_main_name);
	}

	/**
	 * Called when lifecycle callback onPause come.
	 */
	public void onPause() {
		if (uiHelper != null) {
			uiHelper.onPause();
		}
	}

	/**
	 * Called when lifecycle callback onResume come.
	 */
	public void onResume() {
		uiHelper.onResume();
	}

	/**
	 * Called when lifecycle callback onActivityResult come.
	 * 
	 * @param requestCode The request code.
	 * @param resultCode The result code.
	 * @param data The intent.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Lets the helper finish share dialog calls registered through trackPendingDialogCall.
		// Their results are ignored.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(final FacebookDialog.PendingCall pendingCall, final Exception error, final Bundle data) {
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {

			}
		});
	}

	/**
	 * Called when lifecycle callback onSaveInstanceState come.
	 * 
	 * @param outState Bundle instance.
	 */
	public void onSaveInstanceState(final Bundle outState) {
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Called when lifecycle callback onDestroy come.
	 */
	public void onDestroy() {
		if (uiHelper != null) {
			uiHelper.onDestroy();
		}
		// Clearing the singleton makes the next getInstance build a new object, so onCreate must
		// run again before sharing.
		instance = null;
	}

	/**
	 * Posts to user's Wall.
	 */
	public void makeFacebookFeed(final Activity activity, final String link, final String text, final String pictureUrl) {
		
		if (TextUtils.isEmpty(appName)) {
			appName = activity.getString(R.string.app_main_name);
		}
		
		// Uses the native share dialog when the Facebook app supports it. Otherwise it falls back
		// to the web feed dialog, which needs an open session.
		if (FacebookDialog.canPresentShareDialog(activity.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) { // Installed
			
			FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(activity)
					.setName(appName)
					.setCaption(appName)
					.setDescription(text)
					.setLink(link);
			
			if (!TextUtils.isEmpty(pictureUrl)) {
				builder.setPicture(pictureUrl);
			}
			final FacebookDialog shareDialog = builder.build();
			// Tracking the pending call is what lets onActivityResult route the result back to it.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else { // Not installed
			Session session = Session.getActiveSession(); 
			if (session != null && session.isOpened()) {
				publishFacebookDialog(session, activity, text, link, pictureUrl);
			} else {
				// Opens a session and allows the login UI. The feed dialog is shown only once the
				// callback reports an opened state, so a failed or cancelled login posts nothing.
				Session.openActiveSession(activity, true, new Session.StatusCallback() {
					@Override
					public void call(final Session session, final SessionState sessionState, final Exception exception) {
						if (sessionState.isOpened()) {
							publishFacebookDialog(session, activity, text, link, pictureUrl);
						} 
					}
				});
			}
		}
	}

	/**
	 * Method shares in Facebook the article.
	 * @param activity Activity instance.
	 * @param rssItem RssItem instance.
	 */
	public void shareArticle(Activity activity, RssItem rssItem) {
		if (InternetHelper.checkInternetConnection(activity)) {
			SharedPreferences preferences = SharedPreferencesHelper.getApplicationPreference(activity);
			String link = ShareHelper.getArticleShareLink(rssItem);
			String shortUrl = preferences.getString(SharedPreferencesHelper.APP_PREF_SHORT_URL, "");
			String publicationName = preferences.getString(SharedPreferencesHelper.APP_PREF_PUBLICATION_NAME, "");
			String text = "I'm sharing this article from " + publicationName + ". " + link +"." + " Get the app here: " + shortUrl;
			// The dialog link is the item's own link, not the share link built above, and no
			// picture is passed.
			makeFacebookFeed(activity, rssItem.getLink(), text, null);
		} else {
			DialogHelper.showNoInternetConnectionDialog(activity);
		}
	}

	/**
	 * Method shares in Facebook the app
	 * @param activity Activity instance
	 */
	public void shareApp(Activity activity) {
		if (InternetHelper.checkInternetConnection(activity)) {
			SharedPreferences preferences = SharedPreferencesHelper.getApplicationPreference(activity);
			String link = preferences.getString(SharedPreferencesHelper.APP_PREF_SHORT_URL, "");
			String publicationName = preferences.getString(SharedPreferencesHelper.APP_PREF_PUBLICATION_NAME, "");

			String shareAppText = "I am sharing with you this app that I use from " + publicationName + ". It keeps me up to date with the latest news and great local offers.\nYou can download it here:\n" + link;
			makeFacebookFeed(activity, link, shareAppText, activity.getString(R.string.facebook_app_share_icon));
		} else {
			DialogHelper.showNoInternetConnectionDialog(activity);
		}
	}

	/**
	 * Publish feed dialog to Facebook
	 * @param session {@link com.facebook.Session}
	 * @param context Context context
	 * @param shareText String text
	 * @param link String link
	 * @param pictureUrl String pictureUrl
	 */
	private void publishFacebookDialog (Session session, final Context context, final String shareText, final String link, final String pictureUrl) {
		Bundle params = new Bundle();
		params.putString("name", appName);
		params.putString("caption", appName);
		params.putString("description", shareText);
		params.putString("link", link);
		if (!TextUtils.isEmpty(pictureUrl)) {
			params.putString("picture", pictureUrl);
		}
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(context, session, params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(final Bundle values, final FacebookException error) {
						// With no error, a missing post_id is treated as a cancel.
						if (error == null) {                  // When the story is posted, echo the success
							// and the post Id.
							final String postId = values.getString("post_id");
							if (postId != null) {
								ToastHelper.showSuccessToast(context.getApplicationContext(), "Shared");
							} else {
								// User clicked the Cancel button
								ToastHelper.showErrorToast(context.getApplicationContext(), "Publish cancelled");
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							ToastHelper.showErrorToast(context.getApplicationContext(), "Publish cancelled");
						} else {
							// Generic, ex: network error
							ToastHelper.showErrorToast(context.getApplicationContext(), "Error posting story");
						}
					}
				})
				.build();
		feedDialog.show();
	}

}
