/*
 * SAX handler that turns the launch XML into stored tile records, each possibly holding section
 * data. startElement clears the text buffer and opens a new HomeTilesData at each tile, or a new
 * SectionData at each section. characters fills the buffer, and endElement copies it into the open
 * tile or section, downloads icon, nav-bar and radio images under the app files directory, and
 * hands each finished tile to DAO. The enteredIntoSection flag decides whether title and URL go to
 * the section or to the tile. startDocument must run before any end tag, since it sets cacheDir
 * and the preference used by endDocument to record a finished parse.
 */
package com.zalnenor.app.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalnenor.app.dao.DAO;
import com.zalnenor.app.helpers.InternetHelper;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.models.HomeTilesData;
import com.zalnenor.app.models.SectionData;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler to parse the Launch2 WS response
 */
public class Launch2WSParserHandler extends DefaultHandler
{
    private static final String TAG = "L2WSParser";

    /**
     * Used for the files directory, preferences, the connectivity service and error toasts.
     */
    private Context mContext;
    private SharedPreferences dataParsedPref;
    /**
     * Null between an end tag and the next start tag, so characters drops text that falls outside
     * an element's own span.
     */
    private StringBuilder nodeValueBuilder;

    /**
     * The app's private files directory, not the cache directory; image subfolders are built under
     * it.
     */
    private File cacheDir;
    private boolean icon = true;

    /**
     * The tile being filled; every field element writes into it, so such elements expect a tile to
     * be open.
     */
    private HomeTilesData homeTileData;
    private SectionData sectionData;

    /**
     * True from the sectionData start tag to its end tag; routes title, URL and use_rss_images to
     * the section and keeps tile-level contact fields from being overwritten.
     */
    boolean enteredIntoSection = false;

    /**
     * Counts tiles saved so far, so while the first tile is open it is 0 and its nav image is
     * named nav0.
     */
    private int tileDataCounter = 0;
    /**
     * Counts non-empty icons only, so icon files are named 0, 1, 2 in the order they appear.
     */
    private int tileIconCounter = 0;

    public Launch2WSParserHandler(Context context)
    {
        mContext = context;
    }

    @Override
    public void startDocument()
    {
        // Read here rather than in the constructor, so the directory is resolved once per parse.
        cacheDir = mContext.getFilesDir();
        dataParsedPref = SharedPreferencesHelper.getDataParsedPref(mContext);
    }

    @Override
    public void error(SAXParseException e) throws SAXException
    {
        // DefaultHandler's error does nothing, so a recoverable error is only logged and toasted,
        // and parsing goes on.
        super.error(e);
        Log.i(TAG, "Parsing Error: " + e.getMessage());
        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void endDocument()
    {
        // Mark the launch data as parsed
        final SharedPreferences.Editor editor = dataParsedPref.edit();
        editor.putBoolean(SharedPreferencesHelper.DATA_PARSED_PREF_DATA_PARSED, true);
        // commit writes synchronously, so the flag is on disk when endDocument returns, unlike the
        // apply calls used for lat, lon and version.
        editor.commit();
    }

    // Check if Internet is working
    public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which the check below treats as offline.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Online only when all three hold: a network exists, is connected and is available.
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException
    {

        // Each start tag begins a fresh builder, and the builder is dropped after every end tag, so
        // an element's value holds only its own text, not the space before its start tag.
        nodeValueBuilder = new StringBuilder();

        if (qName.equalsIgnoreCase("DocumentElement"))
        {
            Log.i(TAG, "Launch2 WS Parsing Started");
        }
        else if (qName.equalsIgnoreCase("publicationSettings"))
        {
            Log.i(TAG, "Entered into Publication Setting - Launch2 WS");
        }
        else if (qName.equalsIgnoreCase("tilesData"))
        {
            Log.i(TAG, "TilesData Parsing: TilesData Started");
        }
        else if (qName.equalsIgnoreCase("tile"))
        {
            // The previous tile was already saved when its end tag closed, so dropping the
            // reference loses nothing.
            if (homeTileData != null)
            {
                homeTileData = null;
            }

            homeTileData = new HomeTilesData();
        }

        else if (qName.equalsIgnoreCase("icon"))
        {
            Log.i(TAG, "Icon Value: icon = " + icon);
        }
        else if (qName.equalsIgnoreCase("sectionData"))
        {
            enteredIntoSection = true;
            Log.i(TAG, "Section parsing: Section parsing Started");
        }
        else if (qName.equalsIgnoreCase("section"))
        {
            if (sectionData != null)
            {
                sectionData = null;
            }

            sectionData = new SectionData();
        }

    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {

        if (localName.equalsIgnoreCase("DocumentElement"))
        {
            Log.i(TAG, "Launch2 WS Parsing Finished");
        }
        else if (localName.equalsIgnoreCase("publicationSettings"))
        {
            Log.i(TAG, "Exited from Publication Setting - Launch2 WS");
        }
        else if (localName.equalsIgnoreCase("tile_nos"))
        {
            // Tile count is not used
        }
        else if (localName.equalsIgnoreCase("tilesData"))
        {
            Log.i(TAG, "TilesData Parsing: TilesData End - Launch2 WS");
        }
        else if (localName.equalsIgnoreCase("tile"))
        {
            // Saved when the tile's end tag closes, after its fields and any section have been set
            // on it.
            DAO.saveTilesDataWithSectionData(homeTileData);
            // Incremented after the save, so nav-bar names use the number of the tile still open.
            tileDataCounter++;
        }

        else if (localName.equalsIgnoreCase("icon"))
        {
            Log.i(TAG, "icon: " + nodeValueBuilder.toString());

            if (icon)
            {
                icon = false;
            }

            String tileIconUrl = nodeValueBuilder.toString();
            if (!TextUtils.isEmpty(tileIconUrl))
            {
                String directoryPath = cacheDir.getAbsolutePath() + "/" + "TileIcon";
                // Saved under TileIcon with the icon counter as the file name; the returned path
                // and the source URL both go on the tile.
                String tileIconPath = InternetHelper.downloadFileFromUrl(tileIconUrl, directoryPath,
                        String.valueOf(tileIconCounter));

                homeTileData.setTileIconPath(tileIconPath);
                homeTileData.setImageUrl(tileIconUrl);
            }

            // Same test as above, so the counter only moves when a download was attempted.
            if (!nodeValueBuilder.toString().equalsIgnoreCase(""))
            {
                tileIconCounter++;

            }

        }
        else if (localName.equalsIgnoreCase("tid"))
        {
            Log.i(TAG, "tid:" + nodeValueBuilder.toString());

            String tid = nodeValueBuilder.toString();

            // An empty tid is replaced by the fixed value 14.
            if (tid.length() > 0)
            {
                homeTileData.setTid(nodeValueBuilder.toString());
            }
            else
            {
                homeTileData.setTid("14");
            }

        }
        else if (localName.equalsIgnoreCase("tile_id"))
        {

            Log.i(TAG, "tile_id:" + nodeValueBuilder.toString());

            homeTileData.setTileId(nodeValueBuilder.toString());

        }
        else if (localName.equalsIgnoreCase("title") && !enteredIntoSection)
        {
            Log.i(TAG, "title:" + nodeValueBuilder.toString());

            homeTileData.setTile_title(nodeValueBuilder.toString());
        }
        else if (localName.equalsIgnoreCase("URL") && !enteredIntoSection)
        {
            Log.i(TAG, "URL:" + nodeValueBuilder.toString());
            homeTileData.setTile_Url(nodeValueBuilder.toString());
        }
        else if (localName.equalsIgnoreCase("tile_ctc_title"))
        {
            if (!enteredIntoSection)
            {
                Log.i(TAG, "tile_ctc_title:" + nodeValueBuilder.toString());
                homeTileData.setTileCTCTitle(nodeValueBuilder.toString());
            }
        }
        else if (localName.equalsIgnoreCase("tile_phone_num"))
        {
            if (!enteredIntoSection)
            {
                Log.i(TAG, "tile_phone_num:" + nodeValueBuilder.toString());
                homeTileData.setTilePhoneNum(nodeValueBuilder.toString());
            }

        }

        else if (localName.equalsIgnoreCase("nav_bar_image"))
        {

            Log.i(TAG, "nav_bar_image:" + nodeValueBuilder.toString());

            // Downloaded beside the tile icons, as nav<tile number>, for WebActivity's header.
            String navBarImageUrl = nodeValueBuilder.toString();
            if (!TextUtils.isEmpty(navBarImageUrl))
            {
                String directoryPath = cacheDir.getAbsolutePath() + "/" + "TileIcon";
                homeTileData.setNavigationImage(InternetHelper.downloadFileFromUrl(navBarImageUrl,
                        directoryPath, "nav" + tileDataCounter));
            }
        }
        else if (localName.equalsIgnoreCase("radioLogo"))
        {
            Log.i(TAG, "radioLogo: " + nodeValueBuilder.toString());
            Log.i(TAG, "radioLogo: tileDataCounter: " + tileDataCounter);

            String radioLogoUrl = nodeValueBuilder.toString();

            if (!TextUtils.isEmpty(radioLogoUrl))
            {
                String directoryPath = cacheDir.getAbsolutePath() + "/" + "RadioImage";
                // Named after the icon counter, not the tile counter, so the name depends on how
                // many non-empty icons came before; after one counted icon it is 1.
                String radioLogoPath = InternetHelper.downloadFileFromUrl(radioLogoUrl, directoryPath,
                        String.valueOf(tileIconCounter));

                homeTileData.setRadioLogoPath(radioLogoPath);

            }

        }
        else if (localName.equalsIgnoreCase("tile_type"))
        {
            Log.i(TAG, "tile_type:" + nodeValueBuilder.toString());
            homeTileData.setTileType(nodeValueBuilder.toString());
        }
        else if (localName.equalsIgnoreCase("sectionData"))
        {
            enteredIntoSection = false;
            Log.i(TAG, "Section parsing: Section parsing End");
        }
        else if (localName.equalsIgnoreCase("section"))
        {
            // Hands the section just closed to the open tile; sections rely on a tile being open
            // around them.
            homeTileData.setSectionData(sectionData);
        }
        else if (localName.equalsIgnoreCase("title"))
        {
            if (enteredIntoSection)
            {
                Log.i(TAG, "title:" + nodeValueBuilder.toString());

                sectionData.setTitle(nodeValueBuilder.toString());

            }
        }
        else if (localName.equalsIgnoreCase("URL"))
        {
            if (enteredIntoSection)
            {
                Log.i(TAG, "URL:" + nodeValueBuilder.toString());
                sectionData.setUrl(nodeValueBuilder.toString());
            }
        }
        else if (localName.equalsIgnoreCase("use_rss_images"))
        {
            if (enteredIntoSection)
            {
                Log.i(TAG, "use_rss_images:" + nodeValueBuilder.toString());

                String value = nodeValueBuilder.toString();
                // Only switches the tile flag on: once any section sends 1 it stays true, so
                // sections 0, 1, 0 leave the tile using RSS images.
                if (!homeTileData.useRssImages() && !TextUtils.isEmpty(value))
                {
                    // Non-numeric text throws NumberFormatException here, which ends the parse.
                    int useRssImages = Integer.parseInt(value);
                    homeTileData.setUseRssImages((useRssImages == 1) ? true : false);
                }

                // Empty text is stored as 0 for the section, while the tile flag above is left
                // unchanged.
                if (nodeValueBuilder.toString().equals(""))
                {
                    sectionData.setUseRssImage(0);
                }
                else
                {
                    sectionData.setUseRssImage(Integer.valueOf(nodeValueBuilder.toString()));
                }
            }

        }
        else if (localName.equalsIgnoreCase("lat"))
        {
            Log.i(TAG, "lat:" + nodeValueBuilder.toString());
            SharedPreferences prefs = SharedPreferencesHelper.getMapLatLngPreferences(mContext);
            SharedPreferences.Editor editor = prefs.edit();
            // Stored as the raw text string; apply writes in the background.
            editor.putString(SharedPreferencesHelper.MAP_PREF_LAT, nodeValueBuilder.toString());
            editor.apply();

        }
        else if (localName.equalsIgnoreCase("lon"))
        {
            Log.i(TAG, "lon:" + nodeValueBuilder.toString());
            SharedPreferences prefs = SharedPreferencesHelper.getMapLatLngPreferences(mContext);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SharedPreferencesHelper.MAP_PREF_LON, nodeValueBuilder.toString());
            editor.apply();

        }

        else if (localName.equalsIgnoreCase("version_number"))
        {
            Log.i(TAG, "version_number:" + nodeValueBuilder.toString());
            SharedPreferences prefs = SharedPreferencesHelper.getWSVersionPref(mContext);
            SharedPreferences.Editor editor = prefs.edit();
            // Stored as text under the launch web-service version key.
            editor.putString(SharedPreferencesHelper.WS_VERSION_PREF_LAUNCH_WS_VERSION, nodeValueBuilder.toString());
            editor.apply();

        }
        // Text after this end tag, such as a parent's trailing whitespace, is not gathered.
        nodeValueBuilder = null;

    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        if (nodeValueBuilder != null)
        {
            // One element's text may arrive in several chunks, so chunks are appended rather than
            // replacing the buffer.
            nodeValueBuilder.append(new String(ch, start, length));
        }

    }

}
