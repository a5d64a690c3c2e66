/*
 * Builds an RSSData model from a SAX parse of an RSS or Atom-style feed. startDocument creates the
 * feed, startElement opens items and pending Media and Encloser objects from attributes, and
 * characters collects text. endElement then routes that text to the channel or to the current
 * item, depending on enteredIntoItem. Pending media and enclosures are attached to the item only
 * when their own closing tag arrives, and an item joins the feed only if it has a non-empty title.
 * Call getRssFeed after parsing ends.
 */
package com.zalnenor.app.parser;

import android.text.TextUtils;
import android.util.Log;

import com.zalnenor.app.models.Encloser;
import com.zalnenor.app.models.Media;
import com.zalnenor.app.models.RSSData;
import com.zalnenor.app.models.RssItem;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RSSFeedParser extends DefaultHandler {
	/**
	 * Feed being built; it is null until startDocument runs, so getRssFeed before a parse returns
	 * null.
	 */
	RSSData rssFeed;
	/**
	 * Enclosure opened by the last enclosure start tag, held until its end tag attaches it to the
	 * item and clears it.
	 */
	private Encloser encloser;
	/**
	 * Pending media shared by the content, thumbnail, credit, title and description handlers, and
	 * cleared once media:content closes.
	 */
	private Media media;
	/**
	 * Current item; every item-scoped branch of endElement writes into this object.
	 */
	RssItem rssItemData;
	/**
	 * Decides whether title, link and description text go to the channel or to the current item;
	 * endElement resets it at each item close.
	 */
	private boolean enteredIntoItem = false;
	private StringBuilder nodeValue;
	private final String TAG = "RSSFeedParser";
	/**
	 * Count of item start tags seen, so the first item logs as 1; it is used only in log messages.
	 */
	int itemIndex = 0;

	/** This is executed when document start */
	@Override
	public void startDocument() {
		rssFeed = new RSSData();
	}

	/** This function returns parsed RSS model **/
	public RSSData getRssFeed() {
		return rssFeed;
	}

	/** Called when tag starts ex:- <name> which is stored in qName */
	@Override
	public void startElement(String nameSpaceURI, String localName,
			String qName, Attributes atts) {

		// Both branches start a fresh buffer at every start tag, so on an end tag the buffer holds
		// only the text since the most recent start tag, including a child's.
		if (nodeValue != null) {
			nodeValue = null;
			nodeValue = new StringBuilder();
		} else {
			// if new string then initialize it
			nodeValue = new StringBuilder();
		}

		if (localName.equalsIgnoreCase("rss")) {
			Log.d(TAG, "Start Element: rss");
		} else if (localName.equalsIgnoreCase("item")) {
			// lets add values in rssItemData variable
			itemIndex++;
			
			Log.d(TAG, "Start Element: item " + itemIndex);
			enteredIntoItem = true;
			rssItemData = new RssItem();
		} else if (qName.equalsIgnoreCase("enclosure")) {
			// getValue(0) is non-null only when the tag has at least one attribute, so an
			// attribute-less enclosure leaves encloser unchanged.
			if (atts.getValue(0) != null) {
				encloser = new Encloser();
				
				Log.d(TAG, "Start Element: enclosure " + itemIndex);

				String enclosureUrl = atts.getValue("url");
				if (!TextUtils.isEmpty(enclosureUrl)) {
					Log.d(TAG, "Start Element: content; enclosureUrl " + itemIndex + ": " + enclosureUrl);
					encloser.setEncloserUrl(enclosureUrl);
					encloser.setHasEncloserUrl(true);
				}
			}
		} else if (qName.equalsIgnoreCase("media:content")) {

			// this is to grab an image from content tag.
			if (atts.getValue(0) != null) {
				String type = atts.getValue("type"); // <media:content
														// type="application/vnd.ms-asf"
														// ....
				if (!TextUtils.isEmpty(type)) {
					// A type that contains "application" is skipped and no Media is made; a
					// missing or empty type falls to the else branch and still creates one.
					if (!type.contains("application")) {
						initializeMedia(atts);
						
						
					}
				} else {
					initializeMedia(atts);
				}
			}
		} else if (qName.equalsIgnoreCase("media:thumbnail")) {
			Log.d(TAG, "Start Element: thumbnail " + itemIndex);

			String thumbnailUrl = atts.getValue("url");
			if (!TextUtils.isEmpty(thumbnailUrl)) {
				Log.d(TAG, "Start Element: content; thumbnailUrl " + itemIndex + ": " + thumbnailUrl);
				// A thumbnail seen before any content creates the Media itself, so a later
				// media:content start will replace it with a new object.
				if(this.media == null) {
					this.media = new Media();
				}
				this.media.setThumbnailUrl(thumbnailUrl);
			}
		} else if (qName.equalsIgnoreCase("media:credit")) {
			Log.d(TAG, "Start Element: credit " + itemIndex + "; role: " + atts.getValue("role"));

			// The role is dropped when no Media is pending.
			if(this.media != null) {
				this.media.setRole(atts.getValue("role"));
			}

		}

	}

	/**
	 * Replaces any pending Media, so a thumbnail set just before this content tag is discarded;
	 * the full image URL is set only when the url attribute is non-empty.
	 */
	private void initializeMedia(Attributes atts) {
		media = new Media();

		Log.d(TAG, "Start Element: content " + itemIndex);

		String fullImageUrl = atts.getValue("url");
		if (!TextUtils.isEmpty(fullImageUrl)) {
			Log.d(TAG, "Start Element: content; fullImageUrl " + itemIndex + ": " + fullImageUrl);
			media.setFullImageUrl(fullImageUrl);
		}
	}

	/** Called when tag closing ex:- </name> */
	@Override
	public void endElement(String nameSpaceURI, String localname, String qName) {

		if (localname.equalsIgnoreCase("rss")) {
			Log.d(TAG, "End Element: rss - Parsing ended");
		} else if (localname.equalsIgnoreCase("channel")) {
			Log.d(TAG, "End Element: channel");
		} else if (localname.equalsIgnoreCase("title") && !enteredIntoItem) {
			Log.d(TAG, "End Element: channel title");
			// check and add title to rssHeader
			rssFeed.setTitle(nodeValue.toString());
		} else if ((localname.equalsIgnoreCase("link") || localname
				.equalsIgnoreCase("link><id")) && !enteredIntoItem) {
			Log.d(TAG, "End Element: channel link");
			// check and add link to rssHeader
			rssFeed.setLink(nodeValue.toString());
		} else if ((localname.equalsIgnoreCase("description") || localname
				.equalsIgnoreCase("summary")) && !enteredIntoItem) {
			// check and add description to rssHeader
			Log.d(TAG, "End Element: channel description");
			rssFeed.setDescription(nodeValue.toString());
		} else if (localname.equalsIgnoreCase("lastBuildDate")
				&& !enteredIntoItem) {
			// check and add lastBuildDate to rssHeader
			Log.d(TAG, "End Element: channel lastBuildDate");
			rssFeed.setLastBuildDate(nodeValue.toString());
		} else if (localname.equalsIgnoreCase("docs")) {
			// check and add docs to rssHeader
			Log.d(TAG, "End Element: docs");
			rssFeed.setDocs(nodeValue.toString());
		} else if (localname.equalsIgnoreCase("ttl")) {
			// check and add ttl to rssHeader
			Log.d(TAG, "End Element: ttl");
			rssFeed.setTtl(nodeValue.toString());
		} else if (localname.equalsIgnoreCase("generator")) {
			// check and add generator to rssHeader
			Log.d(TAG, "End Element: generator");
			rssFeed.setGenerator(nodeValue.toString());
		} else if (qName.equalsIgnoreCase("title") && enteredIntoItem) {
			if (!nodeValue.toString().equalsIgnoreCase("")) {
				// this will set title
				rssItemData.setTitle(nodeValue.toString());
				Log.d(TAG, "End Element: item title: " + nodeValue.toString());
			}
		} else if ((localname.equalsIgnoreCase("author")
				|| localname.equalsIgnoreCase("creator") || (localname
					.equalsIgnoreCase("author><name"))) && enteredIntoItem) {
			if (!nodeValue.toString().equalsIgnoreCase("")) {
				Log.d(TAG, "End Element: item author: " + nodeValue.toString());
				
				// The greedy match strips everything through the last "(", and the next line
				// strips from the first ")" on, so "editor (Staff)" gives "Staff"; text without
				// parentheses passes through unchanged.
				String authorName = nodeValue.toString().replaceAll(".+\\(", "");
				authorName = authorName.replaceAll("\\).*", "");
    			rssItemData.setAuthor(authorName);
			}
		} else if ((localname.equalsIgnoreCase("link") || localname
				.equalsIgnoreCase("link><id")) && enteredIntoItem) {
			if (!nodeValue.toString().equalsIgnoreCase("")) {
				Log.d(TAG, "End Element: item link: " + nodeValue.toString());
				rssItemData.setLink(nodeValue.toString());
			}
		} else if ((localname.equalsIgnoreCase("pubDate") || localname
				.equalsIgnoreCase("updated")) && enteredIntoItem) {
			if (!nodeValue.toString().equalsIgnoreCase("")) {
				Log.d(TAG, "End Element: item pubDate: " + nodeValue.toString());
				rssItemData.setPubDate(nodeValue.toString());
			}
		} else if (localname.equalsIgnoreCase("guid") && enteredIntoItem) {
			if (!nodeValue.toString().equalsIgnoreCase("")) {
				Log.d(TAG, "End Element: item guid: " + nodeValue.toString());
				rssItemData.setArticleId(nodeValue.toString());
			}
		} else if (qName.equalsIgnoreCase("description") || localname
				.equalsIgnoreCase("summary") || (localname
				.equalsIgnoreCase("encoded")
				&& enteredIntoItem)) {
			if (!nodeValue.toString().equalsIgnoreCase("")) {
				rssItemData.setDescription(nodeValue.toString());
			}
		} else if (qName.equalsIgnoreCase("media:content") && enteredIntoItem) {
			
			// This is the only place Media is added to an item, so a pending media object from a
			// thumbnail or credit alone is attached when a media:content closes.
			if(media != null) {
				Log.d(TAG, "End Element: item media:content " + itemIndex + " -> Media added to list");
				this.rssItemData.addMediaToList(media);
				this.rssItemData.setHasMedia(true);
				media = null;
			}
			else {
				Log.d(TAG, "End Element: item media:content " + itemIndex + " -> Media not added to list");
				
				// The hasMedia flag is cleared only if no earlier media:content of this item was
				// added.
				if(rssItemData.getMediaList().size() == 0) {
					this.rssItemData.setHasMedia(false);
				}
				
			}
			
		} else if (localname.equalsIgnoreCase("thumbnail") && enteredIntoItem) {
			Log.d(TAG, "End Element: item thumbnail");
			
		} else if (qName.equalsIgnoreCase("enclosure") && enteredIntoItem) {
			Log.d(TAG, "End Element: item enclosure");
			if(encloser != null) {
				Log.d(TAG, "End Element: item encloser " + itemIndex + " -> encloser added to list");
				this.rssItemData.setEncloser(encloser);
				this.rssItemData.setHasEncloser(true);
				encloser = null;
			}
			else {
				Log.d(TAG, "End Element: item media:content " + itemIndex + " -> encloser not added to list");
				this.rssItemData.setHasEncloser(false);
			}
			
		} else if (qName.equalsIgnoreCase("media:title") && enteredIntoItem) {
			if(media != null) {
				Log.d(TAG, "End Element: item media:title, add title: " + nodeValue.toString());
				this.media.setMediaTitle(nodeValue.toString());
			}
			else {
				Log.d(TAG, "End Element: item media:title -> title not added, media was null");
			}
			
		} else if (qName.equalsIgnoreCase("media:description") && enteredIntoItem) {
			if(media != null) {
				Log.d(TAG, "End Element: item media:description: " + nodeValue.toString());
				this.media.setMediaDescription(nodeValue.toString());
			}
			else {
				Log.d(TAG, "End Element: item media:description -> description not added, media was null");
			}
			
		} else if (qName.equalsIgnoreCase("media:credit") && enteredIntoItem) {
			if(media != null) {
				Log.d(TAG, "End Element: item media:credit: " + nodeValue.toString());
				this.media.setMediaCredit(nodeValue.toString());
			}
			else {
				Log.d(TAG, "End Element: item media:credit -> credit not added, media was null");
			}
			
		} else if (localname.equalsIgnoreCase("item")) {
			
			Log.d(TAG, "End Element: item " + itemIndex);
			
			// Items with a null or empty title are dropped, along with any media or enclosure
			// already attached to them.
			if ((rssItemData.getTitle() != null)
					&& (!rssItemData.getTitle().equalsIgnoreCase(""))) {
				// lets add rssItemData into rssFeed's itemList
				Log.d(TAG, "End Element: item: rss item added");
				rssFeed.addItemToList(rssItemData);
			}
			else {
				Log.d(TAG, "End Element: item: rss item not added");
			}
			enteredIntoItem = false;
		}

	}

	/** Called to get tag characters ex:- <name>AndroidPeople</name> -- to get AndroidPeople Character */
	@Override
	public void characters(char[] ch, int start, int length) {
		// Text before the first start tag is ignored, because the buffer is still null.
		if (nodeValue != null) {
			nodeValue.append(new String(ch, start, length));
		}
	}

}
