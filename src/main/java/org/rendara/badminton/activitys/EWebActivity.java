/*
 * Shows a web page in an embedded web view, opened through the static start helpers that pass a
 * URL, an optional title and an optional flag that hides the title bar. initView rejects a URL
 * that is empty or does not start with "http", rewrites it through HttpManager, wires the title
 * bar and loads the page, adding an APP-TOKEN header when the app holds a token. Link navigations
 * are loaded by the view itself, and the header map is reused only for targets that isSameOrigin
 * accepts. Page scripts reach the app through the AppJs bridge to hand over an order number or
 * close the screen.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valterel.tools.utils.LogUtil;
import com.valterel.tools.utils.ToastUtil;

import java.util.HashMap;

import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.http.HttpManager;
import org.rendara.badminton.utils.X5WebView;
import org.rendara.badminton.views.TopView;

public class EWebActivity extends BaseActivity {
    private X5WebView webView;
    /**
     * These intent extra keys are shared by the start helpers and initView. KEY_NOTITLE carries an
     * int, where 0 hides the title bar.
     */
    public static String KET_URL = "key_url";
    public static String KET_TITLE = "key_title";
    public static String KEY_NOTITLE = "mode_title";
    TopView topView;

    private String url = "";
    private String title = "";
    /**
     * Holds the request headers for the first load and for same-origin navigations. It stays empty
     * when there is no token, so later loads then go without headers.
     */
    HashMap<String, String> header = new HashMap<>();

    /**
     * Defaults to 1, which shows the title bar, when the extra is absent.
     */
    private int showTitle = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
    }

    private void initView() {
        if (getIntent() == null) {
            finish();
        } else {
            url = getIntent().getStringExtra(KET_URL);
            title = getIntent().getStringExtra(KET_TITLE);

            showTitle = getIntent().getIntExtra(KEY_NOTITLE, 1);

            LogUtil.show("正网页打开...");
            LogUtil.show(url);
            // The prefix test runs on the URL exactly as passed in, before rewriting, and "http"
            // also matches "https" addresses.
            if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                ToastUtil.show(this, "地址异常!");
                finish();
                return;
            }
            // From here on, loads and the isSameOrigin base both use the rewritten URL, because
            // the field itself is replaced.
            url = HttpManager.rewrite(url);

            topView = (TopView) findViewById(R.id.topView);
            topView.setOnLeftListener(new TopView.OnLeftClickListener() {
                @Override
                public void onLeftClick(View v) {
                    finish();
                }
            });
            if (!TextUtils.isEmpty(title)) {
                topView.setTitleText(title);
            }

            if (showTitle == 0) {
                topView.setVisibility(View.GONE);
            }

            webView = (X5WebView) findViewById(R.id.x5web);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView webView, String s) {
                    // A page title fills the bar only when no title was passed in. Once a
                    // non-empty page title is stored in title, later page titles no longer change
                    // the bar.
                    if (TextUtils.isEmpty(title)) {
                        if (TextUtils.isEmpty(s)) {
                            topView.setTitleText(s);
                        } else {
                            title = s;
                            topView.setTitleText(s);
                        }
                    }
                    super.onReceivedTitle(webView, s);
                }
            });
            //重写WebViewClient，在网页跳转时调用，拦截跳转并作相应处理
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The url parameter shadows the field, so isSameOrigin compares this target
                    // with the page URL. Returning true tells the web view not to load the target
                    // itself, since it was just loaded here.
                    if (header != null && header.size() > 0 && isSameOrigin(url))
                        webView.loadUrl(url, header);
                    else
                        webView.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    // Cancelling makes the web view stop loading a page whose certificate fails
                    // validation, instead of proceeding.
                    sslErrorHandler.cancel();
                }
            });
            // 使用 javascript
            webView.getSettings().setJavaScriptEnabled(true);
            // createInstance must run before getInstance, so the order of these two calls matters.
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // Page scripts see this object as appJs, and only its @JavascriptInterface methods can
            // be called from them.
            webView.addJavascriptInterface(new AppJs(), "appJs");

            String token = ShareApp.getInstance().getToken();
            if (!TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(token)) {
                    webView.loadUrl(url);
                } else {
                    // Filling the map here also turns on header forwarding in
                    // shouldOverrideUrlLoading, since that path checks the map's size.
                    header.put("APP-TOKEN", token);
                    webView.loadUrl(url, header);
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Accepts a target only when its host equals the page URL's host, ignoring case, and its
     * scheme is https or equals the page's scheme. For example, a page on host a with scheme http
     * accepts a target on host a with scheme https, but rejects any target on host b.
     */
    private boolean isSameOrigin(String target) {
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri next = Uri.parse(target);
        String baseHost = base.getHost();
        String nextScheme = next.getScheme();
        if (baseHost == null || !baseHost.equalsIgnoreCase(next.getHost()) || nextScheme == null) {
            return false;
        }
        return nextScheme.equalsIgnoreCase("https") || nextScheme.equalsIgnoreCase(base.getScheme());
    }

    /**
     * The two order methods ignore an empty order number. Otherwise they open the matching screen
     * with that number and close this page.
     */
    public class AppJs {
        @JavascriptInterface
        public void submitVenueOrder(String ordNo) {
            if (!TextUtils.isEmpty(ordNo)) {
                LogUtil.show(ordNo);
                OrderVenueActivity.startOrderVenueActivity(EWebActivity.this, ordNo);
                finish();
            }
        }

        @JavascriptInterface
        public void submitMallOrder(String ordNo) {
            if (!TextUtils.isEmpty(ordNo)) {
                LogUtil.show(ordNo);
                ToPayActivity.startToPayActivity(EWebActivity.this, ordNo);
                finish();
            }
        }

        @JavascriptInterface
        public void exit(){
            finish();
        }

    }


    /**
     * The overloads differ only in which extras they set. A missing title falls back to the page's
     * own title, and a missing KEY_NOTITLE keeps the bar visible.
     */
    public static void startWebActivity(Context c, String title, String url) {
        Intent it = new Intent(c, EWebActivity.class);
        it.putExtra(KET_URL, url);
        it.putExtra(KET_TITLE, title);
        c.startActivity(it);
    }

    public static void startWebActivity(Context c, String url) {
        Intent it = new Intent(c, EWebActivity.class);
        it.putExtra(KET_URL, url);
        c.startActivity(it);
    }

    public static void startWebActivityNoTitle(Context c, String url) {
        Intent it = new Intent(c, EWebActivity.class);
        it.putExtra(KEY_NOTITLE, 0);
        it.putExtra(KET_URL, url);
        c.startActivity(it);
    }
}
