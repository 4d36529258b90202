/*
 * Serializable product with title, image, content text, recommendation, price string and integer
 * status.
 */
package org.rendara.badminton.beans;

import java.io.Serializable;

public class ProductInfo implements Serializable {
	public String identifier;
	public String title;
	public String image;
	public String content;
	public String recommend;
	public String price;
	public int status;
}
