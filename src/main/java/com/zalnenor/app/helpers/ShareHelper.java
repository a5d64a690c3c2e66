/*
 * Builds share messages for an article or for the app itself and hands them to Facebook, Twitter,
 * SMS or e-mail through Android intents. The text comes from the application preference file
 * (publication name and short app URL, both empty when unset) and from getArticleShareLink, which
 * turns an RssItem into a public URL based on its content type. The Twitter and e-mail paths first
 * check connectivity and otherwise show a no-connection dialog. The SMS paths check for the
 * telephony feature and otherwise show an error toast. The Twitter paths prefer an installed
 * Twitter client and fall back to the web share page.
 */
package com.zalnenor.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.zalnenor.app.models.RssItem;
import com.zalnenor.app.models.RssItemTypesEnum;

import java.util.List;

/**
 * Holds no state; every method is static and reads the preferences again on each call, so a
 * changed publication name or short URL takes effect on the next share.
 */
public class ShareHelper {

    /**
     * Performs no connectivity or feature check of its own before delegating to the FacebookShare
     * singleton.
     */
    public static void shareOnFacebook(RssItem rssItem, Activity activityContext) {
        FacebookShare.getInstance().shareArticle(activityContext, rssItem);
    }

    //region Twitter share functions
    public static void shareOnTwitter(RssItem rssItem, Activity activity) {

        // Nothing is read or launched without a connection; the dialog is the only effect in that
        // case.
        if (InternetHelper.checkInternetConnection(activity)) {
            SharedPreferences sharedPreferences = SharedPreferencesHelper.getApplicationPreference(activity);
            String shortUrlOfApplication = sharedPreferences.getString(SharedPreferencesHelper.APP_PREF_SHORT_URL, "");
            String publicationName = sharedPreferences.getString(SharedPreferencesHelper.APP_PREF_PUBLICATION_NAME, "");
            String url = getArticleShareLink(rssItem);
            String message = "I'm sharing this article from " + publicationName + ". " + url + ". Get the app here: " + shortUrlOfApplication;

            String packageName = "com.twitter.android";
            String baseTwitterAppUrl = "http://twitter.com/share?text=";
            String twitterUrl;

            // This SEND intent with a text/plain type serves two purposes: queryIntentActivities
            // uses it to find the activities that accept shared plain text, and it is launched if
            // a Twitter app is among them.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            boolean twitterAppFound = false;
            List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo app : matches) {
                // Matches on the lower-cased package name by prefix, so any package starting with
                // "com.twitter.android" counts; the loop stops at the first match in the order the
                // package manager returned.
                if (app.activityInfo.packageName.toLowerCase().startsWith(packageName)) {
                    // Pinning the package sends the intent straight to that app instead of letting
                    // the system offer other share targets.
                    intent.setPackage(app.activityInfo.packageName);
                    twitterAppFound = true;
                    break;
                }
            }

            if (twitterAppFound) {

                // The text is attached only on this path; the web fallback carries it in the URL
                // query instead.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                activity.startActivity(intent);
            } else {
                // Uri.encode percent-escapes spaces, colons and slashes so the whole message,
                // including its URLs, fits in the text parameter, for example "Get the app"
                // becomes "Get%20the%20app".
                twitterUrl = baseTwitterAppUrl + Uri.encode(message);
                // Replaces the SEND intent with a VIEW intent on the share URL, which opens in
                // whatever app handles http links.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
                activity.startActivity(intent);
            }

        } else {
            DialogHelper.showNoInternetConnectionDialog(activity);
        }
    }

    /**
     * Follows the same flow as shareOnTwitter, but the message promotes the app and contains no
     * article link, so no RssItem is needed.
     */
    public static void shareAppOnTwitter(Activity activity) {
        if (InternetHelper.checkInternetConnection(activity)) {
            SharedPreferences sharedPreferences = SharedPreferencesHelper.getApplicationPreference(activity);
            String shortUrlOfApplication = sharedPreferences.getString(SharedPreferencesHelper.APP_PREF_SHORT_URL, "");
            String publicationName = sharedPreferences.getString(SharedPreferencesHelper.APP_PREF_PUBLICATION_NAME, "");

            String packageName = "com.twitter.android";
            String baseTwitterAppUrl = "http://twitter.com/share?text=";
            String twitterUrl;

            Intent twitterIntent = new Intent(android.content.Intent.ACTION_SEND);
            twitterIntent.setType("text/plain");
            String message = "Check out this app from " + publicationName + ". You can download it here: " + shortUrlOfApplication;

            boolean twitterAppFound = false;
            List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(twitterIntent, 0);
            for (ResolveInfo app : matches) {
                if (app.activityInfo.packageName.toLowerCase().startsWith(packageName)) {
                    twitterIntent.setPackage(app.activityInfo.packageName);
                    twitterAppFound = true;
                    break;
                }
            }

            if (twitterAppFound) {
                twitterIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                activity.startActivity(twitterIntent);
            } else {
                twitterUrl = baseTwitterAppUrl + Uri.encode(message);
                twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
                activity.startActivity(twitterIntent);
            }
        } else {
            DialogHelper.showNoInternetConnectionDialog(activity);
        }
    }
    //endRegion

    //region SMS Share functions
    public static void shareOnSms(RssItem rssItem, Context context) {

        // Gated on the telephony feature rather than on internet connectivity, so a device without
        // telephony gets a toast instead of a dialog.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            SharedPreferences sharedPreferences = SharedPreferencesHelper.getApplicationPreference(context);
            String shortUrlOfApplication = sharedPreferences.getString(SharedPreferencesHelper.APP_PREF_SHORT_URL, "");
            String publicationName = sharedPreferences.getString(SharedPreferencesHelper.APP_PREF_PUBLICATION_NAME, "");
            String url = getArticleShareLink(rssItem);
            String message = "I'm sharing this article from " + publicationName + ". " + url + ". Get the app here: " + shortUrlOfApplication;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // An "sms:" URI with no number leaves the recipient blank; the "sms_body" extra is the
            // key messaging apps commonly read to pre-fill the text.
            intent.setData(Uri.parse("sms:"));
            intent.putExtra("sms_body", message);
            context.startActivity(intent);
        } else {
            ToastHelper.showErrorToast(context, "Your device does not support SMS sending");
        }
    }

    public static void shareAppOnSms(Context context) {

        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            SharedPreferences sharedPreferences = SharedPreferencesHelper.getApplicationPreference(context);
            String shortUrlOfApplication = sharedPreferences.getString(SharedPreferencesHelper.APP_PREF_SHORT_URL, "");
            String publicationName = sharedPreferences.getString(SharedPreferencesHelper.APP_PREF_PUBLICATION_NAME, "");
            // Unlike the article SMS, puts the download link on its own line.
            String message = "Check out this app from " + publicationName + ". You can download it here:\n" + shortUrlOfApplication;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("sms:"));
            intent.putExtra("sms_body", message);
            context.startActivity(intent);
        } else {
            ToastHelper.showErrorToast(context, "Your device does not support SMS sending");
        }
    }
    //endRegion

    //region E-Mail share functions
    public static void shareOnEmail(RssItem rssItem, Activity activity) {
        if (InternetHelper.checkInternetConnection(activity)) {
            SharedPreferences sharedPreferences = SharedPreferencesHelper.getApplicationPreference(activity);
            String shortUrlOfApplication = sharedPreferences.getString(SharedPreferencesHelper.APP_PREF_SHORT_URL, "");
            String publicationName = sharedPreferences.getString(SharedPreferencesHelper.APP_PREF_PUBLICATION_NAME, "");
            // Not pinned to a package, so the system resolves it among all apps that accept
            // text/html sends, not only e-mail clients.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/html");
            i.putExtra(Intent.EXTRA_SUBJECT, " I'm sharing this article from " + publicationName);
            // The body is the app link, a blank line, then the article link, for example "Get it
            // here: <short url>\n\n<article url>".
            i.putExtra(Intent.EXTRA_TEXT, "Get it here: " + shortUrlOfApplication + "\n\n" + getArticleShareLink(rssItem));
            activity.startActivity(i);
        } else {
            DialogHelper.showNoInternetConnectionDialog(activity);
        }
    }

    public static void shareAppOnEmail(Activity activity) {
        if (InternetHelper.checkInternetConnection(activity)) {
            SharedPreferences sharedPreferences = SharedPreferencesHelper.getApplicationPreference(activity);
            String shortUrlOfApplication = sharedPreferences.getString(SharedPreferencesHelper.APP_PREF_SHORT_URL, "");
            String publicationName = sharedPreferences.getString(SharedPreferencesHelper.APP_PREF_PUBLICATION_NAME, "");
            // The publication name is embedded mid-sentence, so an unset name leaves "from . It
            // keeps me" in the text.
            String message = "I am sharing with you this app that I use from " + publicationName + ". It keeps me up to date with the latest news and great local offers.\n\nYou can download it here:\n" + shortUrlOfApplication;
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/html");
            i.putExtra(Intent.EXTRA_SUBJECT, "I wanted to share this app!");
            i.putExtra(Intent.EXTRA_TEXT, message);
            activity.startActivity(i);
        } else {
            DialogHelper.showNoInternetConnectionDialog(activity);
        }
    }
    //endRegion

    //region Helpers
    public static String getArticleShareLink(RssItem item) {
        String url = "";

        if (item.getContentType() == RssItemTypesEnum.RSS) {
            url = item.getLink();
        } else if (item.getContentType() == RssItemTypesEnum.VIMEO) {
            url = "https://vimeo.com/" + item.getArticleId();
        } else if (item.getContentType() == RssItemTypesEnum.YOUTUBE) {
            url = "https://www.youtube.com/watch?v=" + item.getArticleId();
        }

        // Logs every resolved link, including an empty one, under the "Share" tag.
        Log.d("Share", "url: " + url);

        return url;
    }
    //endRegion
}
