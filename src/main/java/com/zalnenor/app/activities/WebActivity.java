/*
 * Shows one web page named in the launching intent inside a WebView, with an optional title and,
 * for type 0, a navigation image decoded from a file path. onCreate reads the extras, configures
 * the WebView and the reload button, then calls checkInternetConnection. That method either
 * reveals the content and calls startLoading, or shows a reload panel whose button retries the
 * check. startLoading loads the address and wires the back, forward and reload toolbar buttons,
 * and updateButtons refreshes their icons whenever the client reports a page starting or
 * finishing. CustomWebViewClient keeps every link inside this WebView and, while isBackPressed is
 * set, counts page starts to decide between stepping back and closing the activity.
 */
package com.zalnenor.app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalnenor.app.R;
import com.zalnenor.app.helpers.AdHelper;
import com.zalnenor.app.helpers.AnimationHelper;
import com.zalnenor.app.helpers.InternetHelper;

public class WebActivity extends BaseActivity {

    private WebView webView;

    private String url;
    /**
     * Read by the client's onPageStarted to count redirects, and cleared by
     * shouldOverrideUrlLoading after it has stepped back or closed the activity.
     */
    private boolean isBackPressed;
    /**
     * True only when type is 0 and the image file decoded, so checkInternetConnection toggles the
     * image only when there is one to show.
     */
    private boolean haveNavigationImage;

    private ViewGroup adLayout;

    private LinearLayout reloadLayout;
    private ImageButton reloadIb;
    private View progressBar;

    //Navigation Image
    private ImageView navigationImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Get tid from intent and pass to BaseActivity.
        this.tileTid = getIntent().getIntExtra("TID_ARG", 1);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        adLayout= (ViewGroup) findViewById(R.id.ad_container);

        Intent intent = getIntent();

        url = intent.getStringExtra("URL_ARG");
        // A missing extra gives 0, which selects the navigation-image path below.
        int type = intent.getIntExtra("TYPE_ARG", 0);

        // Callers name the page (a building or department) in TitleName; null or "" shows none.
        String titleName = intent.getStringExtra("TitleName");
        if (titleName != null && !titleName.isEmpty()) {
            showTitle();
            setTitle(titleName);
        }

        haveNavigationImage = false;
        if (type == 0) {
            String imagePath = intent.getStringExtra("navImage");
            navigationImage = (ImageView) findViewById(R.id.web_image);
            // decodeFile yields null when the file can't be decoded, leaving the image hidden and
            // haveNavigationImage false.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                navigationImage.setVisibility(View.VISIBLE);
                navigationImage.setImageBitmap(bitmap);
                haveNavigationImage = true;
            }
        }

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Fixed user agent, so every site receives the same mobile browser identity whatever the
        // device.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        // The custom client routes link requests, page progress and errors through the handlers
        // below, while the plain WebChromeClient gives default handling of browser-chrome
        // callbacks.
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        reloadLayout = (LinearLayout) findViewById(R.id.reload_layout);
        reloadIb = (ImageButton) findViewById(R.id.reload_ib);
        reloadIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same 1000 ms is both the spin length and the delay, so the connection is
                // checked again just as the animation ends.
                final int duration = 1000;
                reloadIb.startAnimation(AnimationHelper.getRotateAnimation(duration));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadIb.clearAnimation();
                        checkInternetConnection();
                    }
                }, duration);
            }
        });
        progressBar = findViewById(R.id.progress_bar);

        checkInternetConnection();
    }

    /**
     * Called from onCreate and from the reload button, so each successful retry runs startLoading
     * again.
     */
    private void checkInternetConnection() {
        if (InternetHelper.checkInternetConnection(this)) {
            if (haveNavigationImage) {
                navigationImage.setVisibility(View.VISIBLE);
            }
            webView.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
            startLoading();
        } else {
            if (haveNavigationImage) {
                navigationImage.setVisibility(View.GONE);
            }
            webView.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
        }
    }

    private void startLoading() {
        AdHelper.getInstance().createAndAddSmallBanner(adLayout, this);
        // A URL ending in ".pdf" is opened through the online document viewer, with the address
        // encoded as a query parameter.
        if(url.endsWith(".pdf")) {
            // Uri.encode escapes ':' and '/' as %3A and %2F, so the whole PDF address stays a
            // single value of the url parameter.
            Uri uri = Uri.parse("https://docs.google.com/viewer?url="+Uri.encode(url));
            webView.loadUrl(""+uri);
        } else {
            // Clearing history and cache first makes this page the start of the back stack, so the
            // back arrow starts out inactive.
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl(url);
        }

        // The toolbar buttons come from BaseActivity; they are shown and given listeners here
        // rather than in onCreate, so they appear only once a load has begun.
        showBackBt();
        showForwardBt();
        showReloadBt();
        initializeClickListeners();
        updateButtons();
    }

    private void initializeClickListeners() {
        getBackBt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and forward act only when the WebView history allows them; otherwise the
                // tap does nothing.
                if(webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        getForwardBt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        getReloadBt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    /**
     * Picks an active selector or a plain icon for each arrow from the current history; runs after
     * startLoading and on every page start and finish, so the icons follow navigation.
     */
    private void updateButtons() {
        if(webView.canGoBack()) {
            getBackBt().setBackgroundResource(R.drawable.ic_action_back_active_selector);
        } else {
            getBackBt().setBackgroundResource(R.drawable.ic_action_back);
        }

        if(webView.canGoForward()) {
            getForwardBt().setBackgroundResource(R.drawable.ic_action_forward_active_selector);
        } else {
            getForwardBt().setBackgroundResource(R.drawable.ic_action_forward);
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        /**
         * redirectCount counts page starts while isBackPressed is set; isLoad false makes the next
         * link request go back instead of loading.
         */
        private int redirectCount = 0;
        private boolean isLoad = true;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                // With isBackPressed set, the first start makes the count 1 and shows the spinner,
                // and the second makes it 2 and clears isLoad without showing the spinner.
                if(isBackPressed) {
                    redirectCount++;
                    if(redirectCount == 2) {
                        isLoad = false;
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
            updateButtons();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(isLoad) {
                view.loadUrl(url);
            } else {
                if(view.canGoBack()) {
                    view.goBack();
                    isLoad = true;
                    redirectCount = 0;
                } else {
                    // Detaching first means page events fired while the activity closes no longer
                    // reach this client.
                    webView.setWebViewClient(null);
                    finish();
                }
                isBackPressed = false;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // Resets the count once the second start's page finishes, so the next sequence counts
            // from zero again.
            if (redirectCount == 2) {
                redirectCount = 0;
            }
            updateButtons();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(WebActivity.this, "Sorry! " + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.i("WebView Error", error.toString());
            // Pages with certificate errors are not loaded; the error is only logged.
            handler.cancel();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public void onStop() {
        // Stops any load in progress while the activity is hidden.
        webView.stopLoading();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Child views are removed before destroy, and both happen before super.onDestroy.
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

}
