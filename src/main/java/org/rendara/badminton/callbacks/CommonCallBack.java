/*
 * Redeclares the inherited success method with the same signature and adds no members.
 */
package org.rendara.badminton.callbacks;

public interface CommonCallBack extends BaseCallBack {

    void onSuccess(int callId, int status, Object obj, String message);
}
