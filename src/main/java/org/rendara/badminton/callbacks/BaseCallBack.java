/*
 * Callback contract: success passes call id, status, result and message; failure passes an error
 * id.
 */
package org.rendara.badminton.callbacks;

public interface BaseCallBack {
    void onSuccess(int callId, int status, Object obj, String message);

    void onFaild(int callId, int errorId, String message);
}
