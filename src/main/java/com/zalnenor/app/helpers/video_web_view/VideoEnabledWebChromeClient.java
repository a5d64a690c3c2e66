package com.zalnenor.app.helpers.video_web_view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;

import java.util.List;

/**
 * WebChromeClient that moves an HTML5 video into a full screen layout and back. Create it with the
 * normal layout, the full screen layout and the loading view, then pass it to
 * {@code VideoEnabledWebView.setWebChromeClient}.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient
{
	/**
	 * Told whenever full screen starts or ends, for example to show or hide the full screen layout.
	 */
	public interface ToggledFullscreenCallback
	{
		void toggledFullscreen(boolean fullscreen);
	}

	private View activityNonVideoView;
	private ViewGroup activityVideoView;
	private View loadingView;
	private List<View> viewsToBeHiddenInFullScreen;

	private boolean isVideoFullscreen;
	private View videoView;
	private CustomViewCallback videoViewCallback;

	private ToggledFullscreenCallback toggledFullscreenCallback;

	/**
	 * @param activityNonVideoView			The normal layout, hidden while a video is full screen.
	 * @param activityVideoView				The full screen layout that receives the video view.
	 * @param loadingView						Shown while a video buffers; may be null.
	 * @param webView							The {@code VideoEnabledWebView} this client is set on; the client needs nothing from it.
	 * @param viewsToBeHiddenInFullScreen	Further views, such as the toolbar, hidden while a video is full screen; may be null.
	 */
	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView,
			List<View> viewsToBeHiddenInFullScreen)
	{
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
		this.viewsToBeHiddenInFullScreen = viewsToBeHiddenInFullScreen;
		this.isVideoFullscreen = false;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback)
	{
		this.toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback)
	{
		// Only one video can be full screen; a second request is refused.
		if (isVideoFullscreen)
		{
			callback.onCustomViewHidden();
			return;
		}

		isVideoFullscreen = true;
		videoView = view;
		videoViewCallback = callback;

		activityVideoView.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);

		// INVISIBLE rather than GONE, so the article keeps its layout and scroll position.
		activityNonVideoView.setVisibility(View.INVISIBLE);
		setHiddenViewsVisibility(View.GONE);

		if (toggledFullscreenCallback != null)
		{
			toggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView()
	{
		if (!isVideoFullscreen)
		{
			return;
		}

		// Cleared first: telling the WebView below may call onHideCustomView again.
		isVideoFullscreen = false;

		activityVideoView.setVisibility(View.GONE);
		activityVideoView.removeView(videoView);
		activityNonVideoView.setVisibility(View.VISIBLE);
		setHiddenViewsVisibility(View.VISIBLE);

		if (videoViewCallback != null)
		{
			videoViewCallback.onCustomViewHidden();
		}

		videoView = null;
		videoViewCallback = null;

		if (toggledFullscreenCallback != null)
		{
			toggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	/**
	 * The same loading view may be shared by several clients, so it is taken from its old parent before the
	 * WebView adds it again.
	 */
	@Override
	public View getVideoLoadingProgressView()
	{
		if (loadingView == null)
		{
			return super.getVideoLoadingProgressView();
		}

		ViewParent parent = loadingView.getParent();
		if (parent instanceof ViewGroup)
		{
			((ViewGroup) parent).removeView(loadingView);
		}
		loadingView.setVisibility(View.VISIBLE);
		return loadingView;
	}

	/**
	 * Leaves full screen if a video is shown there. Call it from the activity's {@code onBackPressed()}.
	 *
	 * @return true when full screen was left, false when no video was full screen
	 */
	public boolean onBackPressed()
	{
		if (isVideoFullscreen)
		{
			onHideCustomView();
			return true;
		}
		return false;
	}

	private void setHiddenViewsVisibility(int visibility)
	{
		if (viewsToBeHiddenInFullScreen == null)
		{
			return;
		}

		for (View view : viewsToBeHiddenInFullScreen)
		{
			if (view != null)
			{
				view.setVisibility(visibility);
			}
		}
	}
}
