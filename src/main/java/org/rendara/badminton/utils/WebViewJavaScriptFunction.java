/*
 * Callback interface whose single method receives a string tag.
 */
package org.rendara.badminton.utils;

public interface WebViewJavaScriptFunction {
  void onJsFunctionCalled(String tag);
}
