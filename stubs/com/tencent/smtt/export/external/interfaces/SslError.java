// Stand-in for Tencent X5's com.tencent.smtt.export.external.interfaces.SslError: the certificate
// error of a page load, handed to WebViewClient.onReceivedSslError.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
