package com.zalnenor.app.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for one parsed feed: the channel fields and its items. Not a SugarRecord, so
 * nothing here is persisted.
 */
public class RSSData {

	private String title;
	private String link;
	private String description;
	private String lastBuildDate;
	private String docs;
	private String ttl;
	private String generator;

	/**
	 * Created in the constructor, so getRssDataList never returns null.
	 */
	private List<RssItem> rssDataList;

	public RSSData() {
		rssDataList = new ArrayList<RssItem>();
	}

	public void addItemToList(RssItem item) {
		rssDataList.add(item);
	}

	public List<RssItem> getRssDataList() {
		return rssDataList;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLastBuildDate(String lastBuildDate) {
		this.lastBuildDate = lastBuildDate;
	}

	public void setDocs(String docs) {
		this.docs = docs;
	}

	public void setTtl(String ttl) {
		this.ttl = ttl;
	}

	public void setGenerator(String generator) {
		this.generator = generator;
	}

}
