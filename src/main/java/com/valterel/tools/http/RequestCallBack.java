/*
 * Receives the outcome of a request, tagged by its action number.
 */
package com.valterel.tools.http;

public interface RequestCallBack {
    void onSuccess(int action, String response, String message) ;

    void onFail(int action, int errorNo, String message);
}
