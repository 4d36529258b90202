/*
 * One selectable option holding a display name, a string code and an integer id.
 */
package org.rendara.badminton.beans;

public class OptionItem {
	public String name;
	public String code;
	public int id;
}
