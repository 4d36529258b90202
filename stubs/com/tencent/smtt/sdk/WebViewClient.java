// Stand-in for Tencent X5's com.tencent.smtt.sdk.WebViewClient; WebView calls it from the
// android.webkit.WebViewClient it sets on the system web view it wraps.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

public class WebViewClient {
    /** True when the app handles the navigation to url itself; false lets the view load it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /** By default a certificate error stops the load. */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
