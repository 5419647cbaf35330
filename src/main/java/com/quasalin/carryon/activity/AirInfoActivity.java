/*
 * Shows the live status of one air-conditioner unit. onCreate binds the views, reads the
 * sub-device and room name from the launching Intent and loads the label arrays. Every onResume
 * then starts a ControlTask, which queries the unit over the network. If the result code is zero,
 * the task parses the reply into allcontrolinfo and reruns initView to fill the status labels; any
 * other result shows a toast. The first initView call, from onCreate, runs before any data exists,
 * so it fills only the identity fields.
 */
package com.quasalin.carryon.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.adapter.AllControlListAdapter;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.db.data.SubDevice;
import com.quasalin.carryon.net.BLNetworkParser;
import com.quasalin.carryon.net.ByteResult;
import com.quasalin.carryon.net.ErrCodeParseUnit;
import com.quasalin.carryon.net.aircon.AirConInfo;
import com.quasalin.carryon.net.aircon.AirConParse;
import com.quasalin.carryon.view.MyProgressDialog;

public class AirInfoActivity extends TitleActivity{
	
	private TextView text_mode;
	private TextView text_temper_dispaly;//温度
	private TextView text_wind_dispaly; //风速
	private TextView text_pendlumleaf_dispaly;//摆叶
	private TextView text_apporAir_control_dispaly;
	private TextView text_inner_real_temper;
	private TextView text_power;
	
	private RelativeLayout temperset,windset,pendulumleaf;
	
	
	private TextView air_info_roomname,air_info_air_id;//安装地点，空调机编号
	private TextView air_info_devicemac;
	private TextView tv_airinfo_airname,tv_airinfo_airname2;
	
	/**
	 * Comes from the Intent in init; onResume reads its ID without a null check, while initView
	 * checks for null.
	 */
	private SubDevice msubdevice;
	
	private String RoomName;
	/**
	 * Stays null until the first successful query, and initView skips the whole status block while
	 * it is null.
	 */
	private AirConInfo allcontrolinfo;
	
	private AllControlListAdapter allcontrol_adapter;
	
	/**
	 * The four label arrays are indexed by raw values: wind and pendulum values start at 1, so
	 * they are shifted by one, while control and power values index directly from 0.
	 */
	private String[] windstringarray;
	private String[] pendulumStringarray;
	private String[] AirOrAppStringarray;
	private String[] PowerState;
	private AirConParse parse;
	private int OnOrOff;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.air_info_layout);
		findView();
		init();
		setListener();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen re-queries the unit and refreshes
		// the labels.
		new ControlTask(msubdevice.getSubDeviceId()).execute();
	}
	
	
	private void findView(){
		text_mode = (TextView)findViewById(R.id.tv_mode);
		text_temper_dispaly =(TextView)findViewById(R.id.tv_airinfo_temp_set);
		text_inner_real_temper = (TextView)findViewById(R.id.tv_airinfo_inner_realtem);
		text_wind_dispaly = (TextView)findViewById(R.id.tv_air_info_windspeed);
		text_pendlumleaf_dispaly = (TextView)findViewById(R.id.tv_airinfo_pendulumleaf);
		text_apporAir_control_dispaly =(TextView) findViewById(R.id.tv_airinfo_Control_mode);
		text_power = (TextView)findViewById(R.id.tv_airinfo_power);
		
		air_info_roomname = (TextView)findViewById(R.id.air_info_roomname);
		air_info_air_id = (TextView)findViewById(R.id.air_info_air_id);
		air_info_devicemac = (TextView)findViewById(R.id.air_info_devicemac);

		tv_airinfo_airname = (TextView)findViewById(R.id.tv_airinfo_airname);
		tv_airinfo_airname2 = (TextView)findViewById(R.id.tv_airinfo_airname2);
		
	}
	 private void init() {
		 setBackVisible();
		 setTitle(R.string.air_info_title);
		 parse = AirConParse.getInstance();
		 msubdevice = (SubDevice)this.getIntent().getSerializableExtra("Subdeviceinfo_to_airinfoactivity");
		 RoomName = this.getIntent().getExtras().getString("RoomNameinfo_to_airinfoactivity");
			windstringarray = this.getResources().getStringArray(R.array.fan_speed_array);
			pendulumStringarray = this.getResources().getStringArray(R.array.pendulumleaf_array);
			AirOrAppStringarray = this.getResources().getStringArray(R.array.AppOrAir);
			PowerState = this.getResources().getStringArray(R.array.PowerSate);
	 }
	 private void setListener(){
		 }
	 private void initView(){
		 // The MAC line is filled only when a control device is set in BaseApplication.
		 if(BaseApplication.mControlDevice!=null)
			 air_info_devicemac.setText("MAC: " +BaseApplication.mControlDevice.getDeviceMac());
			if(msubdevice!=null){
				tv_airinfo_airname.setText(getString(R.string.aircon_name,msubdevice.getSubDeviceId()));
				tv_airinfo_airname2.setText(getString(R.string.aircon_name,msubdevice.getSubDeviceId()));
				air_info_air_id.setText("空调机编号:" + msubdevice.getSubDeviceId());
				air_info_roomname.setText("安装地点:" + RoomName);
			}
		if(allcontrolinfo!=null){
			// The set temperature is stored doubled, so a raw 52 is shown as 26.0.
			text_temper_dispaly.setText(getString(R.string.temp_unit_hint,(allcontrolinfo.temp/2f))); //温度
			// A fanSpeed of 1 selects the first entry of fan_speed_array.
			text_wind_dispaly.setText(windstringarray[allcontrolinfo.fanSpeed-1]); //风速
			text_pendlumleaf_dispaly.setText(pendulumStringarray[allcontrolinfo.pendulumleaf-1]); //摆叶
			text_apporAir_control_dispaly.setText(AirOrAppStringarray[allcontrolinfo.App_air_who_control]);
			text_power.setText(PowerState[allcontrolinfo.power]);
			//室内实际温度：原始值减80后除以2
			text_inner_real_temper.setText(getString(R.string.temp_unit_hint,((allcontrolinfo.innner_real_temper-80)/2f)));
			// Mode values 0 to 4 each set a label plus a left icon and a down-triangle on the
			// right; any other value leaves the previous text and icons as they were. Per the
			// formula above, a raw indoor reading of 132 shows as (132-80)/2 = 26.0.
			switch (allcontrolinfo.mode) {
				case 0:
					text_mode.setText(R.string.mode_auto);
					text_mode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_auto,0,R.drawable.triangle_down, 0);
					break;
				case 1:
					text_mode.setText(R.string.mode_dehumidifier);
					text_mode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_dehumidifier,0,R.drawable.triangle_down, 0);
					break;
				case 2:
					text_mode.setText(R.string.mode_cool);
					text_mode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_cool,0,R.drawable.triangle_down, 0);
					break;
				case 3:
					text_mode.setText(R.string.mode_blast);
					text_mode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_blast,0,R.drawable.triangle_down, 0);
					break;
				case 4:
					text_mode.setText(R.string.mode_heat);
					text_mode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_heat,0,R.drawable.triangle_down, 0);
					break;
				default:
					break;
			}
		}
	 }
	 /**
	  * Runs one status query for one sub-device, with a cancelable progress dialog shown while it
	  * runs.
	  */
	 public class ControlTask extends AsyncTask<Object, Void, ByteResult> {
			private boolean mCancel = false;
			private int mSubDeviceId;
			private MyProgressDialog mMyProgressDialog;
			public ControlTask(int subDeviceId) {
				super();
				this.mSubDeviceId = subDeviceId;
				// The dialog is built in the constructor, on the thread that creates the task,
				// which from onResume is the main thread.
				mMyProgressDialog= MyProgressDialog.createDialog(mActivity);
				mMyProgressDialog.setMessage(R.string.waiting);
				mMyProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						mCancel = true;
					}
				});
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mMyProgressDialog.show();
			}

			@Override
			protected ByteResult doInBackground(Object... params) {
				//查询空调信息
				byte[] dataCommond = AirConParse.getInstance().queryAirConInfo(mSubDeviceId);
				String sendData = BLNetworkParser.setData(BaseApplication.mControlDevice,
						dataCommond);
				String returnMSG = BaseApplication.mBlNetwork.requestDispatch(sendData);
				return BLNetworkParser.transResult(returnMSG, ByteResult.class);
			}
			@Override
			protected void onPostExecute(ByteResult result) {
				super.onPostExecute(result);
				// The dialog is dismissed before the result is examined, so it closes in all three
				// branches.
				mMyProgressDialog.dismiss();
				if(result!=null && result.getCode()==0){ //执行成功
					// Replaces any earlier status with the newly parsed one before the view is
					// redrawn.
					allcontrolinfo = AirConParse.getInstance().getAirConInfo(result.getData());
					initView();
				}else if(result!=null){
					// A nonzero code is turned into a readable message by ErrCodeParseUnit.
					CommonUnit.toastShow(AirInfoActivity.this, ErrCodeParseUnit.parser(getBaseContext(), result.getCode()));
				}else{
					// A null result, with no code at all, is reported as no access.
					CommonUnit.toastShow(AirInfoActivity.this, R.string.err_not_access);
				}
			}
		}
}
