// Stand-in for Tencent X5's com.tencent.smtt.export.external.interfaces.SslErrorHandler: decides a
// page load that met a certificate error.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    /** Stops the load. */
    void cancel();
}
