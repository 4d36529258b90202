/*
 * Describes a venue entry with location, rating, price, district and service names.
 */
package org.rendara.badminton.beans;

import java.util.ArrayList;

public class RoomItem {
	public String identifier;
	public String name;
	public String address;
	public String lat;
	public String lng;
	public double rank;
	public String logo;
	public String phone;
	public String distance;
	public String price;
	public double star=0;
	public String district;
	public ArrayList<String> services;
	public int fromType = 0;
	
	/**
	 * Copies the service names into a new list, but returns null rather than an empty list when
	 * services is null or empty, so callers must check for null.
	 */
	public ArrayList<String> getServiceStr(){
		ArrayList<String> list=null;
		if(services!=null&&services.size()>0){
			int total=services.size();
			list=new ArrayList<String>();
			
			for(int i=0;i<total;i++){
				String serviceName=services.get(i);
				list.add(serviceName);
			}
			
		}
		
		return list;
	}
}
