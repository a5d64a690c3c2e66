package com.zalnenor.app.models;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * Stored feed section of a home tile: a title shown in the section list, the feed URL, and the
 * tileId of the owning tile, which is the only link read back by DAO.
 */
public class SectionData extends SugarRecord<SectionData> implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	private String url;

	/**
	 * 1 when the section's own RSS images are used, 0 otherwise; an empty value is stored as 0.
	 */
	private int useRssImage;

	private String tileId;

	public SectionData() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUseRssImage(int useRssImage) {
		this.useRssImage = useRssImage;
	}

	public String getTileId() {
		return tileId;
	}

	public void setTileId(String tileId) {
		this.tileId = tileId;
	}

}
