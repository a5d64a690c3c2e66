package com.zalnenor.app.helpers.video_web_view;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zalnenor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for working with a WebView to play HTML5 video. It handles toggling between full screen and original (non-full screen) mode.
 *
 */
public class VideoViewHelper
{
	List<VideoEnabledWebView> webViews;
	private List<VideoEnabledWebChromeClient> webChromeClients;

	/**
	 * Constructor.
	 * 
	 * @param webViews							The {@code WebView}s on which to enable HTML5 video.
	 * @param fullScreenVideoLayout		The layout for full screen videos.
	 * @param nonFullScreenVideoLayout	The non full screen layout from which to detach and hide {@code videoLayout}
	 * 											when a video is opened in it, and to which to re-attach {@code videoLayout}
	 * 											when the video view is closed.
	 * @param viewsToBeHiddenInFullScreen	A list of {@code View}s to be hidden when entering full-screen mode.
	 * @param inflater							The active layout inflater.
	 */
	public VideoViewHelper(List<VideoEnabledWebView> webViews, ViewGroup fullScreenVideoLayout, View nonFullScreenVideoLayout, List<View> viewsToBeHiddenInFullScreen, LayoutInflater inflater)
	{
		this.webViews = webViews;
		this.webChromeClients = new ArrayList<VideoEnabledWebChromeClient>();

		// Inflate the layout (non full screen) which will be added to the above view groups as a loading HTML5 video progress indicator 
		View loadingView = inflater.inflate(R.layout.view_loading_video, null);

		// Configure the behavior of the WebView
		for (VideoEnabledWebView webView : webViews)
		{
			initializeWebView(webView, nonFullScreenVideoLayout, fullScreenVideoLayout, loadingView, viewsToBeHiddenInFullScreen);

		}

	}

	private void initializeWebView(VideoEnabledWebView webView, View nonFullScreenVideoLayout, ViewGroup videoLayout, View loadingView, List<View> viewsToBeHiddenInFullScreen)
	{
		// Create a new VideoEnabledWebChromeClient
		VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonFullScreenVideoLayout, videoLayout, loadingView, webView,
				viewsToBeHiddenInFullScreen)
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				if (progress == 100)
				{
					view.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		};

		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
		{
			@Override
			public void toggledFullscreen(boolean fullscreen)
			{
				if (fullscreen)
				{
					// Entered full screen
					videoLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					// Exited full screen
					videoLayout.setVisibility(View.GONE);
				}
			}
		});

		this.webChromeClients.add(webChromeClient);

		webView.setWebChromeClient(webChromeClient);

		webView.setScrollContainer(false);

		// Swallow move events so the WebView itself does not scroll
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
	}


	/**
	 * 
	 * Notifies the class that the activity's {@code onDestroy()} method has been called. This also calls the {@code WebView}'s {@code destroy()}
	 * method.
	 */
	public void onDestroy()
	{
		for(VideoEnabledWebChromeClient webChromeClient : webChromeClients) {
			webChromeClient.onBackPressed();
		}

		for(VideoEnabledWebView webView : webViews) {
			webView.destroy();
		}
	}

	/**
	 * Notifies the class that the back key has been pressed by the user. This must be called from the Activity's {@code onBackPressed()}, and
	 * if it returns false, the activity itself should handle it. Otherwise don't do anything.
	 * 
	 * @return Returns true if the event was handled, and false if was not (video view is not visible)
	 */
	public boolean onBackPressed()
	{
		boolean webViewOnBackPressed = false;
		for(VideoEnabledWebChromeClient webChromeClient : webChromeClients) {
			if (webChromeClient.onBackPressed()) {
				webViewOnBackPressed = true;
			}
		}

		if (!webViewOnBackPressed) {
			for(VideoEnabledWebView webView : webViews) {
				if (webView.canGoBack())
				{
					webView.goBack();
					return true;
				}
			}
		} else {
			// Leaving full screen handles the key.
			return true;
		}

		return false;
	}
}
