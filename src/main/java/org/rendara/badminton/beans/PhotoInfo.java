package org.rendara.badminton.beans;

/**
 * A titled image entry; both fields are null until filled.
 */
public class PhotoInfo {
	public String title;
	public String image;
}
