/*
 * Shows one RssItem taken from the fragment arguments: its title, author and date, its HTML body
 * in two web views, and either a header photo (RSS items) or a video thumbnail with a play button
 * (YouTube and Vimeo items). onCreateView reads the arguments and finds the views, finding only
 * the extra views that match the content type; onActivityCreated then fills them and attaches
 * listeners that use those type-specific views. When tile ads are on, the description is split in
 * two and each half is rewritten by parseAndLoadHtml before loading. onDestroy cancels the photo
 * load, shuts down this page's own Picasso and removes the banner.
 */
package com.zalnenor.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.R;
import com.zalnenor.app.activities.BaseActivity;
import com.zalnenor.app.activities.PhotoDetailsActivity;
import com.zalnenor.app.activities.RssDetailsActivity;
import com.zalnenor.app.activities.VimeoVideoActivity;
import com.zalnenor.app.activities.YoutubeActivity;
import com.zalnenor.app.helpers.AdHelper;
import com.zalnenor.app.helpers.AnimationHelper;
import com.zalnenor.app.helpers.DataHelper;
import com.zalnenor.app.helpers.DialogHelper;
import com.zalnenor.app.helpers.InternetHelper;
import com.zalnenor.app.helpers.video_web_view.VideoEnabledWebView;
import com.zalnenor.app.helpers.video_web_view.VideoViewHelper;
import com.zalnenor.app.loaders.GetVideoUrlListener;
import com.zalnenor.app.loaders.GetVimeoVideoUrlTask;
import com.zalnenor.app.models.RssItem;
import com.zalnenor.app.models.RssItemTypesEnum;
import com.openx.errors.AdError;
import com.openx.view.AdBanner;
import com.openx.view.AdEventsListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RssDetailsFragment extends Fragment {
	
	private final String TAG = "RssDetailsFragment";
	private RssItem rssItem;
	private int position;
	private TextView titleTv;
	private TextView authorTv;
	private TextView dateTv;
	private VideoEnabledWebView textWv;
	private VideoEnabledWebView textWvBottom;
	private ImageView imageIv;
	private Picasso picasso;
	private View toolbar;
	private View contentLayout;
	private ObservableScrollView scrollable;
	private View progressBar;
	private View photoLayout;
	private TextView photosCountTv;
	private View photosCountFrame;
	private ImageView videoThumbIv;
	private ImageView videoPlayIv;
	/**
	 * Compared with AppStaticFunctions.SAVED_TYPE in loadPhotoToImageView to choose between files
	 * on the device and network URLs.
	 */
	private int type;
	private ViewGroup adContainer;
	private ViewGroup adGlobalContainer;
	private AdBanner adBanner;
	/**
	 * Set in onActivityCreated and read by click listeners, fillViews and loadAdBanner; cleared in
	 * onDestroy.
	 */
	private WeakReference<RssDetailsActivity> activityWeakReference;
	private VideoViewHelper videoViewHelper;
	private DisplayMetrics displayMetrics;
	
	/**
	 * Number of further tag matches skipped after the first one, so the body is split just before
	 * the sixth match.
	 */
	public static final int PARAGRAPH_FOR_AD = 5;
	public static final String P_TAG = "<p";
	public static final String BR_TAG = "<br";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// These argument keys must match the ones the creator of this fragment puts in its Bundle.
		rssItem = (RssItem) getArguments().getSerializable("RSS_ITEMS_ARG");
		type = getArguments().getInt("TYPE_ARG");
		position = getArguments().getInt("POSITION_ARG");
		final View view = inflater.inflate(R.layout.rss_details_layout, null);
		
		titleTv = (TextView) view.findViewById(R.id.title_tv);
		authorTv = (TextView) view.findViewById(R.id.author_tv);
		dateTv = (TextView) view.findViewById(R.id.date_tv);
		textWv = (VideoEnabledWebView) view.findViewById(R.id.text_wv);
		textWvBottom = (VideoEnabledWebView) view.findViewById(R.id.text_wv_bottom);
		// Toolbar and content layout belong to the host activity, not this fragment's view, and
		// the cast needs a BaseActivity host.
		toolbar = ((BaseActivity) getActivity()).getToolbar();
		contentLayout = getActivity().findViewById(R.id.content_layout);
		scrollable = (ObservableScrollView) view.findViewById(R.id.rss_details_scroll_view);
		progressBar = view.findViewById(R.id.progress_bar);
		
		// RSS items get the photo views and a visible progress bar; both video types get the video
		// views. Views of the other kind stay null, and later code touches them only for the
		// matching type.
		switch (rssItem.getContentType()) {
            case RSS:
                initializeRssViews(view);
                break;
            case YOUTUBE:
                initializeVideoViews(view);
                break;
            case VIMEO:
                initializeVideoViews(view);
                break;
        }

		adContainer = (ViewGroup) view.findViewById(R.id.ad_container);
		adGlobalContainer = (ViewGroup) view.findViewById(R.id.ad_global_container);

        Log.d(TAG, "onCreateView: position: " + position);

		// Create a DisplayMetrics to store the device metrics in.
		displayMetrics = new DisplayMetrics();

		// Get the device metrics.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created before fillViews, which reads resources and the ad host through this reference.
		activityWeakReference = new WeakReference<>((RssDetailsActivity) getActivity());
		fillViews();
		initializeClickListeners();
	}

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: position: " + position);
        Log.d("ViewPagerAdapter", "RssFragment onDestroy: position: " + position);
        super.onDestroy();

        // Only non-null when loadPhotoToImageView ran, which happens only for RSS items with a
        // photo to show.
        if (picasso != null) {
            imageIv.invalidate();
            picasso.cancelRequest(imageIv);
            // The instance is this page's own, so its threads end with it.
            picasso.shutdown();
            picasso = null;
        }
        // Only non-null when loadAdBanner ran for this page.
        if (adBanner != null) {
            adBanner.stoppedLoading();
            adBanner.removeAllViews();
            adBanner = null;
            adContainer.removeAllViews();
        }
        // Both fields are set in onActivityCreated and fillViews, so this step relies on those
        // having run.
        activityWeakReference.clear();
        videoViewHelper.onDestroy();
    }

	private void initializeRssViews(View view){
		imageIv = (ImageView) view.findViewById(R.id.image_iv);
		photoLayout = view.findViewById(R.id.photo_layout);
		photosCountTv = (TextView) view.findViewById(R.id.photos_count_tv);
		photosCountFrame = view.findViewById(R.id.photos_count_frame);
		// Hidden again by loadPhotoToImageView when the load finishes, fails or has nothing to
		// load.
		progressBar.setVisibility(View.VISIBLE);
	}

    private void initializeVideoViews(View view){
        videoThumbIv = (ImageView) view.findViewById(R.id.video_thumb_iv);
        videoPlayIv = (ImageView) view.findViewById(R.id.video_play_iv);
        view.findViewById(R.id.video_layout).setVisibility(View.VISIBLE);
    }

	private void initializeClickListeners(){
		if(rssItem.getContentType() == RssItemTypesEnum.RSS){
			imageIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startPhotoDetailsActivity(activityWeakReference.get(), rssItem);
				}
			});
		} else if(rssItem.getContentType() == RssItemTypesEnum.VIMEO) {
			videoPlayIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("AppTest", "videoPlayIv...");

					if (InternetHelper.checkInternetConnection(activityWeakReference.get())) {

						// The Vimeo player URL is built from the article id; GetVimeoVideoUrlTask
						// resolves it and the listener gets mobile, HD and SD URLs, of which only
						// the HD URL is passed on.
						String url = "http://player.vimeo.com/video/" + rssItem.getArticleId() + "?player_id=player&title=0&byline=0&portrait=0&autoplay=1&api=1";
						Log.d("AppTest", "videoPlayIv... url:" + url);

						new GetVimeoVideoUrlTask(url, new GetVideoUrlListener() {
							@Override
							public void onSuccess(String mobileUrl, String hdUrl, String sdUrl) {
								Log.d("AppTest", "videoPlayIv... GetVimeoVideoUrlTask.onSuccess -> hdUrl:" + hdUrl);

								startVimeoVideoActivity(activityWeakReference.get(), hdUrl);
							}
						}).execute();

					} else {
						DialogHelper.showNoInternetConnectionDialog(activityWeakReference.get());
					}
				}
			});
		} else if(rssItem.getContentType() == RssItemTypesEnum.YOUTUBE){
			videoPlayIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (InternetHelper.checkInternetConnection(activityWeakReference.get())) {
						startYoutubeVideoActivity(activityWeakReference.get(), rssItem.getArticleId());
					} else {
						DialogHelper.showNoInternetConnectionDialog(activityWeakReference.get());
					}
				}
			});
		}
		// Set for every content type, so scrolling animates the host toolbar and content layout.
		scrollable.setScrollViewCallbacks(AnimationHelper.createScrollViewCallbacks(toolbar, contentLayout, getActivity()));
	}

	private void parseAndLoadHtml(String htmlText, WebView webView){

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		final float scale = displayMetrics.density;
		// Usable width in dp is the screen width minus 16dp of margin, divided by density; for a
		// 1080px screen at density 3: (1080 - 48) / 3 = 344.
		int mediaContentWidthDp = (int)((display.getWidth() - (16*scale)) / scale);
		int mediaContentHeightDp;

		// aspect ratio 16:9
		double mediaContentAspectRatio = 0.5625;
		// For the 344dp example this gives 344 * 0.5625 = 193.5, cut to 193.
		mediaContentHeightDp = (int)(mediaContentWidthDp * mediaContentAspectRatio);

		// strip inline margin and width styles
		String justifiedText = htmlText.replaceAll("style=\"margin: ", "\"");
		justifiedText = justifiedText.replaceAll("style=\"width: ", "\"");

		// remove the width and height attributes
		justifiedText = justifiedText.replaceAll("width=", "");
		justifiedText = justifiedText.replaceAll("height=", "");

		justifiedText = justifiedText.replaceAll("<figure", "<div");

		// set width of images for the whole screen
		justifiedText = justifiedText.replaceAll("<img", "<img width=\"" + mediaContentWidthDp + "\" align=\"left\" ");

		// center the captions and show them in grey italics
		String[] htmlTextParts = justifiedText.split("class=\"wp-caption-text\">");
		justifiedText = htmlTextParts[0];
		for (int i = 1; i < htmlTextParts.length; i++){
			justifiedText += "align=\"center\" " + "class=\"wp-caption-text\">" + "<i><font color='grey'>" + htmlTextParts[i].replaceFirst("</p>", "</font></i></p>");
		}

		// drop links around images, keeping the images
		htmlTextParts = justifiedText.split("<a href=\"");
		justifiedText = htmlTextParts[0];
		for (int i = 1; i < htmlTextParts.length; i++){
			if(htmlTextParts[i].contains("<img ")) {
				String[] image = htmlTextParts[i].split("<img ");
				justifiedText += "<img " + image[1];
			} else {
				justifiedText += "<a href=\"" + htmlTextParts[i];
			}
		}

		// set width and height of iframe
		htmlTextParts = justifiedText.split("<iframe ");
		justifiedText = htmlTextParts[0];
		for (int i = 1; i < htmlTextParts.length; i++){
			justifiedText += "<iframe ";
			if(htmlTextParts[i].contains("src=\"https://www.youtube.com/")){
				justifiedText += "width=\"" + mediaContentWidthDp + "\" height=\"" + mediaContentHeightDp + "\"";
			} else if(htmlTextParts[i].contains("src=\"http://w.soundcloud.com/")){
				justifiedText += "width=\"" + mediaContentWidthDp + "\" height=\"" + mediaContentWidthDp + "\"";
			} else {
				justifiedText += "width=\"" + mediaContentWidthDp + "\" height=\"" ;
			}
			justifiedText += htmlTextParts[i];
		}

		// Justify paragraphs
		justifiedText = justifiedText.replaceAll("<p>","<p align=\"justify\" >");

		String shouldFitToScreen = "<body style='margin:0;padding:5;'>";
		justifiedText = shouldFitToScreen + justifiedText;
		justifiedText += "</body>";

		// With a null base URL, relative links and image paths in the content are not resolved
		// against any site.
		webView.loadDataWithBaseURL(null, justifiedText, "text/html", "utf-8", null);
	}

	/**
	 * AdHelper builds the banner inside adContainer; the outer container is made visible only once
	 * an ad has loaded, so a failed or closed ad leaves it as the layout set it.
	 */
	public void loadAdBanner(){
		adBanner = AdHelper.getInstance().createAndAddRssDetailsBanner(adContainer, activityWeakReference.get(), new AdEventsListener() {
			@Override
			public void onAdFailedToLoad(AdError adError) {
			}

			@Override
			public void onAdDidLoad() {
				adGlobalContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdClosed() {

			}

			@Override
			public void onAdClicked() {

			}
		});
	}

	@SuppressWarnings("deprecation")
	private void fillViews(){

		// Only the page matching the activity's first selected page loads its banner while filling
		// views.
		if(position == ((RssDetailsActivity) getActivity()).getFirstSelectedPage()) {
			loadAdBanner();
		}
		titleTv.setText(rssItem.getTitle());
		
		String author = rssItem.getAuthor();
		if(!TextUtils.isEmpty(author)){
			authorTv.setText(author);
			authorTv.setVisibility(View.VISIBLE);
		} else {
			authorTv.setVisibility(View.GONE);
		}
		textWv.getSettings().setDefaultFontSize(AppStaticFunctions.WEB_VIEW_TEXT_SIZE);
		textWvBottom.getSettings().setDefaultFontSize(AppStaticFunctions.WEB_VIEW_TEXT_SIZE);

		textWv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		textWv.setBackgroundColor(getResources().getColor(R.color.medium_grey));

		textWvBottom.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		textWvBottom.setBackgroundColor(getResources().getColor(R.color.medium_grey));

		List<VideoEnabledWebView> webViews = new ArrayList<>();
		webViews.add(textWv);
		webViews.add(textWvBottom);

		// VideoViewHelper gets both web views, the fullscreen layout and the scroll view, and
		// hides the app bar while a video plays fullscreen; onBackPressed and onDestroy delegate
		// to it.
		List<View> viewsToBeHiddenInFullscreen = new ArrayList<>();
		viewsToBeHiddenInFullscreen.add(getActivity().findViewById(R.id.app_bar));
		videoViewHelper = new VideoViewHelper(webViews, (ViewGroup) getActivity().findViewById(R.id.full_screen_video_layout), scrollable, viewsToBeHiddenInFullscreen, getActivity().getLayoutInflater());

		String topHtmlText = rssItem.getDescription();
		String bottomHtmlText = null;

		// split the text after a few paragraphs so the ad can sit between the two web views
		if (AdHelper.getInstance().shouldShowTileAd()) {
			// The split tag is <p, or <br when no <p appears. With seven <p tags, the first
			// indexOf finds tag 1 and five loop steps reach tag 6, so the top keeps five
			// paragraphs; with fewer than six, the index ends at -1 and the whole text stays on
			// top.
			int p5Index = -1;
			String tag = P_TAG;
			if (topHtmlText != null) {
				p5Index = topHtmlText.indexOf(tag);

				if (p5Index == -1) {
					tag = BR_TAG;
					p5Index = topHtmlText.indexOf(tag);
				}

				for (int j = 0; p5Index != -1 && j < PARAGRAPH_FOR_AD; j++) {
					p5Index = topHtmlText.indexOf(tag, p5Index + 1);
				}

				if (p5Index != -1) {
					bottomHtmlText = topHtmlText.substring(p5Index, topHtmlText.length());
					topHtmlText = topHtmlText.substring(0, p5Index);
				}
			}
		}
		parseAndLoadHtml(topHtmlText, textWv);

		// The bottom view is shown only when the split produced text; otherwise all content sits
		// in the top view.
		if(!TextUtils.isEmpty(bottomHtmlText)){
			parseAndLoadHtml(bottomHtmlText, textWvBottom);
			textWvBottom.setVisibility(View.VISIBLE);
		} else {
			textWvBottom.setVisibility(View.GONE);
		}
		
		String date;
       	// RSS items get an absolute date format; video items get their date from
       	// DataHelper.getTimeToPublicationDate.
       	if(rssItem.getContentType() == RssItemTypesEnum.RSS){

       		date = DataHelper.getPublicationDateInFormat(rssItem.getPubDate(), "dd/MM/y h:mm aa");

            boolean showImages = (activityWeakReference.get().getResources().getBoolean(R.bool.show_image_of_rss_article));

            boolean showEnclosureImages = (activityWeakReference.get().getResources().getBoolean(R.bool.show_enclosure_image_of_rss_article));

            if(showImages){
                // A photo is shown for media without an enclosure, or for an enclosure when
                // enclosure images are enabled; an item with an enclosure while those images are
                // disabled shows none, even if it has media.
                if((!rssItem.hasEncloser() && rssItem.hasMedia()) || (rssItem.hasEncloser() && showEnclosureImages)){
                    loadPhotoToImageView(showEnclosureImages);
                } else {
                    photoLayout.setVisibility(View.GONE);
                }
            } else {
                photoLayout.setVisibility(View.GONE);
            }

		} else {

            if(!TextUtils.isEmpty(rssItem.getLink())){
                // For video items the link field is loaded as the thumbnail image, through the
                // shared Picasso instance rather than this page's own.
                Picasso.with(getActivity())
                        .load(rssItem.getLink())
                        .fit()
                        .centerCrop()
                        .into(videoThumbIv);
            }

			date = DataHelper.getTimeToPublicationDate(rssItem.getPubDate());

		}
		dateTv.setText(date);
	}

    private void loadPhotoToImageView(final boolean showEncloser){

        // getMediaList() is called before any hasMedia check, so it must return a list even for
        // items without media.
        int imagesCount = rssItem.getMediaList().size();

        photoLayout.setVisibility(View.VISIBLE);
        // A separate Picasso instance is built so load failures get logged. It is kept in a field
        // so onDestroy can cancel its request and shut it down.
        Picasso.Builder builder = new Picasso.Builder(getActivity().getApplicationContext());
        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                Log.d(TAG, "onImageLoadFailed: onError: Message: " + exception.getMessage());
            }
        });
        picasso = builder.build();

        RequestCreator requestCreator = null;

        String path = "";
        // type 0 loads images saved on the device, other types load from the network
        if(type == AppStaticFunctions.SAVED_TYPE){
            // Saved items fall back from the full image file to the thumbnail file; network items
            // use only the full image URL, with no thumbnail fallback.
            if(rssItem.hasMedia() && rssItem.getMediaList().size() > 0){
                path = rssItem.getMediaList().get(0).getFullImagePath(); // full size image
                if(TextUtils.isEmpty(path)){
                    //load thumbnail if full image was not loaded
                    path = rssItem.getMediaList().get(0).getThumbnailPath(); // small image
                }

                Log.d(TAG, "fillViews: SAVED TYPE media path: " + path);

            } else if(rssItem.hasEncloser() && showEncloser){
                path = rssItem.getEncloser().getEncloserPath();

                Log.d(TAG, "fillViews: SAVED TYPE encloser path: " + path);
            }

            // With no local path, no request is made and the whole photo block is hidden.
            if(!TextUtils.isEmpty(path)){
                requestCreator = picasso.load(new File(path));
            } else {
                progressBar.setVisibility(View.GONE);
                photoLayout.setVisibility(View.GONE);
            }
        } else {
            if(rssItem.hasMedia() && rssItem.getMediaList().size() > 0){
                path = rssItem.getMediaList().get(0).getFullImageUrl(); // full size image

                Log.d(TAG, "fillViews: OTHER TYPES media path: " + path);

            } else if(rssItem.hasEncloser() && showEncloser){
                path = rssItem.getEncloser().getEncloserUrl();

                Log.d(TAG, "fillViews: OTHER TYPES encloser path: " + path);

            } else {

                // Neither media nor an allowed enclosure: path stays empty, so no request is made
                // below.
                progressBar.setVisibility(View.GONE);
                photoLayout.setVisibility(View.GONE);
            }


            if(!TextUtils.isEmpty(path)){
                requestCreator = picasso.load(path);
            }
        }

        if(requestCreator != null){
            // The image bypasses the memory cache and is resized to the screen's pixel width, with
            // height 0 keeping the aspect ratio: a 2000x1500 image on a 1080px screen becomes
            // 1080x810.
            requestCreator.skipMemoryCache();
            requestCreator.resize(displayMetrics.widthPixels, 0)
                    .into(imageIv, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "setImage: onSuccess");
                            // Success reveals the count badge and hides the spinner; errors hide
                            // the whole photo block instead.
                            photosCountFrame.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            Log.d(TAG, "setImage: onError");
                            progressBar.setVisibility(View.GONE);
                            photoLayout.setVisibility(View.GONE);
                        }
                    });
        }

        // The badge shows the media list size, or 1 when only an enclosure is displayed, and is
        // hidden otherwise.
        if(rssItem.hasMedia()) {
            photosCountTv.setText(String.valueOf(imagesCount));
        } else if(rssItem.hasEncloser() && showEncloser){
            photosCountTv.setText(String.valueOf(1));
        } else {
            photosCountTv.setVisibility(View.GONE);
        }
    }

	/**
	 * The whole item is passed under the same key this fragment reads from its own arguments, with
	 * a right-side slide transition.
	 */
	private void startPhotoDetailsActivity(Activity activity, RssItem rssItem){
		Intent intent = new Intent(activity, PhotoDetailsActivity.class);
		intent.putExtra("RSS_ITEMS_ARG", rssItem);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_start_enter_right_side, R.anim.activity_start_exit_right_side);
	}
	
	private void startVimeoVideoActivity(Activity activity, String url){
		Intent intent = new Intent(activity, VimeoVideoActivity.class);
		intent.putExtra("URL_ARG", url);
		activity.startActivity(intent);
	}
	
	private void startYoutubeVideoActivity(Activity activity, String videoId){
		Intent intent = new Intent(activity, YoutubeActivity.class);
		intent.putExtra("YOUTUBE_VIDEO_ID_ARG", videoId);
		activity.startActivity(intent);
	}
	
	/**
	 * The result comes straight from VideoViewHelper, which is created in fillViews, so this must
	 * not be called before that has run.
	 */
	public boolean onBackPressed() {
	    return videoViewHelper.onBackPressed();
	}

}
