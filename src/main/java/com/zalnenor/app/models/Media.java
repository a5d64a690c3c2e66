/*
 * Stores one media item of an article, persisted through Sugar ORM, with its title, description,
 * credit and role, plus remote URLs and local file paths for a full image and a thumbnail. There
 * are two kinds of presence check: the URL flags record that a setter was called, while the path
 * checks look at the stored string. isSaved depends only on the full image path.
 */
package com.zalnenor.app.models;

import android.text.TextUtils;

import com.orm.SugarRecord;

import java.io.Serializable;

public class Media extends SugarRecord<Media> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set true by setFullImageUrl even when the URL passed is null or empty, and never set back to
     * false.
     */
    private boolean hasFullImageUrl = false;

    /**
     * Same rule as hasFullImageUrl, set by setThumbnailUrl.
     */
    private boolean hasThumbnailUrl = false;

    private String articleId;

    private String title;

    private String description;

    private String credit;

    private String role;

    private String fullImageUrl;

    private String thumbnailUrl;

    private String fullImagePath;

    private String thumbnailPath;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getMediaTitle() {
        return title;
    }

    public void setMediaTitle(String title) {
        this.title = title;
    }

    public String getMediaDescription() {
        return description;
    }

    public void setMediaDescription(String description) {
        this.description = description;
    }

    public String getMediaCredit() {
        return credit;
    }

    public void setMediaCredit(String credit) {
        this.credit = credit;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getFullImageUrl() {
        return fullImageUrl;
    }

    public void setFullImageUrl(String fullImageUrl) {
        this.fullImageUrl = fullImageUrl;
        hasFullImageUrl = true;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
        hasThumbnailUrl = true;
    }

    public boolean hasThumbnailUrl() {
        return hasThumbnailUrl;
    }


    public boolean hasFullImageUrl() {
        return hasFullImageUrl;
    }

    public String getFullImagePath() {
        return fullImagePath;
    }

    public void setFullImagePath(String fullImagePath) {
        this.fullImagePath = fullImagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * True only for a path that is neither null nor zero-length.
     */
    public boolean hasFullImagePath() {
        return !TextUtils.isEmpty(fullImagePath);
    }

    public boolean hasThumbnailPath() {
        return !TextUtils.isEmpty(thumbnailPath);
    }

    /**
     * An item with only a thumbnail path is reported as not saved.
     */
    public boolean isSaved() {
        return hasFullImagePath();
    }

}
