/*
 * Downloads the media files or the encloser file of one RSS item into the app's internal files
 * folder, then saves the resulting local paths through the DAO. start packs the item and its id
 * into an intent. onHandleIntent reads them back on the IntentService worker thread, restores the
 * id and handles the media list. Only when the item has no media does it handle the encloser.
 */
package com.zalnenor.app.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zalnenor.app.dao.DAO;
import com.zalnenor.app.helpers.FileHelper;
import com.zalnenor.app.helpers.InternetHelper;
import com.zalnenor.app.models.RssItem;

/**
 * This service downloads rss encloser and article media.
 */
public class RssSavingService extends IntentService {
    public static final String ID_ARG = "ID_ARG";
    public static final String RSS_ENCLOSER_DIR = "RssEncloser";

    public RssSavingService() {
        super(RssSavingService.class.getSimpleName());
    }

    /**
     * @param context The app context.
     * @param rssItem The rssItem containing article data.
     */
    public static void start(Context context, final RssItem rssItem) {
        Intent intent = new Intent(context, RssSavingService.class);
        intent.putExtra("RSS_ITEMS_ARG", rssItem);
        // The id goes in its own long extra, and onHandleIntent writes it back onto the
        // deserialized item, so the DAO saves under the id taken from this extra.
        intent.putExtra(ID_ARG, (long)rssItem.getId());
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RssItem rssItem = (RssItem) intent.getExtras().getSerializable("RSS_ITEMS_ARG");
        long id = intent.getExtras().getLong(ID_ARG);
        rssItem.setId(id);
        // Every download goes to one folder, for example <filesDir>/RssEncloser, with file names
        // from FileHelper.createUniqueName.
        String encloserFolder = this.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + RSS_ENCLOSER_DIR;

        // If the rss article contains media -> download the media and saves the data.
        if (rssItem.hasMedia()) {
            for (int i = 0; i < rssItem.getMediaList().size(); i++) {
                String thumbnailUrl = rssItem.getMediaList().get(i).getThumbnailUrl();
                String thumbnailPath = "";
                String fullImageUrl = rssItem.getMediaList().get(i).getFullImageUrl();
                String fullImagePath = "";

                if (!TextUtils.isEmpty(thumbnailUrl)) {
                    thumbnailPath = InternetHelper.downloadFileFromUrl(thumbnailUrl, encloserFolder, FileHelper.createUniqueName(thumbnailUrl));
                }
                if (!TextUtils.isEmpty(fullImageUrl)) {
                    fullImagePath = InternetHelper.downloadFileFromUrl(fullImageUrl, encloserFolder, FileHelper.createUniqueName(fullImageUrl));
                }
                // Both paths are set on every media entry, left as an empty string when the
                // matching URL is null or empty, so the saved record never keeps an old path.
                rssItem.getMediaList().get(i).setThumbnailPath(thumbnailPath);
                rssItem.getMediaList().get(i).setFullImagePath(fullImagePath);
                Log.d(getClass().getSimpleName(), "media getThumbnailPath: " + rssItem.getMediaList().get(i).getThumbnailPath());
                Log.d(getClass().getSimpleName(), "media getFullImagePath: " + rssItem.getMediaList().get(i).getFullImagePath());
            }
            // Saved once, after every media entry in the list has its paths filled in.
            DAO.saveMediasOfRssItem(rssItem);
        }

        // If the rss article has an encloser -> download the encloser file.
        else if (rssItem.hasEncloser()) {
            String encloserUrl = rssItem.getEncloser().getEncloserUrl();
            String encloserPath = "";

            if (!TextUtils.isEmpty(encloserUrl)) {
                encloserPath = InternetHelper.downloadFileFromUrl(encloserUrl, encloserFolder, FileHelper.createUniqueName(encloserUrl));
            }
            // As with media, an empty encloser URL leaves the saved path as an empty string rather
            // than skipping the save.
            rssItem.getEncloser().setEncloserPath(encloserPath);
            Log.d(getClass().getSimpleName(), "encloser getEncloserPath: " + rssItem.getEncloser().getEncloserPath());
            DAO.saveEncloserOfRssItem(rssItem);
        }
    }
}
