/*
 * One line of an order: product, price, quantity, and the booked date with begin and end times.
 */
package org.rendara.badminton.beans;

public class OrderDetail {
	public String product_id;
	public String title;
	public String image;
	public String intro;
	public String price;
	public int quantity;
	public String book_date_at;
	public String book_begin_at;
	public String book_end_at;
}
