/*
 * Shows a web page inside the app. The layout and view hooks fill the fields first, then setEvents
 * wires the WebView clients, and initDatas reads the intent extras and loads the page. The
 * loadWebTitle flag set in initDatas is read later by the chrome client when the page reports its
 * title. The progress bar follows loading until it reaches 100. The back key first steps back
 * through page history, and the WebView is destroyed together with the activity.
 */
package com.android.ignite.ui.activity.profile;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.BaseActivity;

import java.util.HashMap;

/**
 * 网页显示界面
 * <p>
 * Extras: "URL" the page to load (none: the user agreement page of the app's web host),
 * "TITLE" the title shown in the title bar, "LOAD_WEB_TITLE" true to replace the title with the
 * page's own title once it loads, "Authorization" true to send the signed-in user's token with
 * the request (for pages that need login).
 */
public class WebViewActivity extends BaseActivity {

    /**
     * 用户协议页面，在应用的网页服务器上
     */
    public static final String AGREEMENT_PATH = "wap/views/agreement/index.html";

    WebView webView;
    TextView titleView;
    ProgressBar progressBar;
    /**
     * Set from the LOAD_WEB_TITLE extra in initDatas and read in onReceivedTitle; while false, the
     * title from the TITLE extra (or the agreement string) stays in place.
     */
    boolean loadWebTitle;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void findViews() {
        webView = findView(R.id.webView);
        titleView = findView(R.id.setting_title);
        progressBar = findView(R.id.progressBar);
    }

    @Override
    protected void setEvents() {
        findView(R.id.cancel).setOnClickListener(this);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on so that script-driven pages and pages using
        // local storage work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links stay inside this screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that the navigation was handled, and the
                // loadUrl call just before it loads the new page in this same view.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again as soon as a new load
                // reports less.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // An empty title from the page is ignored, so the title bar never goes blank.
                if (loadWebTitle && !TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        String title = getIntent().getStringExtra("TITLE");
        String url = getIntent().getStringExtra("URL");
        loadWebTitle = getIntent().getBooleanExtra("LOAD_WEB_TITLE", false);
        boolean authorization = getIntent().getBooleanExtra("Authorization", false);
        if (TextUtils.isEmpty(url)) {
            // 没有传网址时显示用户协议
            url = ApiUrls.getApiHost() + AGREEMENT_PATH;
            // A title passed by the caller is kept even for the agreement page; the string
            // resource is used only when none was given.
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.agreement);
            }
        }
        if (title != null) {
            titleView.setText(title.trim());
        }
        // The header is sent only when the Authorization extra is true and a session token exists.
        // A signed-out user therefore gets a plain request instead of an error.
        Token token = UserSession.getToken();
        if (authorization && token != null) {
            HashMap<String, String> headers = new HashMap<String, String>();
            // The header value has the form "token=" followed by the access token.
            headers.put("Authorization", "token=" + token.getAccess_token());
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 网页能后退时先后退
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // With no page history left, the activity closes in the usual way.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the activity's own onDestroy runs.
        webView.destroy();
        super.onDestroy();
    }
}
