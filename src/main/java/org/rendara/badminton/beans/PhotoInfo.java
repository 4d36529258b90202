/*
 * Serializable photo entry with a title and an image reference.
 */
package org.rendara.badminton.beans;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
	public String title;
	public String image;
}
