/*
 * Bundles a venue with its products, photos, ranks and services; the venue type and every list's
 * element type are Serializable too.
 */
package org.rendara.badminton.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class VenueDetail implements Serializable {
	public VenueInfo venue;
	public ArrayList<ProductInfo> products;
	public ArrayList<PhotoInfo> photos;
	public ArrayList<RankInfo> ranks;
	public ArrayList<ServiceInfo> services;
}
