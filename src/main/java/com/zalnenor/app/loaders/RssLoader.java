/*
 * Loads a list of RssItem in the background from one of four sources picked by type: saved items
 * from DAO, an RSS feed at a URL, a page of a Vimeo user's videos, or a page of a YouTube playlist
 * found from a username. Each constructor fills only what one source needs: the url one for the
 * feed, the username and page one for Vimeo, and the fragment one for YouTube, whose playlist id
 * and page token are written back to that fragment. A type matching no case returns null.
 */
package com.zalnenor.app.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.dao.DAO;
import com.zalnenor.app.fragments.RssListFragment;
import com.zalnenor.app.helpers.InternetHelper;
import com.zalnenor.app.helpers.JSONHelper;
import com.zalnenor.app.models.RssItem;
import com.zalnenor.app.parser.RSSFeedParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RssLoader extends AsyncTaskLoader<List<RssItem>> {
    private final String TAG = "RssLoader";
    private String url;
    /**
     * True from construction until the first loadInBackground, so onStartLoading forces one load;
     * the saved type forces a load on every start.
     */
    private boolean loaderCreated;
    /**
     * Items requested per YouTube page.
     */
    private final int MAX_RESULTS = 20;

    // 0 - local loader
    // 1 - list loader
    // 2 - vimeo playlist loader
    // 3 - youtube playlist loader
    private int type = -1;
    private RssListFragment fragment;
    /**
     * A null nextPageToken means the first YouTube page; later pages need the playlistId passed in
     * by the caller.
     */
    private String nextPageToken, playlistId, username;
    private int page;

    public RssLoader(Context context, String url, int type) {
        super(context);
        this.url = url;
        this.type = type;
        this.loaderCreated = true;
    }

    public RssLoader(Context context, RssListFragment fragment, String username, String nextPageToken,
                     String playlistId, int type) {
        super(context);
        this.fragment = fragment;
        this.username = username;
        this.nextPageToken = nextPageToken;
        this.playlistId = playlistId;
        this.type = type;
        this.loaderCreated = true;
    }

    public RssLoader(Context context, String username, int page, int type) {
        super(context);
        this.username = username;
        this.page = page;
        this.type = type;
        this.loaderCreated = true;
    }

    @Override
    protected void onStartLoading() {
        if (loaderCreated || type == AppStaticFunctions.SAVED_TYPE)
            forceLoad();
    }

    /**
     * Opens the URL, lets RSSFeedParser collect items through SAX events, closes the stream in
     * finally even when parsing fails, and lets every exception reach the caller.
     */
    public static List<RssItem> loadRssItems(String url) throws IOException, ParserConfigurationException, SAXException {
        URL feedUrl = new URL(url);
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        RSSFeedParser rssparser = new RSSFeedParser();

        xr.setContentHandler(rssparser);
        InputStream feedStream = feedUrl.openStream();
        try {
            xr.parse(new InputSource(feedStream));
        } finally {
            feedStream.close();
        }

        return rssparser.getRssFeed().getRssDataList();
    }

    @Override
    public List<RssItem> loadInBackground() {
        loaderCreated = false;

        List<RssItem> rssItems = null;
        // Read for every type; the saved case returns it and the online case matches against it.
        List<RssItem> localRssItems = DAO.getSavedRssItems();

        switch (type) {
            case AppStaticFunctions.SAVED_TYPE:
                // Local
                rssItems = localRssItems;
                break;
            case AppStaticFunctions.ONLINE_TYPE:
                // List
                if (!url.contains("http://") && !url.contains("https://")) {
                    url = "http://" + url;
                }
                Log.i("Rss Feed list Url", url);
                try {
                    rssItems = loadRssItems(url);
                } catch (ParserConfigurationException | SAXException | IOException | NullPointerException e) {
                    e.printStackTrace();
                }

                if (rssItems != null) {
                    // Marks each feed item whose article id equals a saved item's id; break stops
                    // at the first match, and the cost grows with feed size times saved count.
                    for (RssItem rssItem: rssItems) {
                        for (RssItem localRssItem: localRssItems) {
                            if (rssItem.getArticleId().equals(localRssItem.getArticleId())) {
                                rssItem.setSaved(true);
                                break;
                            }
                        }
                    }
                }
                break;
            case AppStaticFunctions.VIMEO_TYPE:
                // Vimeo Playlist

                String vimeoPlaylistUrl = "http://vimeo.com/api/v2/" + username + "/videos.json?page=" + page;

                String vimeoplaylistData = InternetHelper.httpGetRequest(vimeoPlaylistUrl);
                rssItems = JSONHelper.parseVimeoPlayListToRssItemsList(vimeoplaylistData);

                break;
            case AppStaticFunctions.YOUTUBE_TYPE:
                // Youtube Playlist

                String playlistUrl;

                // First page: the username lookup resolves the playlist id, which is given to the
                // fragment so later loaders can be built with it; fragment is set only by the
                // constructor taking it, which this branch requires.
                if (nextPageToken == null) {
                    String playlistIdUrl = "https://www.googleapis.com/youtube/v3/" +
                            "channels?part=contentDetails&forUsername=" + username + "&key=" + getContext().getResources().getString(R.string.google_api_key);
                    Log.d(TAG, "loadInBackground: playlistIdUrl: " + playlistIdUrl);
                    String playlistIdData = InternetHelper.httpGetRequest(playlistIdUrl);
                    playlistId = JSONHelper.parseYoutubePlaylistId(playlistIdData);
                    fragment.setPlaylistId(playlistId);
                    Log.d(TAG, "loadInBackground: playlistId: " + playlistId);

                    playlistUrl = "https://www.googleapis.com/youtube/v3/" +
                            "playlistItems?part=snippet&maxResults=" + MAX_RESULTS + "&playlistId=" +
                            playlistId + "&fields=items%2Fsnippet%2CnextPageToken&key=" + getContext().getResources().getString(R.string.google_api_key);
                } else {
                    playlistUrl = "https://www.googleapis.com/youtube/v3/" +
                            "playlistItems?part=snippet&maxResults=" + MAX_RESULTS + "&pageToken=" + nextPageToken + "&playlistId=" +
                            playlistId + "&fields=items%2Fsnippet%2CnextPageToken&key=" + getContext().getResources().getString(R.string.google_api_key);
                }



                Log.d(TAG, "loadInBackground: " + "playlistUrl: " + playlistUrl);

                String playlistData = InternetHelper.httpGetRequest(playlistUrl);
                // The token is kept in the field and the fragment; a null token means this was the
                // last page, so the fragment is told there are no more videos.
                nextPageToken = JSONHelper.getYoutubeNextPageToken(playlistData);
                fragment.setNextPageToken(nextPageToken);
                if (nextPageToken == null) {
                    fragment.setNoMoreVideos(true);
                }
                rssItems = JSONHelper.parseYoutubePlayListToRssItemsList(playlistData);
                break;
        }

        return rssItems;
    }
}
