/*
 * Describes one home-screen tile, persisted through Sugar ORM, with its title, type, URL, phone
 * number, image paths and a flag for RSS images. The constructor fills most string fields with a
 * single space, so their getters return non-null until a setter passes null. Sections are gathered
 * one at a time through setSectionData into a list that is kept in memory and not stored in the
 * table.
 */
package com.zalnenor.app.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeTilesData extends SugarRecord<HomeTilesData> implements Serializable {
	
	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String tid;
	private String tileId;
	/**
	 * The constructor overwrites this null with a single space.
	 */
	private String tileIconPath = null;
	private String path;
	private String tile_type;
	private String tile_title;
	private String tile_ctc_title;
	private String tile_Url;
	private String tile_phone_num;
	private String imageUrl;
	private String radioLogoPath;
	private String rssImageUrl;
	private String navigationImage;
	private boolean useRssImages;


	@Ignore
	private ArrayList<SectionData> sectionList = new ArrayList<SectionData>();
	
	/**
	 * Every string field except rssImageUrl starts as a single space; rssImageUrl stays null and
	 * useRssImages stays false.
	 */
	public HomeTilesData() {
		
		 this.tileIconPath = " ";
		 this.tile_title =   " ";
		 this.tile_Url =   " ";
	     this.navigationImage =   " ";
	     this.tid =   " ";
	     this.tileId =   " ";
	     this.tile_type =   " ";
	     this.tile_ctc_title =   " ";
	     this.tile_phone_num =   " ";
	     this.path =   " ";
	     this.imageUrl =   " ";
	     this.radioLogoPath =   " ";
	}
	
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getTileId() {
		return tileId;
	}
	public void setTileId(String tile_id) {
		this.tileId = tile_id;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getTileIconPath() {
		return tileIconPath;
	}
	public void setTileIconPath(String tileIconPath) {
		this.tileIconPath = tileIconPath;
	}
	public String getTile_title() {
		return tile_title;
	}
	public void setTile_title(String tile_title) {
		this.tile_title = tile_title;
	}
	public String getTile_Url() {
		return tile_Url;
	}
	public void setTile_Url(String tile_Url) {
		this.tile_Url = tile_Url;
	}

	/**
	 * Appends instead of replacing, so calling it twice with the same section stores it twice.
	 */
	public void setSectionData(SectionData sectionData) {
		sectionList.add(sectionData);
		
	}
	
	/**
	 * Returns the live list, so a caller's changes alter this tile's sections.
	 */
	public ArrayList<SectionData> getSectionList() {
		return sectionList;
	}
	
	public String getNavigationImage() {
		return navigationImage;
	}

	public void setNavigationImage(String navigationImage) {
		this.navigationImage = navigationImage;
	}

	public String getTileCTCTitle() {
		return tile_ctc_title;
	}

	public void setTileCTCTitle(String tile_ctc_title) {
		this.tile_ctc_title = tile_ctc_title;
	}

	public String getTileType() {
		return tile_type;
	}

	public void setTileType(String tile_type) {
		this.tile_type = tile_type;
	}

	public String getTilePhoneNum() {
		return tile_phone_num;
	}

	public void setTilePhoneNum(String tile_phone_num) {
		this.tile_phone_num = tile_phone_num;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getRadioLogoPath() {
		return radioLogoPath;
	}

	public void setRadioLogoPath(String radioLogoPath) {
		this.radioLogoPath = radioLogoPath;
	}

	public String getRssImageUrl() {
		return rssImageUrl;
	}

	public void setRssImageUrl(String rssImageUrl) {
		this.rssImageUrl = rssImageUrl;
	}

	public boolean useRssImages() {
		return useRssImages;
	}

	public void setUseRssImages(boolean useRssImages) {
		this.useRssImages = useRssImages;
	}

}
