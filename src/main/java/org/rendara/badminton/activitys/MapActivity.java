/*
 * Shows a map in one of three modes chosen by the KEY_MAP_FUN extra: 0 centres on a given point, 1
 * lets the user pan the map to pick a place and returns it as a result, and 2 draws a single
 * titled marker with a navigate button. The static starters build the launch intent. initView
 * reads it and decides which controls show, then initMap either places the camera, starts a
 * one-shot device location fix, or adds the marker. In modes 0 and 1 each settled camera change
 * calls Reverse, so mLatlng, place, adCode and isReady follow the map centre; in mode 1 the right
 * title button returns them only while isReady is true. Lifecycle callbacks are forwarded to the
 * MapView.
 */
package org.rendara.badminton.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.valterel.tools.location.LocationHelper;
import com.valterel.tools.utils.CommonUtils;
import com.valterel.tools.utils.LogUtil;
import com.valterel.tools.utils.ToastUtil;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.MapMarkInfo;
import org.rendara.badminton.views.TopView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MapActivity extends BaseActivity implements View.OnClickListener {
    private static final int RC_LOCATION_PERM = 854;
    /**
     * Extra keys shared by the starters and the result intent. KEY_MAP_LAT and KEY_MAP_LNG go in
     * as strings, but the mode 1 result puts doubles under the same keys, so callers must read
     * them back with getDoubleExtra.
     */
    public static String KEY_ADDR = "addr_info";
    public static String KEY_ADDR_AD_CODE = "addr_adcode";
    public static String KEY_MAP_INFO = "map_info";
    public static String KEY_MAP_FUN = "map_fun";
    public static String KEY_MAP_LAT = "map_lat";
    public static String KEY_MAP_LNG = "map_lng";


    MapMarkInfo markInfo;
    MapView mapView;
    TopView topView;

    AMap aMap;
    ImageView centerPointIv;
    ImageView locationBt;
    /**
     * Holds the launch intent; in mode 1 this same object is filled and passed to setResult, so
     * the extras it arrived with, such as KEY_MAP_FUN, travel back with the result.
     */
    Intent it;
    private int model = 0; //0展示地点    1可以选择地点    2标记点展示
    TextView tipTv;

    View infoWindow;


    private LatLng currLatlng;

    /**
     * Point the screen currently stands for: the launch coordinates or marker position at first,
     * then the latest location fix or the map centre handed to Reverse.
     */
    private LatLng mLatlng;
    private String adCode = "";
    private String place = "";
    /**
     * True only while place and adCode belong to mLatlng: set by onLocation, cleared when Reverse
     * starts a lookup, and restored from the lookup's own ready flag.
     */
    private boolean isReady = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initView(savedInstanceState);
    }


    private void initView(Bundle savedInstanceState) {
        topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        topView.setOnRightListener(new TopView.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                // Mode 1 returns only a resolved centre; while a reverse lookup is pending or has
                // failed, isReady is false and a toast is shown instead of finishing.
                if (model == 1) {
                    if (it != null) {
                        if (isReady && !TextUtils.isEmpty(place) && mLatlng != null) {
                            it.putExtra(KEY_ADDR, place);
                            it.putExtra(KEY_MAP_LAT, mLatlng.latitude);
                            it.putExtra(KEY_MAP_LNG, mLatlng.longitude);
                            it.putExtra(KEY_ADDR_AD_CODE, adCode);
                            setResult(RESULT_OK, it);
                            finish();
                        } else {
                            ToastUtil.shortShow(MapActivity.this, "请先定位");
                        }
                    }
                } else if (model == 2) {
                    // Mode 2 hands the marker position to a navigation helper; mLatlng is null
                    // here only when neither marker info nor coordinates were passed.
                    if (mLatlng != null)
                        CommonUtils.gotoOtherNavi(MapActivity.this, mLatlng.latitude, mLatlng.longitude);
                }
            }
        });
        tipTv = (TextView) findViewById(R.id.tv_title);
        locationBt = (ImageView) findViewById(R.id.bt_location);
        locationBt.setOnClickListener(this);
        centerPointIv = (ImageView) findViewById(R.id.tv_center_point);

        it = getIntent();
        // A missing mode defaults to 0. Both coordinate strings must be non-empty to be used, and
        // Double.valueOf throws NumberFormatException if either is not a number.
        model = it.getIntExtra(KEY_MAP_FUN, 0);
        String lat = it.getStringExtra(KEY_MAP_LAT);
        String lng = it.getStringExtra(KEY_MAP_LNG);
        markInfo = (MapMarkInfo) it.getSerializableExtra(KEY_MAP_INFO);
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            mLatlng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
        }
        // Marker info wins over the plain coordinates when both are present.
        if (markInfo != null) {
            mLatlng = markInfo.getLatlng();
        }
        if (model == 1) {
            topView.getRightTextView().setVisibility(View.VISIBLE);
            locationBt.setVisibility(View.VISIBLE);
            tipTv.setVisibility(View.VISIBLE);
        } else if (model == 2) {
            topView.getRightTextView().setVisibility(View.VISIBLE);
            topView.getRightTextView().setText("导航");
            tipTv.setVisibility(View.GONE);
            locationBt.setVisibility(View.GONE);
            centerPointIv.setVisibility(View.GONE);

        } else {
            // Mode 0 and any unknown mode value hide the title button with INVISIBLE, so it keeps
            // its space in the layout.
            topView.getRightTextView().setVisibility(View.INVISIBLE);
        }
        initMap(savedInstanceState);
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);
        // MapView must get onCreate with the saved state before its map is used; onResume,
        // onPause, onSaveInstanceState and onDestroy below forward to it the same way.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            // Modes 0 and 1 track the map centre; mode 2 keeps a fixed marker and gets no camera
            // listener.
            if (model != 2) {


                aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {

                    }

                    @Override
                    public void onCameraChangeFinish(CameraPosition cameraPosition) {
                        // Runs when a camera change settles; the new centre becomes mLatlng and
                        // its address is looked up again.
                        LatLng target = cameraPosition.target;
                        Reverse(target);
                    }
                });
                // Mode 0 shows the given place; otherwise the map starts at the device's location.
                if (model == 0 && mLatlng != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatlng, 18));
                } else {
                    // This branch also covers mode 0 launched without coordinates.
                    startLocation();
                }
            } else {
                initLatlng();
            }
        }
    }

    /**
     * Shows a progress dialog and starts LocationHelper. The callback hides the dialog and stops
     * updates on the first fix, so each call yields one fix. The cityId from that fix becomes
     * adCode before onLocation updates the title and camera.
     */
    public void startLocation() {
        showProgressDialog("正在定位....");
        LocationHelper.getInstance(this).initMap();
        LocationHelper.getInstance(this).setLocationCallBack(new LocationHelper.LocationCallBack() {
            @Override
            public void onChanged(String detail, String city, String cityId, LatLng latLng) {
                hiddenDialog();
                LocationHelper.getInstance(MapActivity.this).stopLocation();
                double lat = latLng.latitude;
                double lng = latLng.longitude;
                LatLng point = new LatLng(lat, lng);
                currLatlng = point;
                adCode = cityId;
                onLocation(point, detail);
            }
        });
        LocationHelper.getInstance(this).startLocation();
    }

    /**
     * 初始化一个标记点
     */
    public void initLatlng() {
        // Does nothing when no marker info was passed, leaving the map at its default camera.
        if (markInfo != null) {
            // Anchor (0.5, 1.0) puts the bottom centre of the pin icon on the point, so the tip of
            // the pin marks the place.
            Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f)
                    .title(markInfo.title).snippet(markInfo.desc)
                    .draggable(true).position(mLatlng)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.icon_map_location)));
            aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    // The info-window view is inflated once and reused; each call refills its two
                    // text views from the marker's title and snippet.
                    if (infoWindow == null) {
                        infoWindow = LayoutInflater.from(MapActivity.this).inflate(R.layout.view_map_infowindow, null);
                    }
                    TextView titleTv = (TextView) infoWindow.findViewById(R.id.tv_title);
                    TextView descTv = (TextView) infoWindow.findViewById(R.id.tv_content);
                    titleTv.setText(marker.getTitle());
                    descTv.setText(marker.getSnippet());
                    return infoWindow;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
            // Opens the window right away instead of waiting for a tap on the marker.
            marker.showInfoWindow();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mLatlng, 18);
            aMap.moveCamera(cameraUpdate);
        }

    }

    /**
     * 定位后更新标题及数据
     *
     * @param latLng
     * @param address
     */
    public void onLocation(LatLng latLng, String address) {
        // A null point or missing title view leaves all state untouched, so isReady keeps its
        // previous value.
        if (tipTv != null && latLng != null) {
            currLatlng = latLng;
            mLatlng = currLatlng;
            place = address;
            LogUtil.show("经纬度:" + latLng.longitude + "," + latLng.latitude);

            tipTv.setText(address);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            isReady = true;
            aMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * 拖动后反查地址
     *
     * @param latLng
     */
    public void Reverse(LatLng latLng) {
        // Sets mLatlng at once but clears isReady until the lookup answers, so a tap on the title
        // button in between gets the toast rather than the previous address.
        if (tipTv != null && latLng != null) {
            mLatlng = latLng;
            isReady = false;
            LocationHelper.getInstance(this).reverseMap(this, latLng, new LocationHelper.AMapReverseListener() {
                @Override
                public void onReversed(boolean mReady, String address, String code) {
                    // On a failed lookup, place and adCode keep the previous centre's values, but
                    // isReady stays false, so mode 1 will not return them.
                    isReady = mReady;
                    if (isReady) {
                        tipTv.setText(address);
                        place = address;
                        adCode = code;
                    }
                }
            });
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases the shared LocationHelper together with the map.
        LocationHelper.getInstance(this).destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapView.onSaveInstanceState(outState);
    }


    /**
     * Mode 1 launcher; it needs an Activity because the pick comes back to that activity's
     * onActivityResult under requestCode.
     */
    public static void startMapActivityForSelect(Activity context, String lat, String lng, int requestCode) {
        Intent it = new Intent(context, MapActivity.class);
        it.putExtra(KEY_MAP_FUN, 1);
        it.putExtra(KEY_MAP_LAT, lat);
        it.putExtra(KEY_MAP_LNG, lng);
        context.startActivityForResult(it, requestCode);
    }


    /**
     * Mode 2 launcher; only the marker info is sent, and its position becomes mLatlng.
     */
    public static void lookMapActivity(Context context, MapMarkInfo info) {
        Intent it = new Intent(context, MapActivity.class);
        it.putExtra(KEY_MAP_FUN, 2);
        it.putExtra(KEY_MAP_INFO, info);
        context.startActivity(it);
    }


    /**
     * Mode 0 launcher; both strings must parse as numbers, and if either is empty the activity
     * locates the device instead.
     */
    public static void startMapActivity(Context context, String lat, String lng) {
        Intent it = new Intent(context, MapActivity.class);
        it.putExtra(KEY_MAP_FUN, 0);
        it.putExtra(KEY_MAP_LAT, lat);
        it.putExtra(KEY_MAP_LNG, lng);
        context.startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_location:
                requestLocationTask();
                break;
            default:
                break;
        }
    }
    /**
     * Checks only fine location, the one permission requestLocationTask asks for.
     */
    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(
                this, Manifest.permission.ACCESS_FINE_LOCATION);
    }
    /**
     * 请求定位权限
     */
    @AfterPermissionGranted(RC_LOCATION_PERM)
    public void requestLocationTask() {

        // EasyPermissions calls this method again once RC_LOCATION_PERM is granted, so location
        // starts after the grant without a second tap.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (hasLocationPermission()) {
            startLocation();
        } else {
            // The string is the rationale EasyPermissions shows when it needs to explain the
            // request.
            EasyPermissions.requestPermissions(this, "此操作需要定位权限", RC_LOCATION_PERM, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
