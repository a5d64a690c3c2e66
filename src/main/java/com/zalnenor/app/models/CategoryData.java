package com.zalnenor.app.models;

import java.io.Serializable;

/**
 * Search category from the background images web service; written to internal storage with
 * ObjectOutputStream, so it must stay Serializable.
 */
public class CategoryData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String catId;

	private String catName;

	private String description;

	private String createDate;

	private boolean checked;

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
