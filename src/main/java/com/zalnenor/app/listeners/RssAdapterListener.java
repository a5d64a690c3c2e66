/*
 * Callbacks for YouTube or Vimeo video clicks, given the play image and list position, and for
 * reaching the list's end.
 */
package com.zalnenor.app.listeners;

import android.widget.ImageView;

public interface RssAdapterListener {

	void onYoutubeVideoClick(ImageView playImageView, String videoId, int position);
    void onVimeoVideoClick(ImageView playImageView, String url, int position);
    void onEndOfList();

}
