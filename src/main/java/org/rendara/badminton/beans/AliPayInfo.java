/*
 * Pairs an identifier with a pay_params string; no behavior.
 */
package org.rendara.badminton.beans;

public class AliPayInfo {

    public String identifier;
    public String pay_params;
}
