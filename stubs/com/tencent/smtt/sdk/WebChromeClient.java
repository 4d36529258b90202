// Stand-in for Tencent X5's com.tencent.smtt.sdk.WebChromeClient; WebView calls it from the
// android.webkit.WebChromeClient it sets on the system web view it wraps.
package com.tencent.smtt.sdk;

public class WebChromeClient {
    /** The page's title is known (or has changed). */
    public void onReceivedTitle(WebView view, String title) {
    }
}
