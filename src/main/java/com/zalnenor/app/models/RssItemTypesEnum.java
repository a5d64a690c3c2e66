/*
 * Content kinds of an RssItem; its no-argument constructor defaults to RSS.
 */
package com.zalnenor.app.models;

public enum RssItemTypesEnum {
	RSS,
	YOUTUBE,
	VIMEO
}
