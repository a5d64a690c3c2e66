/*
 * Turns YouTube channel and playlist JSON and a Vimeo video list into a playlist id, a page token
 * or RssItem lists. Each method parses its own string with org.json and shares no state with the
 * others. A JSONException is logged and swallowed, and the method returns null instead, so callers
 * must treat null as "no data". The next-page token is read separately from the same playlist
 * response that the list parser consumes.
 */
package com.zalnenor.app.helpers;

import android.text.TextUtils;
import android.util.Log;

import com.zalnenor.app.models.RssItem;
import com.zalnenor.app.models.RssItemTypesEnum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	/**
	 * Parse youtube playlist id
	 * @param playlistIdData json data
	 * @return String playlist id
	 */
	public static String parseYoutubePlaylistId(String playlistIdData){
		String playlistId = null;
		try {
			
			JSONObject jsonObj = new JSONObject(playlistIdData);
			// Only the first entry of "items" is read, and an empty array throws, so the method
			// returns null.
			JSONObject channelJSONObject = jsonObj.getJSONArray("items").getJSONObject(0)
					.getJSONObject("contentDetails").getJSONObject("relatedPlaylists");
			playlistId = channelJSONObject.getString("uploads");
			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JSONException", e.getMessage());
		}
		return playlistId;
	}
	
	/**
	 * Method returns youtube next page token
	 * @param playlistData String playlist data
	 * @return String next page token
	 */
	public static String getYoutubeNextPageToken(String playlistData) {
		String nextPageToken = null;
		try {
			// A null or empty input skips parsing and returns null, the same result as a response
			// with no "nextPageToken", which marks the last page.
			if (!TextUtils.isEmpty(playlistData)) {
				JSONObject jsonObj = new JSONObject(playlistData);
				if (jsonObj.has("nextPageToken")) {
					nextPageToken = jsonObj.getString("nextPageToken");
				}
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JSONException", e.getMessage());
		}
		return nextPageToken;
	}
	
	/**
	 * Method for parsing Youtube playlist to RssItem list
	 * @param playlistData String playlist data
	 * @return list RssItems
	 */
	public static ArrayList<RssItem> parseYoutubePlayListToRssItemsList(String playlistData){
		ArrayList<RssItem> rssItemList = new ArrayList<RssItem>();
		// A null input returns null, but a response with an empty "items" array returns an empty
		// list.
		if (playlistData==null)
			return null;
		
		try {
			JSONObject json = new JSONObject(playlistData);
			JSONArray items = json.getJSONArray("items");
			
			for (int i=0;i<items.length();i++){
				RssItem rssItem = new RssItem();
				JSONObject item = items.getJSONObject(i);
				JSONObject snippet = item.getJSONObject("snippet");
				
				
				// Each "T" becomes a space and each "Z" becomes "0", so a value ending in
				// "T10:20:30.000Z" ends in " 10:20:30.0000".
				rssItem.setPubDate(snippet.getString("publishedAt").replace("T"," ").replace("Z","0"));
				rssItem.setTitle(snippet.getString("title"));
				rssItem.setDescription(snippet.getString("description"));
				
				JSONObject thumbnailsJSONObject = snippet.getJSONObject("thumbnails");
				// The link holds the largest thumbnail URL present, not a video URL. The order is
				// maxres, standard, high, medium, then default, which must exist or the whole
				// parse returns null.
				if (thumbnailsJSONObject.has("maxres")){
					JSONObject maxres = thumbnailsJSONObject.getJSONObject("maxres");
					rssItem.setLink(maxres.getString("url"));
				} else if (thumbnailsJSONObject.has("standard")){
					JSONObject standard = thumbnailsJSONObject.getJSONObject("standard");
					rssItem.setLink(standard.getString("url"));
				} else if (thumbnailsJSONObject.has("high")) {
					JSONObject high = thumbnailsJSONObject.getJSONObject("high");
					rssItem.setLink(high.getString("url"));
				} else if (thumbnailsJSONObject.has("medium")) {
					JSONObject medium = thumbnailsJSONObject.getJSONObject("medium");
					rssItem.setLink(medium.getString("url"));
				} else {
					JSONObject defaultThumbnail = thumbnailsJSONObject.getJSONObject("default");
					rssItem.setLink(defaultThumbnail.getString("url"));
				}
				
				JSONObject resourceIdJSONObject = snippet.getJSONObject("resourceId");
				// The video id from resourceId, not the playlist item's own id, becomes the
				// article id.
				rssItem.setArticleId(resourceIdJSONObject.getString("videoId"));
				rssItem.setContentType(RssItemTypesEnum.YOUTUBE);
				
				rssItemList.add(rssItem);
			}
			
			return rssItemList;
		} catch (JSONException e) {
			// One malformed item throws away every item parsed before it.
			e.printStackTrace();
			Log.e("JSONException", e.getMessage());
			return null;
		}
	}
	
	/**
	 * Method for parsing Vimeo videos to RssItem list
	 * @param playlistData videos data
	 * @return list RssItems
	 */
	public static ArrayList<RssItem> parseVimeoPlayListToRssItemsList(String playlistData){
		ArrayList<RssItem> rssItemsList = new ArrayList<RssItem>();
		
		if (playlistData==null)
			return null;
		
		try {
			// The Vimeo input must be a bare top-level array, not an object.
			JSONArray videosJSONArray = new JSONArray(playlistData);
			for (int i=0; i < videosJSONArray.length(); i++){
				JSONObject jo = videosJSONArray.getJSONObject(i);
				RssItem rssItem = new RssItem();
				
				// Using get with String.valueOf accepts a numeric or a string id, so 12345 becomes
				// "12345".
				rssItem.setArticleId(String.valueOf(jo.get("id")));
				rssItem.setTitle(jo.getString("title"));
				rssItem.setDescription(jo.getString("description"));
				rssItem.setPubDate(jo.getString("upload_date"));

				// No thumbnail is required here: with none of the three keys, the link is left
				// unset.
				if (jo.has("thumbnail_large")){
					rssItem.setLink(jo.getString("thumbnail_large"));
				} else if (jo.has("thumbnail_medium")) {
					rssItem.setLink(jo.getString("thumbnail_medium"));
				} else if (jo.has("thumbnail_small")) {
					rssItem.setLink(jo.getString("thumbnail_small"));
				}

				rssItem.setContentType(RssItemTypesEnum.VIMEO);
				
				rssItemsList.add(rssItem);
			}
			
			return rssItemsList;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JSONException", e.getMessage());
			return null;
		}
	}
	
	
}
