/*
 * Lets the user pick the city that venue searches use, storing its name and code in preferences
 * and posting a city-update event before closing. The city list comes from a cached JSON file when
 * storage permission is granted and the file has content, otherwise from CommonPresenter, and both
 * sources are sorted with the same comparator into cityList. A header above the list offers the
 * current and the located city, a side bar jumps to a letter's first row, and typing filters the
 * list by Chinese name or pinyin. The header rows and the list items each pick a city by writing
 * the same two preference keys.
 */
package org.rendara.badminton.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valterel.tools.beans.SortCityInfo;
import com.valterel.tools.runtimepermissions.PermissionsManager;
import com.valterel.tools.runtimepermissions.PermissionsUtil;
import com.valterel.tools.utils.FileUtil;
import com.valterel.tools.utils.LogUtil;
import com.valterel.tools.utils.ToastUtil;
import com.valterel.tools.views.ClearEditView;
import com.valterel.tools.views.indexlistview.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.adapters.CityListAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.CommonPresenter;
import org.rendara.badminton.views.RowView;

public class SelectCityActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private ClearEditView searchEditText;
    private ListView listView;
    private TextView indexListViewDialog;
    private SideBar indexListViewSidebar;
    private CityListAdapter adapter;
    /**
     * Full sorted list. The filter builds subsets from it and hands them to the adapter, while
     * item clicks read the adapter's list, so indices refer to the rows currently shown.
     */
    private ArrayList<SortCityInfo> cityList = new ArrayList<SortCityInfo>();

    RowView currentRow;
    RowView locationRow;

    private String currentCity =  null;
    private String currentCityId = "";

    private String locationCityName = "";
    private String locationCityid = "";
    private CommonPresenter commonPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initView();
    }

    private void initView() {
        PrefManager.setPrefInt(ShareGlobal.PRE_FIRST,0) ;
        findViewById(R.id.tv_back).setOnClickListener(this);
        searchEditText = (ClearEditView) findViewById(R.id.et_city);
        listView = (ListView) findViewById(R.id.listView);
        indexListViewDialog = (TextView) findViewById(R.id.indexListViewDialog);
        indexListViewSidebar = (SideBar) findViewById(R.id.indexListViewSidebar);
        adapter = new CityListAdapter(this,cityList);
        listView.setOnItemClickListener(this);

        // The header takes list position 0, so adapter positions are shifted by one; the side bar
        // adds 1 when it jumps.
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_select_city,null);
        listView.addHeaderView(headerView);
        currentRow = (RowView) headerView.findViewById(R.id.row_current_city);
        currentRow.setOnClickListener(this);
        locationRow = (RowView) headerView.findViewById(R.id.row_location_city);
        locationRow.setOnClickListener(this);
        currentCity = PrefManager.getPrefString(ShareGlobal.PRE_CURRENT_CITY,ShareGlobal.DEFAULT_CITY_NAME);
        currentCityId = PrefManager.getPrefString(ShareGlobal.PRE_SELECTED_CITY_CODE,ShareGlobal.DEFAULT_CITY_CODE);
        locationCityName = PrefManager.getPrefString(ShareGlobal.PRE_LOCATION_CITY,"");
        if(currentRow != null && currentRow.getTextView() != null ){
            currentRow.getTextView().setText(currentCity);
        }
        if(locationRow != null && locationRow.getTextView() != null ){
            locationRow.getTextView().setText(locationCityName);
        }
        listView.setAdapter(adapter);
        indexListViewSidebar.setTextView(indexListViewDialog);
        indexListViewSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                            //该字母首次出现的位置
                            if(s.contains("#")){
                                // A '#' first jumps to the header, then is still looked up as a
                                // section like any letter.
                                listView.setSelection(0);
                            }
                            // getPositionForSection gives -1 when no city is found for the letter,
                            // and the selection then stays where it is; a result of 3 selects list
                            // row 4, just past the header.
                            int position = adapter.getPositionForSection(s.charAt(0));
                            if (position != -1) {
                                listView.setSelection(position+1);
                            }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Filters on every keystroke, including deleting back to an empty box, which shows
                // the full list again.
                filterDataByKeyStr(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        initData();
        // Must exist before getCitys runs, because getCitys calls it when no cached content is
        // read.
        commonPresenter = new CommonPresenter(new CommonCallBack() {
            @Override
            public void onSuccess(int callId, int status, Object obj, String msg) {
                hiddenDialog();
                // A result that is not an ArrayList only gets logged and leaves the list
                // unchanged.
                if(obj != null && obj instanceof ArrayList){
                    ArrayList<SortCityInfo> citys  = (ArrayList<SortCityInfo>) obj;
                    if (citys != null) {
                        cityList.clear();
                        cityList.addAll(citys);
                        Collections.sort(cityList, comparator);
                        adapter.notifyDataSetChanged();
                    }
                }

                if(obj != null){
                    LogUtil.show(obj.toString());
                }
            }

            @Override
            public void onFaild(int callId, int errorId, String msg) {
                hiddenDialog();
                ToastUtil.longShow(SelectCityActivity.this,msg);
            }
        });

        getCitys();
        // Location permission is only requested here; the result handler below only logs.
        CheckPermission();
    }

    private void CheckPermission() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionsUtil.requestPermissions(this,permissions);
    }


    private void getCitys() {
        String content = "";
        // The cache file is read only when storage permission is granted; otherwise content stays
        // empty and the list is fetched through the presenter.
        if(PermissionsManager.getInstance().hasPermission(SelectCityActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            content = FileUtil.readFile(ShareGlobal.CITY_JSON);
        }

        if(TextUtils.isEmpty(content)){
            showProgressDialog("正在加载城市列表...");
            commonPresenter.getCityList();
        }else{
            try {
                JSONObject obj = new JSONObject(content);
                // Expects an object whose districts array has entries with name, en_name and code.
                // An absent or empty array, or a JSONException, leaves cityList unchanged.
                JSONArray cityArr = obj.optJSONArray("districts");
               if(cityArr != null && cityArr.length() > 0 ){
                   int  len = cityArr.length();
                   ArrayList<SortCityInfo> citys = new ArrayList<SortCityInfo>();
                   for(int i=0;i<len;i++){
                       JSONObject cityObj = cityArr.optJSONObject(i);
                       String cityNameCn = cityObj.optString("name");
                       String cityNamePinYin = cityObj.optString("en_name");
                       String cityCode = cityObj.optString("code");
                       SortCityInfo city = new SortCityInfo(cityNameCn,cityNamePinYin);
                       city.cityCode = cityCode;
                       citys.add(city);
                   }
                   cityList.clear();
                   cityList.addAll(citys);
                   Collections.sort(cityList, comparator);
                   adapter.notifyDataSetChanged();
               }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders cities by getSortStr. If either string is empty the pair compares as equal, so such
     * cities keep their relative order under the stable Collections.sort.
     */
    Comparator comparator = new Comparator<SortCityInfo>() {
        @Override
        public int compare(SortCityInfo lhs, SortCityInfo rhs) {
            int flag = 0;
            String  lhsSort = lhs.getSortStr();
            String rhsSort = rhs.getSortStr();
            if(!TextUtils.isEmpty(lhsSort) && !TextUtils.isEmpty(rhsSort)){
                flag = lhsSort.compareTo(rhsSort);
                if(flag == 0){
                    flag = lhsSort.compareTo(rhsSort);
                }
            }
            return flag;
        }
    };

    /**
     * An empty filter passes cityList itself. Otherwise a city matches when its lowercased Chinese
     * name contains the key anywhere or its lowercased pinyin starts with it; for example, key
     * "be" matches pinyin "beijing" but not "nanbei".
     */
    private void filterDataByKeyStr(String filterStr){
        ArrayList<SortCityInfo> filterDateList = new ArrayList<SortCityInfo>();
        if(TextUtils.isEmpty(filterStr)){
            filterDateList = cityList;
        }else{
            filterDateList.clear();
            String lowerKey = filterStr.toLowerCase();
            for (SortCityInfo city:cityList) {
                String name = city.cityNameCn.toLowerCase();
                String py = city.cityNamePinYin.toLowerCase();
                if(name.indexOf(lowerKey) != -1 || py.startsWith(lowerKey)){
                    filterDateList.add(city);
                }
            }
        }
        adapter.refreshView(filterDateList);
    }

    private void initData(){

    }

    /**
     * The current-city row keeps the current city, the located-city row stores the located city as
     * the selection. Event 16 tells listeners the city changed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.row_current_city:
                            // Writing back the values read at startup still posts the update
                            // event, so listeners refresh even when the city is unchanged.
                            setResult(RESULT_CANCELED);
                            PrefManager.setPrefString(ShareGlobal.PRE_CURRENT_CITY,currentCity);
                            PrefManager.setPrefString(ShareGlobal.PRE_SELECTED_CITY_CODE,currentCityId);

                            EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_CITY));
                            finish();
                break;
            case R.id.row_location_city:


                     String cityName = locationCityName;
                     // The located city's code comes from its own preference, falling back to the
                     // default code, while its name is the value read at startup.
                     String cityCode = PrefManager.getPrefString(ShareGlobal.PRE_LOCATION_CITY_CODE,ShareGlobal.DEFAULT_CITY_CODE);
                     PrefManager.setPrefString(ShareGlobal.PRE_CURRENT_CITY,cityName);
                     PrefManager.setPrefString(ShareGlobal.PRE_SELECTED_CITY_CODE,cityCode);

                    EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_CITY));
                    setResult(Activity.RESULT_OK);
                    finish();
                break;
            case R.id.tv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    public static void startCityActivity(Context context) {
        Intent it = new Intent(context,SelectCityActivity.class);
        context.startActivity(it);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Uses the row id as the index into the adapter's current, possibly filtered, list. Header
        // rows report a negative id through ListView's header adapter, so they are skipped here
        // and handled by their own click listeners.
        int pos = (int) l;
        if(adapter != null && pos >= 0 ){
            ArrayList<SortCityInfo> citys = adapter.getList();
            if(citys != null  ){
                String cityName = citys.get(pos).cityNameCn;
                String cityCode = citys.get(pos).cityCode;
                            PrefManager.setPrefString(ShareGlobal.PRE_CURRENT_CITY,cityName);
                            PrefManager.setPrefString(ShareGlobal.PRE_SELECTED_CITY_CODE,cityCode);

                            EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_CITY));
                            finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            // Only request code 52 is handled, and only by logging.
            case 52:


                LogUtil.show("result");
                break;
        }
    }
}
