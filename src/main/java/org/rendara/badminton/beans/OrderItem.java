/*
 * Holds one order with its buyer, venue, address, money and status fields plus a list of
 * OrderDetail lines, and turns them into display text. The status methods map the payment_status
 * and status codes to Chinese labels. The date and yard methods read either the order's own fields
 * or its detail lines, choosing by book_genre and by whether details is null.
 */
package org.rendara.badminton.beans;

import android.text.TextUtils;

import java.util.ArrayList;

public class OrderItem {
	public String identifier;
	public String book_start_date;
	public String book_end_date;
	public int book_genre;
	public String user_id;
	public String user_name;
	public String user_mobile;
	public String venue_id;
	public String venue_name;
	public String venue_logo;
	public String address_id;
	public String address_name;
	public String address_mobile;
	public String address_detail;
	public String campaign_id;
	public double total;
	public String discount;
	public double amount;
	public String payment_mode_id;
	public int payment_status;
	public int status;
	public String refund;
	public String refunded_at;
	public String refund_status;
	public String refund_request_at;
	public String note;
	public String genre;
	public String created_at;
	public String paid_at;
	public ArrayList<OrderDetail> details;
	public int count=0;
	
	/**
	 * Only payment_status 1 gives the paid label; 0 and any unknown code give the unpaid label.
	 */
	public String getStatusStr(){
		String statusStr="";
		if(payment_status==0){
			statusStr="未支付";
		} else if(payment_status==1) {
			statusStr="已支付";
		} else  {
			statusStr="未支付";
		}
		return statusStr;
	}
	
	/**
	 * status is consulted only once payment_status is 1; there, 0 and any code other than 1 or 2
	 * give the awaiting-shipment label.
	 */
	public String getStatusStrIndetail(){
		String statusStr="";
		if(payment_status==0){
			statusStr="未支付";
		} else if(payment_status==1) {
			if(status==0){
				statusStr="待发货";
			} else if(status==1){
				statusStr="已发货";
			} else if(status==2){
				statusStr="已收货";
			}else{
				statusStr="待发货";
			}
		} else 
		{
			statusStr="未支付";
		}
		return statusStr;
	}
	
	/**
	 * Prefers book_start_date; when it is empty, falls back to the first detail's book_date_at,
	 * and returns the empty string when details is also null or empty.
	 */
	public String getRankDate(){
		String date="";
		if(!TextUtils.isEmpty(this.book_start_date)){
			date+=book_start_date;
		} else if(details!=null&&details.size()>0){
			date=details.get(0).book_date_at;
		}
		return date;
	}
	
	/**
	 * Builds one line per detail when book_genre is 0 and details is non-null, otherwise a
	 * one-element array holding note; an empty details list gives an empty array. For example,
	 * title A from 10:00 to 11:00 at price 50 gives "A  10:0011:00 ¥50", with begin and end times
	 * joined directly.
	 */
	public String[] getYardList(){
		String[] list=null;
		if(book_genre==0){
			if(details!=null){
				int total=details.size();
				list=new String[total];
				for(int i=0;i<total;i++){
					String txt=details.get(i).title+"  "+details.get(i).book_begin_at+details.get(i).book_end_at+" ¥"+details.get(i).price;
					list[i]=txt;
				}
			} else {
				list=new String[]{note};
			}
			
		} else {
			list=new String[]{note};
		}
		return list;
	}
	
	/**
	 * Makes the same choice as getYardList but returns one string, each line ending in CRLF with a
	 * hyphen between the times, e.g. "A  10:00-11:00 ¥50"; empty details give "".
	 */
	public String getYards(){
		if(book_genre==0){
			if(details!=null){
				int total=details.size();
				StringBuffer sb=new StringBuffer();
				for(int i=0;i<total;i++){
					String txt=details.get(i).title+"  "+details.get(i).book_begin_at+"-"+details.get(i).book_end_at+" ¥"+details.get(i).price;
					sb.append(txt);
					sb.append("\r\n");
				}
				return sb.toString();
			} else {
				return note;
			}
			
		} else {
			return note;
		}
		
	}
	
	
	
	
	
}
