/*
 * Wraps an AMap location client as a single process-wide instance for one-shot position fixes,
 * plus a separate coordinate-to-address lookup. Callers run getInstance, then initMap to build the
 * client and options, then register callbacks and call startLocation. A successful fix goes to the
 * LocationCallBack and then to the raw AMapLocationListener, after which the client is stopped and
 * torn down. Each further fix therefore needs initMap again before startLocation. reverseMap
 * creates its own GeocodeSearch and needs no client.
 */
package com.valterel.tools.location;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.valterel.tools.utils.LogUtil;

/**
 * Desc: 定位帮助类
 */

public class LocationHelper {
    private Context context;
	public AMapLocationClientOption mLocationOption = null;
	AMapLocationClient client;
	private AMapLocationListener locationListener;
	private LocationCallBack callBack;//回调函数
	/**
	 * Created lazily by getInstance; the first Context passed is kept and later ones are ignored.
	 */
	private static LocationHelper mHelper = null;

	public static LocationHelper getInstance(Context context) {
		if (mHelper == null) {
			mHelper = new LocationHelper(context);
		}
		return mHelper;
	}

	private LocationHelper(Context context) {
		mHelper = this;
		this.context = context;
	}

	//初始化地图类
	public void initMap() {
		if (context == null) {
			return;
		}
		client = new AMapLocationClient(context);
		client.setLocationListener(mLocationListener);
		mLocationOption = new AMapLocationClientOption();

		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Single-fix mode using the latest result, with a 30000 ms HTTP timeout; setNeedAddress
		// makes the city, ad code and address fields available in the result.
		mLocationOption.setOnceLocation(true);
		mLocationOption.setOnceLocationLatest(true);
		mLocationOption.setHttpTimeOut(30000);
		mLocationOption.setNeedAddress(true);
	}

	public void startLocation() {
		// This is a no-op until initMap has succeeded, and again after onDestroy has cleared the
		// client.
		if (client == null||mLocationOption==null) {
			return ;
		}
		client.setLocationOption(mLocationOption);
		client.startLocation();
	}
	
	public void stopLocation(){
		if (client != null) {
			client.stopLocation();
		}
	}

	public void onDestroy() {
		if (client == null) {
			return;
		}
		// Destroys the client, unregisters both listeners and drops the reference, whereas
		// destroy() below only destroys the client and keeps the reference.
		client.onDestroy();
        if(locationListener!=null){
            client.unRegisterLocationListener(locationListener);
        }
		client.unRegisterLocationListener(mLocationListener);
		client = null;
	}

	/**
	 * 设置定位回调
	 */
	public void setLocationListener(AMapLocationListener locationListener) {
		this.locationListener = locationListener;
	}

	/**
	 * 设置定位回调
	 */
	public void setLocationCallBack(LocationCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 定位变化后回调
	 *
	 */
	public interface LocationCallBack {
		void onChanged(String locationDetail, String cityName, String cityAdCode, LatLng latLng);
	}

	
	public AMapLocationListener mLocationListener = new AMapLocationListener() {
		
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
            LogUtil.show("");
			if (aMapLocation != null) {
				// Error code 0 means success; any other code is only logged and the client stays
				// alive, so no callback fires for that attempt.
				if (aMapLocation.getErrorCode() == 0) {
					String cityName = aMapLocation.getCity();
					String cityAdCode = aMapLocation.getAdCode();
					LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
					String locationDetail=aMapLocation.getAddress();

					if (callBack != null) {
						callBack.onChanged(locationDetail,cityName,cityAdCode,latLng);
					}
					if (locationListener != null) {
						locationListener.onLocationChanged(aMapLocation);
					}
					// Tearing down after the first good fix ends the cycle, and startLocation
					// stays a no-op until initMap runs again.
					stopLocation();

					onDestroy();
				}else {
					Log.e("AmapError", "location Error, ErrCode:"
							+ aMapLocation.getErrorCode() + ", errInfo:"
							+ aMapLocation.getErrorInfo());
				}
			}
		}
	};

	/**
	 * 地址逆向解析回调
	 */
	public interface AMapReverseListener {
		void onReversed(boolean isSuccess,String address,String adCode);
	}

	/**
	 * 坐标转换成地址
	 * @param context
	 * @param latLng
	 */
	public void reverseMap(Context context, LatLng latLng, final AMapReverseListener listener) {
		// A null latLng skips the lookup entirely, so the listener is never called.
		if (latLng != null) {
			GeocodeSearch geoCoderSearch = new GeocodeSearch(context);
			double longitude =latLng.longitude;
			double latitude =latLng.latitude;

			LatLonPoint latLonPonit = new LatLonPoint(latitude, longitude);
			// Queries a radius of 200 around the point, with the point given in AMap coordinates.
			RegeocodeQuery query = new RegeocodeQuery(latLonPonit, 200, GeocodeSearch.AMAP);

			geoCoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
				@Override
				public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {

                    if(listener!=null){
                        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                            String locationDetail = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                            String adCode = regeocodeResult.getRegeocodeAddress().getAdCode();
                            listener.onReversed(true,locationDetail,adCode);
                        } else {
                            // On failure, reports an empty address and the ad code "0" instead of
                            // null.
                            listener.onReversed(false,"","0");
                        }
                    }
				}

				@Override
				public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

				}
			});
			// Runs asynchronously; the result arrives later through onRegeocodeSearched.
			geoCoderSearch.getFromLocationAsyn(query);
		}
	}

	/**
	 * 销毁地图对象
	 */
	public void destroy() {
		if(client != null){
			client.onDestroy();
		}
	}

}
