/*
 * Represents one feed entry, persisted through Sugar ORM, with its text fields, section and tile
 * placement, cache and saved flags, and a content type. Media items and the enclosure are linked
 * only in memory through @Ignore fields. hasMedia and hasEncloser are separate stored flags that
 * callers set themselves; nothing here keeps them in step with the list or the enclosure.
 */
package com.zalnenor.app.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.ArrayList;

public class RssItem extends SugarRecord<RssItem> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String title;

	private String description;

	private String author;

	private String articleId;

	private String link;

	private String pubDate;
	
	private String sectionTitle;
	
	private Boolean hasMedia;
	
	private Boolean hasEncloser;
	
	private boolean cached;
	
	private String tileUrl;
	
	/**
	 * Both constructors start it at -1 instead of Java's default 0.
	 */
	private int tileIndex;
	
	private boolean saved;

	/**
	 * Not stored in the table; the no-argument constructor creates it, but the five-argument one
	 * leaves it null, and addMediaToList then creates it on the first add.
	 */
	@Ignore
	private ArrayList<Media> mediaList;
	
	@Ignore
	private Encloser encloser;
	
	private RssItemTypesEnum contentType;


	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public int getTileIndex() {
		return tileIndex;
	}

	public void setTileIndex(int tileIndex) {
		this.tileIndex = tileIndex;
	}

	public String getTileUrl() {
		return tileUrl;
	}

	public void setTileUrl(String tileUrl) {
		this.tileUrl = tileUrl;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	/**
	 * Sets contentType to RSS, which the other constructor leaves null.
	 */
	public RssItem() {
		mediaList = new ArrayList<Media>();
		contentType = RssItemTypesEnum.RSS;
		hasMedia = false;
		hasEncloser = false;
		this.cached = false;
		tileIndex = -1;
	}

	/**
	 * hasMedia and hasEncloser are Boolean objects, so both are set to false here; a null hasMedia
	 * would throw when hasMedia() unboxes it.
	 */
	public RssItem(
			String articleId,
			String title, 
			String description, 
			String pubDate, 
			String link) {
		
		this.articleId = articleId;
		this.title = title;
		this.description = description;
		this.pubDate = pubDate;
		this.link = link;	
		this.hasMedia = false;
		this.hasEncloser = false;
		this.cached = false;
		tileIndex = -1;
	}


	/**
	 * Returns null for an item built with the five-argument constructor until media is added.
	 */
	public ArrayList<Media> getMediaList() {
		return mediaList;
	}
	
	public void addMediaToList(Media media){
		if (mediaList == null) {
			mediaList = new ArrayList<Media>();
		}
		
		mediaList.add(media);
	}

	public boolean hasMedia() {
		return hasMedia;
	}

	public void setHasMedia(boolean hasMedia) {
		this.hasMedia = hasMedia;
	}
	
	public Encloser getEncloser() {
		return encloser;
	}

	public void setEncloser(Encloser encloser) {
		this.encloser = encloser;
	}
	
	/**
	 * Returns the boxed value, which is null only after setHasEncloser(null).
	 */
	public Boolean hasEncloser() {
		return hasEncloser;
	}

	public void setHasEncloser(Boolean hasEncloser) {
		this.hasEncloser = hasEncloser;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored flag alone, independent of the path-based isSaved checks of Media and
	 * Encloser.
	 */
	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public RssItemTypesEnum getContentType() {
		return contentType;
	}

	public void setContentType(RssItemTypesEnum contentType) {
		this.contentType = contentType;
	}

}
