/*
 * Serializable holder for a signed-in user's profile and account identifiers.
 */
package com.valterel.tools.beans;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    public String unike;
    public String avator;
    public int sex = 0;
    public int type = 0;
    public String openId;
}
