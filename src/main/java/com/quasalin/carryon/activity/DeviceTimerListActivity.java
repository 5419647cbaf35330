/*
 * Shows an air conditioner's timer schedule as an editable list and writes the whole schedule back
 * to the sub-device. init copies the parallel slot arrays of the AirTimerInfo passed in the intent
 * into air_timer_setting_list, which the adapter displays directly. Adds come back through
 * onActivityResult and deletes through a long-press menu; both go through OperatorAirTimerSetting,
 * which also refreshes the empty hint. Save packs the list back into the reused tosendairtimerinfo
 * and runs SetCanlendarTask, which sends the command on a background thread and closes the screen
 * when the reply code is 0.
 */
package com.quasalin.carryon.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.adapter.DeviceTimerListAdapter;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.db.data.ManageDevice;
import com.quasalin.carryon.net.BLNetworkParser;
import com.quasalin.carryon.net.ByteResult;
import com.quasalin.carryon.net.ErrCodeParseUnit;
import com.quasalin.carryon.net.aircon.AirConParse;
import com.quasalin.carryon.net.aircon.AirSingleTimerInfo;
import com.quasalin.carryon.net.aircon.AirTimerInfo;
import com.quasalin.carryon.view.BLListAlert;
import com.quasalin.carryon.view.MyProgressDialog;

import java.util.ArrayList;

public class DeviceTimerListActivity extends TitleActivity {
    private ImageView iv_add_calendar;
    private ListView device_timerinfolist_lv;
    private TextView tv_no_shedule_hint;
    private AirConParse parse;
    private ManageDevice mdevice;
    /**
     * Request code for the add-timer screen; onActivityResult only acts on results that carry this
     * same value.
     */
    private int requestcode_fromDeviceTimerListActivity = 1;
    /**
     * The adapter is built on this same list instance, so entries added or removed here appear
     * after notifyDataSetChanged without a new adapter.
     */
    private ArrayList<AirSingleTimerInfo> air_timer_setting_list = new ArrayList<AirSingleTimerInfo>();
    private DeviceTimerListAdapter deviceTimerListAdapter;
    /**
     * airtimerinfo is the schedule read from the intent; tosendairtimerinfo is created once and
     * refilled on every save, so its arrays may keep entries from an earlier save beyond
     * timer_count.
     */
    private AirTimerInfo airtimerinfo,tosendairtimerinfo;
    private int subdeviceid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.device_timer_list_layout);
        // findView has to run before init, because init sets the adapter on the list view that
        // findView looks up.
        findView();
        init();
        setListener();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This also runs on first show, so the hint matches the list that init filled.
        initView();
    }

    private void findView()
    {
        this.device_timerinfolist_lv = (ListView) findViewById(R.id.editdevice_timerlist_lv);
        this.iv_add_calendar = (ImageView) findViewById(R.id.iv_add_calendar);
        this.tv_no_shedule_hint = (TextView) findViewById(R.id.tv_no_shedule_hint);
    }

    private void init()
    {
        this.setBackVisible();
        this.setTitle(R.string.calendar_list);
        parse = AirConParse.getInstance();
        // Both extras are required: the schedule, and the sub-device id, whose cast result is
        // unboxed into an int and so cannot be null.
        airtimerinfo = (AirTimerInfo) getIntent().getSerializableExtra("Timer_setting_query_result");
        subdeviceid = (Integer)getIntent().getSerializableExtra("subdeviceid");
        tosendairtimerinfo = new AirTimerInfo();
        this.setRightClickListener(R.string.save, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Up to four timers are accepted. One add-screen result can append two entries, so
                // the list can reach five here and saving is then refused. For example, three
                // entries plus an on timer and an off timer gives five, and the toast shows.
                if(air_timer_setting_list.size()>4){
                    CommonUnit.toastShow(mActivity, R.string.err_timer_count_cannot_be_more_than_four);
                }else{

                    // The list is packed first because the task is handed the same
                    // tosendairtimerinfo object that this call fills.
                    transfer_data_from_arraylist_to_airtimerinfo(air_timer_setting_list);
                    new SetCanlendarTask(subdeviceid, tosendairtimerinfo).execute();
                }
            }
        });

        // Only the first timer_count slots of each parallel array are read, producing one
        // AirSingleTimerInfo per slot.
        for(int i = 0;i<airtimerinfo.timer_count;i++){
            AirSingleTimerInfo temp = new AirSingleTimerInfo(); //因为是复制内容，所以要建一个新的变量
            temp.power = airtimerinfo.power[i];
            temp.timper_on_off = airtimerinfo.timper_on_off[i];
            temp.week = airtimerinfo.week[i];
            temp.hour = airtimerinfo.hour[i];
            temp.minute = airtimerinfo.minute[i];
            temp.mode = airtimerinfo.mode[i];
            temp.pendulumleaf = airtimerinfo.pendulumleaf[i];
            temp.temper = airtimerinfo.temper[i];
            temp.wind_speed = airtimerinfo.wind_speed[i];
            air_timer_setting_list.add(temp);
        }
        if (airtimerinfo != null)
        {
            deviceTimerListAdapter = new DeviceTimerListAdapter(this.getApplicationContext(), air_timer_setting_list);
            this.device_timerinfolist_lv.setAdapter(deviceTimerListAdapter);
        }
    }
    private void transfer_data_from_arraylist_to_airtimerinfo(ArrayList<AirSingleTimerInfo> air_timer_setting_list_param){

        // timer_count is rebuilt from zero so it equals the list size afterwards. For three list
        // entries, slots 0 to 2 are written and the count ends at 3.
        tosendairtimerinfo.timer_count = 0;
        for(int i =0; i<air_timer_setting_list_param.size();i++){
            AirSingleTimerInfo temp = air_timer_setting_list_param.get(i);
            tosendairtimerinfo.power[i] = temp.power;
            tosendairtimerinfo.timper_on_off[i] = temp.timper_on_off;
            tosendairtimerinfo.week[i] = temp.week;
            tosendairtimerinfo.hour[i] = temp.hour;
            tosendairtimerinfo.minute[i] = temp.minute;
            tosendairtimerinfo.mode[i] = temp.mode;
            tosendairtimerinfo.pendulumleaf[i] = temp.pendulumleaf;
            tosendairtimerinfo.temper[i] = temp.temper;
            tosendairtimerinfo.wind_speed[i] = temp.wind_speed;
            tosendairtimerinfo.timer_count++;
        }
    }

    private void setListener()
    {
        this.iv_add_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // The add button is refused once four entries exist, so the add screen is only
                // opened from three entries or fewer.
                if(air_timer_setting_list.size()>=4){
                    CommonUnit.toastShow(mActivity, R.string.err_timer_count_cannot_be_more_than_four);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(getApplication(), AddCanlenderActivity.class);
                    // The result comes back to onActivityResult under
                    // requestcode_fromDeviceTimerListActivity.
                    startActivityForResult(intent, requestcode_fromDeviceTimerListActivity);
                }


            }
        });

        this.device_timerinfolist_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id)
            {
                // Only the first menu choice acts: it removes the long-pressed row and redraws the
                // list. Other choices close the menu with no change.
                BLListAlert.showAlert(mActivity, getString(R.string.device_edit_tag), getResources().getStringArray(R.array.chose_calendar_opration), null, new BLListAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton)
                    {
                        if (whichButton == 0)
                        {
                            OperatorAirTimerSetting(null, 0, position);
                            deviceTimerListAdapter.notifyDataSetChanged();
                        }
                    }
                }, null);
                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        });
    }

    private void initView()
    {
        // The empty hint shows while the list is empty; each add and delete comes here again.
        tv_no_shedule_hint.setVisibility(air_timer_setting_list.size()>0 ? View.INVISIBLE : View.VISIBLE);//初始化情况 没有时间表


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled results and other request codes are ignored and leave the list unchanged.
        if (requestCode == requestcode_fromDeviceTimerListActivity
                && resultCode == Activity.RESULT_OK) {
            // Either extra may be absent. Each one that is present is appended, power-on before
            // power-off, and the list index argument is not used for adds.
            AirSingleTimerInfo air_poweron_timerset = (AirSingleTimerInfo)intent.getExtras().getSerializable("poweron_timer_set");
            AirSingleTimerInfo air_poweroff_timerset = (AirSingleTimerInfo)intent.getExtras().getSerializable("poweroff_timer_set");

            if(air_poweron_timerset != null)
                OperatorAirTimerSetting(air_poweron_timerset,1,0);
            if(air_poweroff_timerset != null)
                OperatorAirTimerSetting(air_poweroff_timerset,1,0);

            deviceTimerListAdapter.notifyDataSetChanged();
        }


    }

    /**
     * operator_type 0 removes the entry at index listid, and 1 appends air_single_timerset while
     * ignoring listid; any other value changes nothing. Every call ends by refreshing the empty
     * hint, so callers only need to notify the adapter.
     */
    private void OperatorAirTimerSetting(AirSingleTimerInfo air_single_timerset,int operator_type,int listid){

        switch (operator_type){//0--remove  1--add
            case 0:
                // The int argument selects ArrayList.remove by position, not by object.
                air_timer_setting_list.remove(listid);
                break;
            case 1:
                air_timer_setting_list.add(air_single_timerset);
                break;
            default:
                break;
        }
        initView();
    }

    /**
     * Runs one set-timer request: a progress dialog on the UI thread, a blocking network call in
     * the background, then a toast and, on success, closing the activity.
     */
    public class SetCanlendarTask extends AsyncTask<Void,Void, ByteResult> {

        private MyProgressDialog mMyProgressDialog;
        /**
         * Set when the user cancels the dialog. The request still runs, but onPostExecute then
         * shows nothing and keeps the screen open.
         */
        private boolean mCancel=false;
        private int mSubDeviceId;
        private AirTimerInfo mSettingtimerInfo;
        public SetCanlendarTask(int subDeviceId,AirTimerInfo timerinfo){
            this.mSubDeviceId=subDeviceId;
            this.mSettingtimerInfo=timerinfo;
            // The dialog is made when the task is constructed, which the save handler does on the
            // UI thread.
            mMyProgressDialog =MyProgressDialog.createDialog(mActivity);
            mMyProgressDialog.setMessage(R.string.waiting);

            mMyProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mCancel=true;
                }
            });
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mMyProgressDialog.show();
        }
        @Override
        protected ByteResult doInBackground(Void... params) {
            // Settimer builds the command bytes for this sub-device and schedule. setData wraps
            // them for BaseApplication.mControlDevice, and requestDispatch blocks until the reply
            // string arrives.
            byte[]  dataCommond = AirConParse.getInstance().Settimer(mSubDeviceId, mSettingtimerInfo);
            CommonUnit.toHexString(dataCommond);
            Log.d("_broadlink", "send:" + CommonUnit.toHexString(dataCommond));
            String sendData = BLNetworkParser.setData(BaseApplication.mControlDevice, dataCommond);
            String returnMSG = BaseApplication.mBlNetwork.requestDispatch(sendData);
            Log.d("_broadlink", "All control response: subdeviceid " + mSubDeviceId + ":" + returnMSG);
            // transResult turns the reply into a ByteResult; onPostExecute treats a null result as
            // no access.
            return BLNetworkParser.transResult(returnMSG, ByteResult.class);

        }

        @Override
        protected void onPostExecute(ByteResult result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the cancel check, so it closes in every case.
            mMyProgressDialog.dismiss();
            if(!mCancel){
                // Code 0 is success. Any other code is turned into a message by ErrCodeParseUnit.
                if(result!=null&&result.getCode()==0){
                    Log.d("_broadlink", "rec:" + CommonUnit.toHexString(result.getData()));
                    CommonUnit.longtoastShow(mActivity,R.string.hint_calendar_set_success);
                    DeviceTimerListActivity.this.finish();
                }else if(result!=null){
                    CommonUnit.longtoastShow(mActivity, ErrCodeParseUnit.parser(mActivity, result.getCode()));
                }else{
                    CommonUnit.longtoastShow(mActivity,R.string.err_not_access);
                }
            }
        }
    }
}
