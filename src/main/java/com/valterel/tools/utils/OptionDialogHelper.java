/*
 * Static helpers that build and show Android dialogs: alert dialogs with two buttons, dialogs
 * around a caller's view, item and multi-choice menus, a progress spinner, a bottom sheet, and a
 * province/city/district picker built from three wheels. The picker keeps its state in static
 * fields (the open dialog, three wheel indices and one result object), so every open picker shares
 * them. When a wheel changes, setWheelCityData runs before setWheelDistData, because the district
 * lookup reads the province index that the city step stores. The picker's OK handler walks allCity
 * by the stored indices to fill the result.
 */
package com.valterel.tools.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valterel.tools.beans.CityBean;
import com.valterel.tools.views.wheel.OnWheelChangedListener;
import com.valterel.tools.views.wheel.WheelView;
import com.valterel.tools.views.wheel.adapters.ListWheelAdapter;
import com.valterel.weedlib.R;

import java.util.ArrayList;

public class OptionDialogHelper {
	
	/**
	 * Builder buttons close the dialog after calling their listener; cancelability is left at the
	 * builder default, so Back or an outside tap also closes it.
	 */
	public static void showDialog(Context c,String title,String msg,String okStr,String cancelStr,DialogInterface.OnClickListener okl,
			DialogInterface.OnClickListener cancell	) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setNegativeButton(cancelStr, cancell);
		builder.setPositiveButton(okStr, okl);
		builder.show();
	}
	
	/**
	 * Same as the previous overload, except that cancel decides whether Back or an outside tap can
	 * close the dialog without a button press.
	 */
	public static void showDialog(Context c,String title,String msg,String okStr,String cancelStr,DialogInterface.OnClickListener okl,
			DialogInterface.OnClickListener cancell,boolean cancel	) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(cancel);
		builder.setNegativeButton(cancelStr, cancell);
		builder.setPositiveButton(okStr, okl);
		builder.show();
	}
	
	/**
	 * 必须选择的dialog
	 */
	public static void showDialog2(Context c,String title,String msg,String okStr,String cancelStr,DialogInterface.OnClickListener okl,
			DialogInterface.OnClickListener cancell	) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setNegativeButton(cancelStr, cancell);
		builder.setPositiveButton(okStr, okl);
		// With this set, only one of the two buttons can close the dialog.
		builder.setCancelable(false);
		builder.show();
	}
	
	public static Dialog showCustomDialog(Context c,View vs) {
		// Defaults to cancelable, so Back or an outside tap closes the custom view.
		return showCustomDialog(c,vs,true);
	}
	
	public static Dialog showCustomDialog(Context c,View vs,boolean cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setView(vs);
		builder.setCancelable(cancel);
		// Creating the dialog before showing it lets the caller keep the instance and dismiss it
		// later.
		Dialog d = builder.create();
		d.show();
		return d;
	}
	
	public static Dialog showCustomDialog(Context c,View vs,String positive,String negative,
			final DialogInterface.OnClickListener okL,DialogInterface.OnClickListener cancelL) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setView(vs);
		builder.setNegativeButton(negative, cancelL);
		// A null listener still makes the builder create the positive button, and the real handler
		// is attached after show().
		builder.setPositiveButton(positive, null);
		final Dialog d = builder.create();
		d.show();
		// Button views exist only once the dialog is shown, so this lookup must follow show().
		// Replacing the click listener skips the automatic dismiss, so the dialog stays open until
		// okL or the caller closes it. okL receives 0 as its which argument.
		d.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(okL!=null){
					okL.onClick(d, 0);
				}
				
			}
			
		});
		return d;
	}
	
	/**
	 * @param isCancel 是否可取消
	 */
	public static Dialog showCustomDialog(Context c,View vs,String positive,String negative,
			final DialogInterface.OnClickListener okL,DialogInterface.OnClickListener cancelL,boolean isCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setView(vs);
		builder.setNegativeButton(negative, cancelL);
		builder.setPositiveButton(positive, null);
		// Unlike the overload above, this one also controls whether Back or an outside tap can
		// close the dialog; the positive button still never closes it by itself.
		builder.setCancelable(isCancel);
		final Dialog d = builder.create();
		d.show();
		d.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(okL!=null){
					okL.onClick(d, 0);
				}
				
			}
			
		});
		return d;
	}
	
	public static Dialog showMenuDialog(Context c,String[] content,
			DialogInterface.OnClickListener okL) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		// Tapping an item passes its index in content to okL, and the dialog closes.
		builder.setItems(content, okL);
		Dialog d = builder.create();
		d.show();
		return d;
	}
	
	public static Dialog showMultSelectMenuDialog(Context c,String[] content,boolean[] checkedItems,
			DialogInterface.OnMultiChoiceClickListener selectListener 
			, DialogInterface.OnClickListener okl,
			DialogInterface.OnClickListener cancell
			) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		// checkedItems gives the starting check state of each entry in content, so it should be
		// null or have the same length as content.
		builder.setMultiChoiceItems(content, checkedItems, selectListener);
		builder.setPositiveButton("确认", okl);
		builder.setNegativeButton("取消", cancell);
		Dialog d = builder.create();
		d.show();
		return d;
	}
	
	public static Dialog showSimpleDialg(Context c,String[] content,View outerView) {
		
		return null;
	}
	
	public static Dialog showProgressDialog(Context c,String msg) {
		// Uses the default spinner style with no buttons or progress value; the caller must
		// dismiss the returned dialog.
		ProgressDialog dialog = new ProgressDialog(c);
		dialog.setMessage(msg);
		dialog.show();
		return dialog;
	}
	
	public interface BottomMenuItemListener{
		/**
		 * p is the clicked item's position.
		 */
		void onItemClicked(View v,int p);
	}
	
	//显示底部菜单
	public static Dialog showBottomView(Context c,View vs) {
		// The caller's view becomes the whole content of a BottomDialog.
		BottomDialog dialog = new BottomDialog(c);
		dialog.setContentView(vs);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Holds the picker dialog last opened; the OK and cancel handlers dismiss whatever it points
	 * to.
	 */
	static Dialog dialog = null;
	/**
	 * Index into the selected province's cities list, copied from the city wheel.
	 */
	private static int currentCityPos = 0;
	/**
	 * Index into allCity; it starts at -1 and holds the province wheel's position once
	 * setWheelCityData runs.
	 */
	private static int currentProPos = -1;
	/**
	 * Index into the selected city's areas list; -1 means no district list is loaded or a province
	 * or city change just reset it.
	 */
	private static int currentDisPos = -1;
	public static interface CitySelectListener{
		void onItemSelected(View sender,CityBean city);
	}
	
	/**
	 * One result object that is reused: each confirm overwrites its fields and hands the same
	 * instance to the listener.
	 */
	static CityBean selectCity = null;
	/**
	 * Returns null without showing anything when allCity is null. Otherwise the city and district
	 * wheels are filled for the province wheel's current position before the bottom dialog opens.
	 */
	public static Dialog showSelectCityDialog(final Context c,final ArrayList<CityBean> allCity,final CitySelectListener l){
		if(allCity!=null){
			View vs = LayoutInflater.from(c).inflate(R.layout.common_layout_city, null);
			final WheelView mViewProvince = (WheelView) vs.findViewById(R.id.id_province);
			final WheelView mViewCity = (WheelView) vs.findViewById(R.id.id_city);
			final WheelView mViewDistrict = (WheelView) vs.findViewById(R.id.id_district);
			TextView okTv = (TextView) vs.findViewById(R.id.tv_ok);
			TextView cancelTv = (TextView) vs.findViewById(R.id.tv_cancel);
			okTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Example: with indices 2, 1 and 0 the result is allCity.get(2), then its
					// cities.get(1), then that city's areas.get(0). The listener is called and the
					// dialog closed only when every level exists; otherwise the dialog stays open.
					if(l!=null){
						if(selectCity==null){
							selectCity = new CityBean();
						}
						
						LogUtil.show("选择:"+currentProPos+","+currentCityPos+",");
						if(currentDisPos!=-1){
							CityBean mpros = allCity.get(currentProPos);
							if(mpros!=null){
								selectCity.proName = mpros.name;
								selectCity.proCode = mpros.code;
								ArrayList<CityBean> proCitys = mpros.cities;
								if(proCitys!=null&&proCitys.size()>currentCityPos){
									CityBean mcity = proCitys.get(currentCityPos);
									if(mcity!=null){
										selectCity.cityName = mcity.name;
										selectCity.cityCode = mcity.code;
										ArrayList<CityBean> cityDists = mcity.areas;
										if(cityDists!=null&&cityDists.size()>currentDisPos){
											CityBean mdist = cityDists.get(currentDisPos);
											if(mdist!=null){
												selectCity.disName = mdist.name;
												selectCity.disCode = mdist.code;
												l.onItemSelected(v,selectCity);
												if(dialog!=null){
													dialog.dismiss();
												}
											}
										}
									}
								}
							}
						}
					}
				}
			});
			cancelTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dialog!=null){
						dialog.dismiss();
					}
				}
			});
			
			OnWheelChangedListener proListener = new OnWheelChangedListener() {
				
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// Cleared first; setWheelDistData sets it back to 0 only if the new city has a
					// district list.
					currentDisPos =-1;
					// This order matters because the city step records currentProPos, which the
					// district step then reads.
					setWheelCityData(c,mViewProvince,mViewCity,allCity);
					setWheelDistData(c,mViewCity,mViewDistrict,allCity);
					
				}
			};
			OnWheelChangedListener cityListener = new OnWheelChangedListener() {
				
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					currentDisPos =-1;
					setWheelDistData(c,mViewCity,mViewDistrict,allCity);
				}
			};
			OnWheelChangedListener distListener = new OnWheelChangedListener() {
				
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					int dCurrent = mViewDistrict.getCurrentItem();
					// The wheel is read directly instead of using newValue; both are logged for
					// comparison.
					currentDisPos = dCurrent;
					LogUtil.show("selected:"+dCurrent);
					LogUtil.show("selected value:"+newValue);
				}
			};
			
			mViewProvince.addChangingListener(proListener);
	        // 添加change事件
			mViewCity.addChangingListener(cityListener);
	        // 添加change事件
			mViewDistrict.addChangingListener(distListener);
			
			mViewProvince.setViewAdapter(new ListWheelAdapter<CityBean>(c, allCity));
			mViewProvince.setVisibleItems(7);
			mViewCity.setVisibleItems(7);
			mViewDistrict.setVisibleItems(7);
			setWheelCityData(c,mViewProvince,mViewCity,allCity);
			setWheelDistData(c,mViewCity,mViewDistrict,allCity);
			
			// Stored in the static field so the OK and cancel handlers can dismiss it.
			dialog = showBottomView(c, vs);
			return dialog;
		}
		return null;
		
	}
	
	/**
	 * Records the province wheel position, then gives the city wheel that province's cities and
	 * moves it to the first entry. If the position is out of range or the entry is null, the city
	 * wheel keeps its old adapter.
	 */
	private static void setWheelCityData(Context c,WheelView mViewProvince,WheelView mViewCity,ArrayList<CityBean> city) {
		
        int pCurrent = mViewProvince.getCurrentItem();
        currentProPos = pCurrent;
        LogUtil.show("pro:"+currentProPos);
        
        if(city!=null){
			if(city!=null&&city.size()>pCurrent&&city.get(pCurrent)!=null){
				ArrayList<CityBean> cities = city.get(pCurrent).cities;
				if(cities==null){
					// A province without cities gets an empty wheel, not a null adapter list.
					cities = new ArrayList<CityBean>();
				}
				mViewCity.setViewAdapter(new ListWheelAdapter<CityBean>(c,cities));
				if(cities!=null){
					mViewCity.setCurrentItem(0);
				}
				if(city!=null&&city.size()>currentProPos){
					LogUtil.show("省:"+city.get(currentProPos).name);
				}
			}
		}
    }
	/**
	 * Records the city wheel position. The district wheel then gets that city's areas, or null
	 * when the city index is out of range or the city entry is null.
	 */
	private static void setWheelDistData(Context c,WheelView mViewCity,WheelView mViewDistrict,ArrayList<CityBean> city) {
        currentCityPos = mViewCity.getCurrentItem();
		if(city!=null&& city.size()>currentProPos){
			ArrayList<CityBean> cityPs = city.get(currentProPos).cities;
			ArrayList<CityBean> distes = null;
			if(cityPs!=null&&cityPs.size()>currentCityPos){  
				
				if(cityPs.get(currentCityPos)!=null)
					distes = cityPs.get(currentCityPos).areas;
				LogUtil.show("市区："+currentCityPos+cityPs.get(currentCityPos).name);
				
			}
				mViewDistrict.setViewAdapter(new ListWheelAdapter<CityBean>(c,distes));
			
			if(distes!=null){
				mViewDistrict.setCurrentItem(0);
				// Choosing the first district right away lets OK work without the user moving the
				// district wheel.
				currentDisPos = 0;
			}
		}
    }
}
