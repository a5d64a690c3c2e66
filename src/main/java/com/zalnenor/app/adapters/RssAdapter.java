/*
 * Shows a list of feed items in which each null entry stands for an ad row. setData fills the list
 * and, when AdHelper allows tile ads, inserts those null markers; add, insert and clear keep a
 * parallel list of the real items only and drop cached banners. getView picks a layout for each
 * row: a video row, a text row with an optional thumbnail, or an ad row whose banner is cached by
 * position. Images load through Picasso, and destroy releases the context, banners and pending
 * image requests, after which the adapter must not bind rows again.
 */
package com.zalnenor.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.helpers.AdHelper;
import com.zalnenor.app.helpers.DataHelper;
import com.zalnenor.app.helpers.transformators.FullWidthTransformation;
import com.zalnenor.app.listeners.RssAdapterListener;
import com.zalnenor.app.models.RssItem;
import com.zalnenor.app.models.RssItemTypesEnum;
import com.openx.view.AdBanner;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RssAdapter extends ArrayAdapter<RssItem> {
	
	private static final int AD_SHOW_INTERVAL = 4; //an ad row is inserted after every 4 items
	
	/**
	 * View type ids returned by getItemViewType; ListView recycles views per id, so each id must
	 * stay below VIEW_TYPE_COUNT.
	 */
	private final static int VIEW_TYPE_RSS = 0;
	private final static int VIEW_TYPE_AD = 1;
	private final static int VIEW_TYPE_COUNT = 2;

	private WeakReference<Context> contextWeakReference;
	/**
	 * Real items only, in adapter order; the null ad markers go into the ArrayAdapter's own list
	 * but never into this one.
	 */
	private ArrayList<RssItem> data = new ArrayList<RssItem>();
	/**
	 * Ad banners keyed by adapter position, so scrolling back to an ad row reuses its banner
	 * instead of loading a new one.
	 */
	private HashMap<Integer, AdBanner> banners = new HashMap<Integer, AdBanner>();
	/**
	 * Every thumbnail view bound in getView, kept so destroy can cancel their pending Picasso
	 * requests.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private final LayoutInflater inflater;
	private Picasso picasso;
	/**
	 * Compared with AppStaticFunctions.SAVED_TYPE to load thumbnails from local files rather than
	 * from URLs.
	 */
	private int type;
	private RssAdapterListener listener;
	private boolean needLoadBanner;

	public RssAdapter(final WeakReference<Context> contextWeakReference, int type, RssAdapterListener listener) {
		super(contextWeakReference.get(), R.layout.rss_item);
		this.contextWeakReference = contextWeakReference;
		this.type = type;
		this.listener = listener;
		// The context is read from the weak reference several times here, so the caller must pass
		// a reference that is still set.
		inflater = (LayoutInflater) contextWeakReference.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		picasso = Picasso.with(contextWeakReference.get());
	}
	
	public void setData(List<RssItem> rssItems) {
		// clear() also drops cached banners, because ad positions are recomputed below.
		clear();
		
		for (RssItem rssItem : rssItems) {
			add(rssItem);
		}
		
		if(AdHelper.getInstance().shouldShowTileAd()){
		
			int rssListSize = rssItems.size();
			int emptyRowCount = 0;

			// Example with 10 items: at i=4 a null goes to index 4, and at i=8 it goes to index 9
			// because one marker already sits before it, giving 12 rows with ads after items 3 and
			// 7. An ad is placed only before a further item, so exactly 4 items give none.
			for (int i = 0; i < rssListSize; i++) {
				if (i > 0 && i % AD_SHOW_INTERVAL == 0) {
					insert(null, i + emptyRowCount);
					emptyRowCount++;
				}
			}
		}
	}
	
	@Override
	public void insert(RssItem object, int index) {
		super.insert(object, index);
		
		// Nulls are ad markers, so only real items enter data.
		if(object != null){
			data.add(index, object);
		}
	}

	@Override
	public void add(RssItem object) {
		super.add(object);
		
		if(object != null){
			data.add(object);
		}
	}

	@Override
	public void clear() {
		super.clear();
		data.clear();
		
		//release the banners before dropping them
		for(AdBanner banner : banners.values()){
			banner.stoppedLoading();
			banner.destroyDrawingCache();
			banner.removeAllViewsInLayout();
			banner.removeAllViews();
			banner.invalidate();
			banner.postInvalidate();
		}
		// A fresh map, so a position from the old data never picks up a released banner.
		banners = new HashMap<Integer, AdBanner>();
	}
	
	public ArrayList<RssItem> getData() {
		// Returns the field itself, so later setData or clear calls change what the caller holds.
		return data;
	}

	/**
	 * After this call the adapter must not bind rows again, since getView uses picasso, imageViews
	 * and listener, which are nulled here.
	 */
	public void destroy() {
		contextWeakReference.clear();
		contextWeakReference = null;
		
		clear();
		
		if(picasso != null) {
			for (ImageView imageView : imageViews) {
				imageView.invalidate();
				picasso.cancelRequest(imageView);
			}
			
			picasso = null;
		}
		
		imageViews = null;
		listener = null;
		
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return (getItem(position)==null) ? VIEW_TYPE_AD : VIEW_TYPE_RSS; //if item in list is null, then it is an ad, if not, it is an rss item
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);

		switch (viewType) {
		case VIEW_TYPE_RSS:
			RssItem rssItem = getItem(position);
			
			// Video and text rows share VIEW_TYPE_RSS, so a recycled view may carry either holder;
			// the tag class checks below re-inflate when it does not match the row's kind.
			if(rssItem.getContentType() == RssItemTypesEnum.VIMEO || rssItem.getContentType() == RssItemTypesEnum.YOUTUBE){
				VideoViewHolder videoViewHolder = null;
				
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_video_item, null, true);
					videoViewHolder = new VideoViewHolder((ImageView) convertView.findViewById(R.id.thumb_iv),
														  (ImageView) convertView.findViewById(R.id.play_iv), 
															(TextView) convertView.findViewById(R.id.title_tv),
															(TextView) convertView.findViewById(R.id.date_tv),
                                                            (TextView) convertView.findViewById(R.id.description_tv));
					convertView.setTag(videoViewHolder);
				} else if(convertView.getTag().getClass().equals(VideoViewHolder.class)) {
					videoViewHolder = (VideoViewHolder) convertView.getTag();
				} else {
					convertView = inflater.inflate(R.layout.list_video_item, null, true);
					videoViewHolder = new VideoViewHolder((ImageView) convertView.findViewById(R.id.thumb_iv),
														  (ImageView) convertView.findViewById(R.id.play_iv), 
															(TextView) convertView.findViewById(R.id.title_tv),
															(TextView) convertView.findViewById(R.id.date_tv),
                                                            (TextView) convertView.findViewById(R.id.description_tv));
					convertView.setTag(videoViewHolder);
				}
				
				// On each bind the play view is handed to the listener with the position and
				// either a built Vimeo player URL or the bare article id for YouTube.
				if(rssItem.getContentType() == RssItemTypesEnum.VIMEO){
					String vimeoVideoUrl = "http://player.vimeo.com/video/"+rssItem.getArticleId()+"?player_id=player&title=0&byline=0&portrait=0&autoplay=1&api=1";
					listener.onVimeoVideoClick(videoViewHolder.playIV, vimeoVideoUrl, position);
				} else {
					listener.onYoutubeVideoClick(videoViewHolder.playIV, rssItem.getArticleId(), position);
				}

				imageViews.add(videoViewHolder.thumbIV);

				videoViewHolder.titleTv.setText(rssItem.getTitle());
				
				videoViewHolder.dateTV.setText(DataHelper.getTimeToPublicationDate(rssItem.getPubDate()));
				videoViewHolder.descriptionTV.setText(rssItem.getDescription());
				
				// For video rows the link is used as the thumbnail address, and the transformation
				// is given the target view.
				if (!TextUtils.isEmpty(rssItem.getLink())){

					FullWidthTransformation picassoTransformations = new FullWidthTransformation(videoViewHolder.thumbIV);
					RequestCreator requestImage = picasso.load(rssItem.getLink());
					
					if (requestImage != null) {
						requestImage.fit().centerCrop().transform(picassoTransformations).into(videoViewHolder.thumbIV);
					}
					
				} else {
					// A recycled row shows no picture of the video it showed before.
					picasso.cancelRequest(videoViewHolder.thumbIV);
					videoViewHolder.thumbIV.setImageDrawable(null);
				}
				
				/**
				 * if scrolled near the end of the list, load more items
				 */
				if(position == getCount() - 7){
					// Fires only when this exact position binds, and only for video rows; getCount
					// includes ad rows, so with 20 rows it fires at position 13.
					listener.onEndOfList();
				}

			}else{ //is a normal RSS item
				ViewHolder holder = null;

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.rss_item, null, true);
					holder = new ViewHolder((TextView) convertView.findViewById(R.id.title_tv),
							(TextView) convertView.findViewById(R.id.author_tv),
							(TextView) convertView.findViewById(R.id.date_tv),
							(ImageView) convertView.findViewById(R.id.thumb_iv));
					convertView.setTag(holder);
				} else if (convertView.getTag().getClass().equals(ViewHolder.class)) {
					holder = (ViewHolder) convertView.getTag();
				}else {
					convertView = inflater.inflate(R.layout.rss_item, null, true);
					holder = new ViewHolder((TextView) convertView.findViewById(R.id.title_tv),
							(TextView) convertView.findViewById(R.id.author_tv),
							(TextView) convertView.findViewById(R.id.date_tv),
							(ImageView) convertView.findViewById(R.id.thumb_iv));
					convertView.setTag(holder);
				}
				
				imageViews.add(holder.thumbIv);
				
				holder.titleTv.setText(rssItem.getTitle());

				String author = rssItem.getAuthor();
				// Author and date visibility is set on every bind, since a recycled row may still
				// have them hidden.
				if (!TextUtils.isEmpty(author)) {
					holder.authorTv.setText(author);
					holder.authorTv.setVisibility(View.VISIBLE);
				} else {
					holder.authorTv.setVisibility(View.GONE);
				}


				String date = rssItem.getPubDate();
				if (!TextUtils.isEmpty(date)) {
					holder.dateTv.setText(DataHelper.getPublicationDateInFormat(date));
					holder.dateTv.setVisibility(View.VISIBLE);
				} else {
					holder.dateTv.setVisibility(View.GONE);
				}

				// Thumbnail source order is the first media entry's thumbnail, then its full
				// image; saved items load local paths through File, others load URLs, and with
				// neither the image view is hidden.
				if(rssItem.hasMedia() && rssItem.getMediaList().size() > 0)
				{
					Log.d("RssAdapter", "rssItem has Media");

					// Made visible first because a recycled row may have hidden it.
					holder.thumbIv.setVisibility(View.VISIBLE);

					RequestCreator requestImage = null;
					if (type == AppStaticFunctions.SAVED_TYPE)
					{
						String thumbImagePath = rssItem.getMediaList().get(0).getThumbnailPath();

						//use main image if no thumbnails
						if(TextUtils.isEmpty(thumbImagePath))
						{
							thumbImagePath = rssItem.getMediaList().get(0).getFullImagePath();
						}

						if (!TextUtils.isEmpty(thumbImagePath))
						{
							File file = new File(thumbImagePath);
							requestImage = picasso.load(file);
						}
						else
						{
							holder.thumbIv.setVisibility(View.GONE);
						}

						Log.d("RssAdapter", "Media image path: " + thumbImagePath );
					}
					else {
						String thumbImagePath = rssItem.getMediaList().get(0).getThumbnailUrl();

						//use main image if no thumbnails
						if(TextUtils.isEmpty(thumbImagePath))
						{
							thumbImagePath = rssItem.getMediaList().get(0).getFullImageUrl();
						}

						if (!TextUtils.isEmpty(thumbImagePath))
						{
							requestImage = picasso.load(thumbImagePath);
						}
						else
						{
							holder.thumbIv.setVisibility(View.GONE);
						}
					}

					// requestImage stays null when no path was found, which leaves the view
					// hidden.
					if (requestImage != null) {
						requestImage.fit().centerCrop().into(holder.thumbIv);
					}
				}
				else if(rssItem.hasEncloser())
				{
					Log.d("RssAdapter", "rssItem has Encloser");

					// Enclosure rows use a single path or URL with no fallback image.
					holder.thumbIv.setVisibility(View.VISIBLE);

					RequestCreator requestImage = null;
					if (type == AppStaticFunctions.SAVED_TYPE)
					{
						String thumbImagePath = rssItem.getEncloser().getEncloserPath();

						if (!TextUtils.isEmpty(thumbImagePath))
						{
							File file = new File(thumbImagePath);
							requestImage = picasso.load(file);
						}
						else
						{
							holder.thumbIv.setVisibility(View.GONE);
						}

						Log.d("RssAdapter", "Encloser image path: " + thumbImagePath );
					}
					else {
						String thumbImagePath = rssItem.getEncloser().getEncloserUrl();

						if (!TextUtils.isEmpty(thumbImagePath))
						{
							requestImage = picasso.load(thumbImagePath);
						}
						else
						{
							holder.thumbIv.setVisibility(View.GONE);
						}
					}

					if (requestImage != null) {
						requestImage.fit().centerCrop().into(holder.thumbIv);
					}
				}
				else
				{
					// Rows with neither media nor an enclosure show no thumbnail.
					holder.thumbIv.setVisibility(View.GONE);
				}
			}


			break;

		case VIEW_TYPE_AD:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ad_layout, null, true);
			}

			// A null from createAndLoadListBanner is not cached, so the next bind of this row
			// tries again.
			AdBanner adBanner = banners.get(position);
			if(adBanner == null){
				adBanner = AdHelper.getInstance().createAndLoadListBanner(contextWeakReference.get());
				
				if(adBanner != null) {
					banners.put(position, adBanner);
				}
			}
			
			if(adBanner != null) {
				ViewGroup viewGroup = ((ViewGroup)convertView);
				// A recycled ad row may still hold another position's banner, so it is emptied
				// first; addView throws IllegalStateException when the banner is still attached to
				// another parent, and catching it leaves this row empty.
				viewGroup.removeAllViews();
				try{
					viewGroup.addView(adBanner);
				}catch(IllegalStateException e){
					e.printStackTrace();
				}
			}

			break;
		}

		return convertView;
		
	}

	/**
	 * Caches the text row's child views; its class is what getView checks on recycled views.
	 */
	private class ViewHolder {
		private TextView titleTv;
		private TextView authorTv;
		private TextView dateTv;
		private ImageView thumbIv;

		public ViewHolder(TextView titleTv, TextView authorTv, TextView dateTv, ImageView thumbIv) {
			this.titleTv = titleTv;
			this.authorTv = authorTv;
			this.dateTv = dateTv;
			this.thumbIv = thumbIv;
		}
		
	}
	
	/**
	 * Video row counterpart; playIV is the view handed to the listener's click callbacks.
	 */
	private class VideoViewHolder {
		public ImageView thumbIV;
		public ImageView playIV;
		public TextView titleTv;
		public TextView dateTV;
        public TextView descriptionTV;

		public VideoViewHolder(ImageView thumbIV, ImageView playIV, TextView titleTv, TextView dateTV,
                               TextView descriptionTV) {
			this.thumbIV = thumbIV;
			this.playIV = playIV;
			this.titleTv = titleTv;
			this.dateTV = dateTV;
			this.descriptionTV = descriptionTV;
		}
	}
	
	public void setNeedLoadBanner(boolean needLoadBanner){
		this.needLoadBanner = needLoadBanner;
	}
}
