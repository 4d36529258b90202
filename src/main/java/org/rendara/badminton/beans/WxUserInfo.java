/*
 * Carries an openid, token and registered flag; per its comment, identifier holds the user id only
 * once the user is registered.
 */
package org.rendara.badminton.beans;

import java.io.Serializable;

public class WxUserInfo implements Serializable {
	public String token;
	public String openid;
	public boolean registered=false;//是否已注册：false:未注册  true:已注册
	public String identifier;//用户id，当用户已注册时
	public String username;
	public String mobile;
	public String avatar;
	public String code;
}
