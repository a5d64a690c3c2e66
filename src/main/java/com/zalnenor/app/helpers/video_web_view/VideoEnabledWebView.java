package com.zalnenor.app.helpers.video_web_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebView that can show HTML5 video full screen. It must be given a {@code VideoEnabledWebChromeClient}
 * (see {@code VideoViewHelper}), which does the switching between the normal and the full screen layout.
 */
public class VideoEnabledWebView extends WebView
{
	/**
	 * The last {@code VideoEnabledWebChromeClient} given to {@code setWebChromeClient}, or null; {@code destroy()} uses it.
	 */
	private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

	public VideoEnabledWebView(Context context)
	{
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Embedded players need JavaScript, so it is switched on here; the callers never enable it themselves.
	 * A {@code VideoEnabledWebChromeClient} is remembered as this view's client.
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebChromeClient(WebChromeClient client)
	{
		getSettings().setJavaScriptEnabled(true);

		if (client instanceof VideoEnabledWebChromeClient)
		{
			this.videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
		}
		else
		{
			this.videoEnabledWebChromeClient = null;
		}

		super.setWebChromeClient(client);
	}

	/**
	 * A video still shown full screen is closed first, so the full screen layout is not left holding a dead view.
	 */
	@Override
	public void destroy()
	{
		if (videoEnabledWebChromeClient != null)
		{
			videoEnabledWebChromeClient.onBackPressed();
			videoEnabledWebChromeClient = null;
		}
		super.destroy();
	}
}
