/*
 * Holds one enclosure of an article, persisted through Sugar ORM with the article id, a remote URL
 * and a local file path. Whether it counts as saved depends only on the local path.
 */
package com.zalnenor.app.models;

import android.text.TextUtils;

import com.orm.SugarRecord;

import java.io.Serializable;

public class Encloser extends SugarRecord<Encloser> implements Serializable {
	/**
	 * Starts false and changes only through setHasEncloserUrl; setEncloserUrl leaves it as it is.
	 */
	private Boolean hasEncloserUrl = false;
	private String articleId;
	private String encloserUrl;
	private String encloserPath;
	public String getArticleId() {
		return articleId;
	}
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
	public String getEncloserUrl() {
		return encloserUrl;
	}
	public void setEncloserUrl(String encloserUrl) {
		this.encloserUrl = encloserUrl;
	}
	public String getEncloserPath() {
		return encloserPath;
	}
	public void setEncloserPath(String encloserPath) {
		this.encloserPath = encloserPath;
	}
	public Boolean hasEncloserUrl() {
		return hasEncloserUrl;
	}
	public void setHasEncloserUrl(Boolean hasEncloserUrl) {
		this.hasEncloserUrl = hasEncloserUrl;
	}
	public Boolean hasEncloserPath() {
	    return !TextUtils.isEmpty(encloserPath);
	}

	/**
	 * True only when encloserPath is neither null nor zero-length, as checked by
	 * TextUtils.isEmpty.
	 */
	public boolean isSaved()
	{
		return hasEncloserPath();
	}



}
