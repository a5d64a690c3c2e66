package com.zalnenor.app.fragments.more;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.zalnenor.app.R;
import com.zalnenor.app.helpers.AnimationHelper;
import com.zalnenor.app.helpers.InternetHelper;

/**
 * Shows one page or PDF in a WebView inside a More screen; the fragment form of WebActivity,
 * without its toolbar buttons, header image and banner. The host sets the title.
 */
public class WebFragment extends Fragment {

    private static final String URL_ARG = "URL_ARG";

    private WebView webView;
    private View reloadLayout;
    private ImageButton reloadIb;
    private View progressBar;

    private String url;

    /**
     * The URL travels as an argument, so it survives the fragment being recreated.
     */
    public static WebFragment create(String url) {
        WebFragment fragment = new WebFragment();

        Bundle args = new Bundle();
        args.putString(URL_ARG, url);
        fragment.setArguments(args);

        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_web, container, false);

        url = getArguments() != null ? getArguments().getString(URL_ARG) : null;

        // Only WebActivity uses the header image and the banner.
        view.findViewById(R.id.web_image).setVisibility(View.GONE);
        view.findViewById(R.id.ad_container).setVisibility(View.GONE);

        progressBar = view.findViewById(R.id.progress_bar);

        webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            /**
             * Returning false keeps every link in this WebView.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        reloadLayout = view.findViewById(R.id.reload_layout);
        reloadIb = (ImageButton) view.findViewById(R.id.reload_ib);
        reloadIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same duration drives the spin and the delay, as in WebActivity.
                final int duration = 1000;
                reloadIb.startAnimation(AnimationHelper.getRotateAnimation(duration));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be gone by the time the delay ends.
                        if (webView != null) {
                            reloadIb.clearAnimation();
                            checkInternetConnection();
                        }
                    }
                }, duration);
            }
        });

        checkInternetConnection();

        return view;
    }

    /**
     * Shows the page when there is a connection, otherwise the reload panel in its place.
     */
    private void checkInternetConnection() {
        if (InternetHelper.checkInternetConnection(getActivity())) {
            webView.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
            startLoading();
        } else {
            webView.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void startLoading() {
        if (url == null) {
            return;
        }

        // A URL ending in ".pdf" is opened through the online document viewer, with the address
        // appended as a query parameter, as in WebActivity.
        if (url.endsWith(".pdf")) {
            webView.loadUrl("https://docs.google.com/viewer?url=" + url);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onStop() {
        // Stops any load in progress when the fragment leaves the screen.
        if (webView != null) {
            webView.stopLoading();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Detached first, because a WebView must not be destroyed while it is still in a layout.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }
}
