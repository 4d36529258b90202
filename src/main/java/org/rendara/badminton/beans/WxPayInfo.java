/*
 * Carries payment parameters (app id, timestamp, nonce, prepay id, partner id, package and
 * signature) plus a paid flag that starts false.
 */
package org.rendara.badminton.beans;

public class WxPayInfo {
	public boolean paid=false;
	public String identifier;
	public String appId;
	public String timestamp;
	public String noncestr;
	public String prepayid;
	public String partnerid;
	public String sign;
	public String packageStr;

}
