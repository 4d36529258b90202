/*
 * Collects the settings for a new club activity from form rows, date pickers and option dialogs,
 * checks the required ones, and sends them as an ActivityInfo to ActivityPresenter.createActivity.
 * On start it asks UserPresenter for the user's clubs and CommonPresenter for handicap options.
 * The replies arrive in onSuccess or onFaild, split by callId, and fill myClubs, options and
 * members. Picking a club whose role is 1 or 2 loads its members into a grid, where each tap flips
 * a member's check flag; submit joins the checked identifiers. Venue and field choices arrive as
 * EventBus DataEvents whose values are read from PrefManager, so the activity registers in
 * initView and unregisters in onDestroy.
 */
package org.rendara.badminton.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valterel.tools.utils.LogUtil;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;
import com.valterel.tools.views.CustomDatePicker;
import com.valterel.tools.views.wheel.OnWheelChangedListener;
import com.valterel.tools.views.wheel.WheelView;
import com.valterel.tools.views.wheel.adapters.ArrayWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.rendara.badminton.R;
import org.rendara.badminton.adapters.SelectUserGridAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.ActivityInfo;
import org.rendara.badminton.beans.ClubInfo;
import org.rendara.badminton.beans.LevelOption;
import org.rendara.badminton.beans.MemberInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.ActivityPresenter;
import org.rendara.badminton.presenters.ClubsPresenter;
import org.rendara.badminton.presenters.CommonPresenter;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.MyGridView;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

/**
 * 创建活动
 */

public class CreateActionActivity extends BaseActivity implements View.OnClickListener,BaseCallBack{
    //俱乐部信息
    ArrayList<ClubInfo> myClubs=new ArrayList<ClubInfo>();
    //会员列表
    ArrayList<MemberInfo> members=new ArrayList<MemberInfo>();
    //活动参数
    String clubId="";
    /**
     * Hold the strings the date picker hands back; submit refuses the form while either one is
     * still empty.
     */
    String startDate="";
    String endDate="";
    /**
     * Set only when the level dialog's OK button confirms a choice; the first option's empty
     * handicap is the entry shown as no limit.
     */
    String handicap="";

    /**
     * Filled by DataEventBus from PrefManager; venueId is required by submit and is also passed to
     * the field list screen.
     */
    String venueId="";
    String field="";
    String ball="";
    /**
     * Rebuilt from scratch on every submit as a comma-separated list of checked member
     * identifiers.
     */
    String userIds="";

    RowView selectRow,startRow,endRow,limitRow,handRow,venueRow,placeRow,ballRow;
    EditText memberMenEt,memberWomenEt,tempMenEt,tempWomenEt,dealDateEt,leaveTimeEt,punishEt,noteEt;
    TextView submitTv;
    MyGridView memberLv;
    SelectUserGridAdapter adapter;

    CustomDatePicker customDatePicker2;
    UserPresenter userPresenter;
    ActivityPresenter actionPresenter;
    ClubsPresenter clubPresenter;
    CommonPresenter commonPresenter;
    Dialog mDialog=null;
    /**
     * Keeps the last chosen start time; showDateTime uses it as the first value shown for both the
     * start and end pickers.
     */
    private String selectStartTime,selectEndTime;

    /**
     * Holds the wheel's current choice while the level dialog is open; null means the wheel has
     * not moved since the dialog opened, and OK refuses it.
     */
    private String mhandicap="";
    /**
     * club_role_id of the chosen club; the default 3 means no member list is loaded until a club
     * with role 1 or 2 is picked.
     */
    private int roleId=3;
    /**
     * Stays null until the level list loads; showHandicap fetches again instead of opening the
     * dialog while it is null.
     */
    ArrayList<LevelOption> options=null;

    /**
     * Venue details copied from preferences when a venue is chosen.
     */
    int ftype=0;//场馆类型
    String faddr="";//场馆地址
    String fphone="";//场馆电话
    String vlat="";
    String vlng="";
    String vname="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_action);
        initView();

    }
    private void initView(){

        // Registering before any selection screen can be opened lets the venue and field events
        // reach DataEventBus.
        EventBus.getDefault().register(this);
        TopView top = (TopView) findViewById(R.id.topView);
        top.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });

        selectRow = (RowView)findViewById(R.id.row_select);
        selectRow.setOnClickListener(this);
        memberLv = (MyGridView)findViewById(R.id.gv_member);
        // The adapter is given the same members list, so clearing or filling that list and then
        // calling notifyDataSetChanged redraws the grid.
        adapter = new SelectUserGridAdapter(CreateActionActivity.this,members);
        memberLv.setAdapter(adapter);
        memberLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as the index into members; the flipped check flag is what
                // submit reads later.
                int pos= (int) id;
                MemberInfo info=members.get(pos);
                if(info.check){
                    info.check=false;
                }else{
                    info.check=true;
                }
                adapter.notifyDataSetChanged();
            }
        });
        startRow = (RowView)findViewById(R.id.row_start_date);
        startRow.setOnClickListener(this);
        endRow = (RowView)findViewById(R.id.row_end_date);
        endRow.setOnClickListener(this);
        limitRow = (RowView)findViewById(R.id.row_limit);
        handRow = (RowView)findViewById(R.id.row_hand);
        handRow.setOnClickListener(this);
        venueRow = (RowView)findViewById(R.id.row_room);
        venueRow.setOnClickListener(this);
        placeRow = (RowView)findViewById(R.id.row_addr);
        placeRow.setOnClickListener(this);
        ballRow = (RowView)findViewById(R.id.row_ball);

        memberMenEt = (EditText)findViewById(R.id.et_member_men);
        memberWomenEt = (EditText)findViewById(R.id.et_member_women);
        tempMenEt = (EditText)findViewById(R.id.et_temp_men);
        tempWomenEt = (EditText)findViewById(R.id.et_temp_women);
        dealDateEt = (EditText)findViewById(R.id.et_dealdate);
        leaveTimeEt = (EditText)findViewById(R.id.et_leave);
        punishEt = (EditText)findViewById(R.id.et_punish);
        noteEt = (EditText)findViewById(R.id.et_note);


        submitTv = (TextView) findViewById(R.id.bt_submit);
        submitTv.setOnClickListener(this);

        // Each presenter gets this activity as its BaseCallBack, so their replies come back to
        // onSuccess and onFaild below.
        userPresenter=new UserPresenter(this);
        actionPresenter=new ActivityPresenter(this);
        clubPresenter=new ClubsPresenter(this);
        // Both loads start at creation so the club menu and handicap wheel usually have data by
        // the first tap.
        getMyClubList();
        getHandList();
    }
    /**
     * Checks start time, end time, venue, temporary male cost and temporary female cost in that
     * order; the first missing value shows a toast and returns before any request is made, while
     * the remaining fields are optional.
     */
    private  void submit(){
        ActivityInfo ainfo=new ActivityInfo();
        // clubId is copied without a check and may still be empty.
        ainfo.club_id=clubId;
        if(TextUtils.isEmpty(startDate)){
            ToastUtil.shortShow(this,"请选开始时间");
            return;
        }else{
            ainfo.date=startDate;
        }

        if(TextUtils.isEmpty(endDate)){
            ToastUtil.shortShow(this,"请选择结束时间");
            return;
        }else{
            ainfo.end_at=endDate;
        }
        ainfo.limit_handicap=handicap;

        if(TextUtils.isEmpty(venueId)){
            ToastUtil.shortShow(this,"请选择场馆");
            return;
        }else{
            ainfo.venue_id=venueId;
        }

        // For example, checked members "12" and "30" build "12,30," and the trailing comma is
        // trimmed to "12,30"; with none checked the string stays empty.
        userIds="";
        if(members!=null){
            for(int i=0;i<members.size();i++){
                MemberInfo info=members.get(i);
                if(info!=null && info.check){
                    userIds+=info.identifier+",";
                }
            }
            if(!TextUtils.isEmpty(userIds)) {
                userIds=userIds.substring(0,userIds.length()-1);
            }
        }

        String limit=limitRow.getEditTextView().getText().toString();
        // Only digit-only text is converted: "20" becomes 20, while "2O" or an empty row leaves
        // limit_people at ActivityInfo's default.
        if(!TextUtils.isEmpty(limit) && TextUtils.isDigitsOnly(limit)) {
            ainfo.limit_people=Integer.valueOf(limit);
        }


        String tmCost=tempMenEt.getText().toString();
        if(TextUtils.isEmpty(tmCost)){
            ToastUtil.shortShow(this,"请输入临打男士金额");
            return;
        }else {
            ainfo.temp_male_cost=tmCost;
        }
        String twCost=tempWomenEt.getText().toString();
        if(TextUtils.isEmpty(twCost)){
            ToastUtil.shortShow(this,"请输入临打女士金额");
            return;
        }else {
            ainfo.temp_female_cost=twCost;
        }


        String deal=dealDateEt.getText().toString();
        String leavel=leaveTimeEt.getText().toString();
        String punish=punishEt.getText().toString();
        String note=noteEt.getText().toString();

        ainfo.deadline=deal;
        ainfo.beg_off=leavel;
        ainfo.punishment=punish;
        ainfo.note=note;
        ainfo.yard_id=field;
        ainfo.ball=ballRow.getEditTextView().getText().toString();
        ainfo.member_male_cost=memberMenEt.getText().toString();
        ainfo.member_female_cost=memberWomenEt.getText().toString();
        ainfo.user_id=userIds;
        // The progress dialog is hidden again in onSuccess or onFaild when the create reply
        // arrives.
        showProgressDialog("正在提交...");
        actionPresenter.createActivity(ainfo);

    }
    /**
     * Starts the screen with an Intent that carries no extras.
     */
    public static void startCreateActionActivity(Context c){
        Intent it=new Intent(c,CreateActionActivity.class);
        c.startActivity(it);
    }

    /**
     * 显示时间
     * @param startDateTime
     * @param flag 0开始时间 1结束时间
     */
    private void showDate( String startDateTime, final int flag) {
        // flag 0 targets the start row and flag 1 the end row; every caller in onClick passes an
        // empty string, so the picker starts at the current time.
        showDateTime(startDateTime,flag);

    }

    /**
     * Builds a CustomDatePicker whose range runs from the start value to two years after it, and
     * routes the chosen time to the start or end fields.
     */
    private void showDateTime(String startDateTime, final int flag){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        Date nowDate=new Date(System.currentTimeMillis());
        String now= sdf.format(nowDate);
        // Formatting and then parsing drops the seconds, so 14:05:37 becomes "14:05" and the range
        // begins at 14:05:00 of the current minute.
        if(TextUtils.isEmpty(startDateTime)){
            startDateTime=now;
            try {
                nowDate= sdf.parse(startDateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        int nowYear=calendar.get(Calendar.YEAR);
        // The upper bound is the same month, day and minute two years later.
        nowYear=nowYear+2;
        calendar.set(Calendar.YEAR,nowYear);
        Date lastDate=calendar.getTime();
        String endDateTime= sdf.format(lastDate);
        customDatePicker2 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // 回调接口，获得选中的时间
                LogUtil.show(time);
                // flag 0 updates the start row, startDate and selectStartTime; any other flag
                // updates the end row, endDate and selectEndTime.
                if(flag==0){
                    if(startRow!=null){
                        startRow.getTextView().setText(time);
                        startDate=time;
                        selectStartTime=startDate;
                    }
                }else{
                    if(endRow!=null){
                        endRow.getTextView().setText(time);
                        endDate=time;
                        selectEndTime=endDate;
                    }

                }

            }
        }, startDateTime, endDateTime); // 初始日期时间值 在点击事件在获取当前时间
        customDatePicker2.showSpecificTime(true); // 显示时和分
        // Both pickers first show the last chosen start time, or now if none was chosen, so the
        // end picker opens at the start time.
        String showNow=now;
        if(!TextUtils.isEmpty(selectStartTime)){
            showNow=selectStartTime;
        }
        // The end picker additionally calls showTimeOnly(true) on top of showSpecificTime.
        if(flag==1){
            customDatePicker2.showTimeOnly(true);
        }
        customDatePicker2.show(showNow); // 初始日期时间值，在点击事件中使用：
    }

    /**
     * 选择临打球技
     */
    private void showHandicap(){
        // If the options have not loaded yet, this tap only starts another fetch and the user has
        // to tap again.
        if(options==null){
            getHandList();
        }else {
            // Resetting here means pressing OK without moving the wheel shows the "choose a
            // handicap" toast.
            mhandicap = null;
            String[] titles = listToArray(options);
            View levelVs = LayoutInflater.from(CreateActionActivity.this).inflate(R.layout.layout_select_level, null);
            // The dialog buttons go to this activity's onClick, which handles tv_ok, tv_cancel and
            // tv_check_level.
            levelVs.findViewById(R.id.tv_ok).setOnClickListener(this);
            levelVs.findViewById(R.id.tv_cancel).setOnClickListener(this);
            levelVs.findViewById(R.id.tv_check_level).setOnClickListener(this);
            WheelView levelLv = (WheelView) levelVs.findViewById(R.id.wheel_level);
            levelLv.setViewAdapter(new ArrayWheelAdapter(this, titles));
            levelLv.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // The wheel index maps directly to options because titles were built from the
                    // same list in the same order.
                    mhandicap = options.get(newValue).handicap;
                }
            });
            mDialog = OptionDialogHelper.showBottomView(this, levelVs);
        }
    }
    /**
     * Returns null for a null or empty list; otherwise an empty handicap is shown as "不限制", and a
     * value such as "3" as "球技让分3".
     */
    private String[] listToArray(ArrayList<LevelOption> ops){
        String[] ss=null;
        if(ops!=null && ops.size()>0){

            ss =new String[ops.size()];
            int len=ops.size();
            String mmHand;
            for (int i = 0; i <len ; i++) {
                 mmHand=ops.get(i).handicap;
                if(TextUtils.isEmpty(mmHand)){
                    ss[i]="不限制";
                }else{
                    ss[i]="球技让分"+mmHand;
                }
            }
        }
            return ss;
    }

    /**
     * 我的俱乐部
     */
    private void showMyClubs(){
        // The menu opens only once clubs are loaded; otherwise this tap fetches the list and shows
        // nothing.
        if(myClubs!=null && myClubs.size()>0){
            int size=myClubs.size();
            String[] menus=new String[size];
            for (int i = 0; i <size ; i++) {
                menus[i]=myClubs.get(i).name;
            }
            OptionDialogHelper.showMenuDialog(this, menus, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty identifier keeps the previous clubId, although the row text and
                    // roleId still change to the new club.
                    String clubIdStr=myClubs.get(which).identifier;
                    if(!TextUtils.isEmpty(clubIdStr)){
                        clubId=clubIdStr;
                    }
                    String cname=myClubs.get(which).name;
                    roleId=myClubs.get(which).club_role_id;
                    selectRow.getTextView().setText(cname);
                    // Roles 1 and 2 load the member grid; for any other role the grid is cleared
                    // so checks from an earlier club are not submitted.
                    if(roleId==1 || roleId==2){
                        getMmebers(clubId);
                    }else{
                        if(members!=null && members.size()>0){
                            members.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            });
        }else{
            getMyClubList();
        }
    }

    private void getMmebers(String clubId){
        showProgressDialog("正在加载球会成员...");
        clubPresenter.getClubMembers(clubId,1);
    }

    @Override
    public void onClick(View v) {
        // Handles the form rows, the submit button and the level dialog's buttons in one place.
        switch (v.getId()){
            case R.id.row_select:
                showMyClubs();
                break;
            case R.id.row_start_date:
                showDate("",0);
                break;
            case R.id.row_end_date:
                showDate("",1);
                break;
            case R.id.row_hand:
                showHandicap();
                break;
            case R.id.row_room:
                // The venue search and field list report their choice through a DataEvent read in
                // DataEventBus, not through onActivityResult.
                SearchActivity.startSearchVenueForReturn(this);
                break;
            case R.id.row_addr:
                // Passes the current venueId, which is empty until a venue has been chosen.
                FieldListActivity.startFieldListActivity(this, venueId, 11);
                break;
            case R.id.bt_submit:
                submit();
                break;
            case R.id.tv_ok:
                if (mhandicap == null) {
                    ToastUtil.shortShow(this, "请选择让分！");
                } else {
                    // Copies the confirmed choice; an empty handicap (the no-limit entry) leaves
                    // the row text blank.
                    handicap = mhandicap;
                    handRow.getTextView().setText(""+handicap);
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
                break;
            case R.id.tv_cancel:
                mDialog.dismiss();
                break;
            case R.id.tv_check_level:
                mDialog.dismiss();
                EWebActivity.startWebActivity(this, "评测", "http://www.sportsclub.example//mobile/questions");
                break;
        }
    }
    private void getMyClubList(){
        userPresenter.getMyClubList();
    }
    private void getHandList(){
        // The progress dialog is shown on every call and hidden in either callback.
        showProgressDialog("正在加载...");
        // Created once and reused; it has its own callback, separate from this activity's
        // onSuccess and onFaild.
        if(commonPresenter==null){
            commonPresenter=new CommonPresenter(new CommonCallBack() {
                @Override
                public void onSuccess(int callId, int status, Object obj, String msg) {
                    hiddenDialog();
                    if(callId==CommonPresenter.CODE_GET_LEVEL_HAND){
                        ArrayList<LevelOption> mLevel= (ArrayList<LevelOption>) obj;
                        if(mLevel!=null){
                            // Prepends an option with empty level and handicap, which listToArray
                            // shows as the no-limit entry; options is replaced only when a
                            // non-null list arrives.
                            options=new ArrayList<LevelOption>();
                            LevelOption lo=new LevelOption();
                            lo.level="";
                            lo.handicap="";
                            options.add(lo);
                            options.addAll(mLevel);
                        }
                    }

                }

                @Override
                public void onFaild(int callId, int errorId, String msg) {
                    hiddenDialog();
                }
            });
        }
        commonPresenter.getLevelOption();
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Creation counts as done only if the reply string parses as JSON containing "identifier";
        // a missing key, a null reply or a parse error falls through to the failure toast.
        if(callId==actionPresenter.CODE_CREATE_ACTIVITY){
            try {
                if(obj!=null) {
                    JSONObject jo = new JSONObject((String) obj);
                    if(jo.has("identifier")) {
                        ToastUtil.shortShow(this, "创建成功");
                        // Tells other screens that activities changed, returns RESULT_OK and
                        // closes this form.
                        EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_ACTIVITY));
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ToastUtil.shortShow(this, "创建失败");

        }else if(callId==userPresenter.CODE_GET_MY_CLUBS){
            ArrayList<ClubInfo> mys= (ArrayList<ClubInfo>) obj;
            if(mys!=null){
                ArrayList<ClubInfo> temp=new ArrayList<ClubInfo>();
                for (int i = 0; i <mys.size(); i++) {
                    ClubInfo cinfo=mys.get(i);
                    // Only clubs where the user has role 1 or 2 are offered; if none qualify,
                    // myClubs is left as it was, so an empty list makes the next tap fetch again.
                    if(cinfo.club_role_id==1 || cinfo.club_role_id==2){
                        temp.add(cinfo);
                    }
                }
                if(temp.size()>0){
                    myClubs.clear();
                    myClubs.addAll(temp);
                }
            }
        }else if(callId==clubPresenter.CODE_GET_CLUB_MEMBERS){
            ArrayList<MemberInfo> mInfos= (ArrayList<MemberInfo>) obj;
            if(mInfos!=null){
                // The member list is replaced as a whole, and each new MemberInfo keeps the check
                // flag it arrived with.
                members.clear();
                members.addAll(mInfos);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        // Shows the server message for any failed call; a failed member load also empties the grid
        // so no earlier members stay selectable.
        hiddenDialog();
        ToastUtil.shortShow(this, msg);
        if(callId==clubPresenter.CODE_GET_CLUB_MEMBERS){
            if(members!=null && members.size()>0){
                members.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Only defers to the superclass; the venue and field choices arrive through EventBus instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the main thread and reads the chosen venue or field from the select.venue.* and
     * select.field.* preference keys; it does nothing if the row view is not yet set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DataEventBus(DataEvent message) {
        switch (message.eventId) {
            // 场馆已选择
            case DataEvent.TYPE_SELECT_VENUES:
                if(venueRow!=null) {
                    String vid = PrefManager.getPrefString("select.venue.id", "");
                    vname = PrefManager.getPrefString("select.venue.name", "");
                    ftype = PrefManager.getPrefInt("select.venue.type", 0);
                    faddr=PrefManager.getPrefString("select.venue.addr", "");
                    fphone=PrefManager.getPrefString("select.venue.phone", "");
                    vlat=PrefManager.getPrefString("select.venue.lat", "");
                    vlng=PrefManager.getPrefString("select.venue.lng", "");
                    venueId=vid;
                    venueRow.getTextView().setText(vname);

                }
                break;
            // 场地已选择
            case DataEvent.TYPE_SELECT_FIELD:
                if(placeRow!=null) {
                    String pid = PrefManager.getPrefString("select.field.id", "");
                    String pname = PrefManager.getPrefString("select.field.name", "");
                    // The field id is later sent as yard_id by submit.
                    field=pid;
                    placeRow.getTextView().setText(pname);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView, so the destroyed activity receives no further
        // events.
        EventBus.getDefault().unregister(this);
    }
}
