/*
 * Serializable venue record with contact, location, price and rank data, plus can_update_info and
 * claim flags that start false.
 */
package org.rendara.badminton.beans;

import java.io.Serializable;

public class VenueInfo implements Serializable {
	public String identifier;
	public String name;
	public String address;
	public String logo;
	public String district;
	public String price;
	public int rank;
	public String lng;
	public String lat;
	public String distance;
	public String phone;
	public boolean can_update_info=false;
	public boolean claim=false;
}
