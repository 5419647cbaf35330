/*
 * Displays and controls one air-conditioner sub-device and keeps that display current. While the
 * fragment is resumed, a background RefreshThread polls the device's status and timer list every
 * six seconds through BaseApplication.mBlNetwork. It decodes the replies with AirConParse into the
 * shared fields mInfo and mTimerInfo, then posts refreshView to the UI thread to redraw them. User
 * taps build a partial AirConInfo and run a ControlTask, which sets mincontrol so polled status is
 * dropped until the reply arrives, then merges the echoed fields into mInfo. Tapping the schedule
 * panel runs QueryCalendar, which fetches the timers and opens DeviceTimerListActivity with them.
 */
package com.quasalin.carryon.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.activity.DeviceControlActivity;
import com.quasalin.carryon.activity.DeviceTimerListActivity;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.db.data.SubDevice;
import com.quasalin.carryon.net.BLNetworkParser;
import com.quasalin.carryon.net.ByteResult;
import com.quasalin.carryon.net.ErrCodeParseUnit;
import com.quasalin.carryon.net.aircon.AirConInfo;
import com.quasalin.carryon.net.aircon.AirConParse;
import com.quasalin.carryon.net.aircon.AirTimerInfo;
import com.quasalin.carryon.view.BLWheelAlert;
import com.quasalin.carryon.view.ModePopupWindow;
import com.quasalin.carryon.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lint's fragment-constructor check is silenced because the only constructor takes the SubDevice
 * directly rather than reading it from an arguments bundle.
 */
@SuppressLint("ValidFragment")
public class DeviceControlFragment extends Fragment
{

	/**
	 * Sub-device whose id goes into every query and control command and keys
	 * innerrealtemp_hashmap.
	 */
	private SubDevice mAircon;
	private View mContentView;
	private ImageView mIVPower;
	private ImageView mIVFanSpeed;
	/**
	 * Overlay that refreshView shows while mInfo is still null and hides once a status reply has
	 * been parsed.
	 */
	private FrameLayout mLayoutConnecting;
	private TextView mTVMode;
	private TextView mTVTemp;

	/**
	 * Last known device state; stays null until the first accepted 24-byte status reply, then is
	 * replaced by each poll and patched field by field by ControlTask.
	 */
	private AirConInfo mInfo;
	/**
	 * Latest decoded timer list, written by the polling threads and read only by refreshView.
	 */
	private AirTimerInfo mTimerInfo;

	/**
	 * Current polling thread; its loop keeps running only while this field still points to it, so
	 * onPause ends it by setting this to null.
	 */
	private RefreshThread mRefreshThread;

	private AirConParse mparse;

	/**
	 * Cleared by onPause and checked by the polling loop alongside the thread identity.
	 */
	private boolean mInRefreshIng;

	private boolean mInQueryCalendarIng;

	private FrameLayout mLayoutTemp;

	private FrameLayout mLayoutFanSpeed;

	private FrameLayout mSchedule_flayout;

	private FrameLayout layout_pendulumleaf_speed;

	private ImageView pendulumleaf;

	private RadioGroup app_air_whocontrol;

	private TextView airNametextview;

	private RadioButton app_air_controlbutton;
	private RadioButton app_control;

	private TextView innerrealtemp;

	/**
	 * Mirrors mInfo.power: refreshView sets it true when power is 1 and false otherwise.
	 */
	private boolean whethercancontrol = false;
	private DeviceControlActivity parentActivity;
	/**
	 * Ten worker threads let several ControlTasks run their network calls in parallel instead of
	 * queueing on AsyncTask's shared serial executor.
	 */
	private ExecutorService FULL_TASK_EXECUTOR = Executors.newFixedThreadPool(10);
	
	/**
	 * Maps sub-device id to indoor sensor temperature in degrees; filled by the polling thread and
	 * handed to the host activity on each refreshView.
	 */
	private HashMap<Integer, Float> innerrealtemp_hashmap = new HashMap<Integer, Float>();

	/**
	 * True while a ControlTask or QueryCalendar is in flight; while it is set, polled status is
	 * discarded and polled timers are stored but not redrawn.
	 */
	private boolean mincontrol = false;
	/**
	 * Labels loaded in init; the schedule panel indexes them as wind_speed - 1 and mode.
	 */
	private String windstringarray[];
	private String modestringarray[];
	private RefreshCanlendarTimes mrefreshcanlendarThread;

	private LinearLayout lv_neartest_schedule;
	private LinearLayout lv_week_show;
	
	private TextView tv_time;
	private TextView tv_power;
	private TextView tv_temper;
	private TextView tv_windspeed;
	private TextView tv_mode;
	private TextView online_hint;
	private ImageView iv_repeat;

	private TextView tv_monday;
	private TextView tv_tuesday;
	private TextView tv_wendnesday;
	private TextView tv_thursday;
	private TextView tv_friday;
	private TextView tv_saturday;
	private TextView tv_sunday;

	/**
	 * Stores the device only; every view and resource lookup waits for onCreateView.
	 */
	public DeviceControlFragment(SubDevice aircon)
	{
		this.mAircon = aircon;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The order matters: findView fills the view fields, init sets parentActivity and the
		// label arrays, and only then can the listeners and the first refreshView use them.
		mContentView = inflater.inflate(R.layout.item_device_control_page, container, false);
		findView();
		init();
		setListener();
		initView();
		return mContentView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Set before the thread starts so its loop condition is already true on the first check.
		mInRefreshIng = true;

		// A non-null thread means polling is already running, so a repeated resume does not start
		// a second poller.
		if (mRefreshThread == null)
		{
			mRefreshThread = new RefreshThread(mAircon.getSubDeviceId());
			mRefreshThread.start();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// its threads end once the commands already sent are done
		FULL_TASK_EXECUTOR.shutdown();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mInRefreshIng = false;
		if (mRefreshThread != null)
		{
			// Wakes the worker from its sleep, and the worker then ends its loop.
			mRefreshThread.interrupt();
			mRefreshThread = null;
		}
	}

	private void findView() {
		mLayoutConnecting = (FrameLayout) mContentView.findViewById(R.id.layout_connecting);
		mIVPower = (ImageView) mContentView.findViewById(R.id.iv_power);
		mTVMode = (TextView) mContentView.findViewById(R.id.tv_mode);
		mTVTemp = (TextView) mContentView.findViewById(R.id.tv_temp);
		mIVFanSpeed = (ImageView) mContentView.findViewById(R.id.iv_fan_speed);
		mLayoutTemp = (FrameLayout) mContentView.findViewById(R.id.layout_temp);
		mLayoutFanSpeed = (FrameLayout) mContentView.findViewById(R.id.layout_fan_speed);

		layout_pendulumleaf_speed = (FrameLayout) mContentView.findViewById(R.id.layout_pendulumleaf_speed);
		pendulumleaf = (ImageView) mContentView.findViewById(R.id.iv_pendulumleafspeed);
		app_air_whocontrol = (RadioGroup) mContentView.findViewById(R.id.who_control_radiogroup);
		airNametextview = (TextView) mContentView.findViewById(R.id.air_number_display);
		online_hint = (TextView) mContentView.findViewById(R.id.tv_no_shedule_hint);
		app_air_controlbutton = (RadioButton) mContentView.findViewById(R.id.app_air_control);
		app_control = (RadioButton) mContentView.findViewById(R.id.app_control);
		// This view is looked up in the host activity's layout, not in this fragment's inflated
		// page.
		innerrealtemp = (TextView) getActivity().findViewById(R.id.tv_real_temp);

		mSchedule_flayout = (FrameLayout) mContentView.findViewById(R.id.Schedule_flayout);
		lv_neartest_schedule = (LinearLayout) mContentView.findViewById(R.id.lv_neartest_schedule);
		lv_week_show = (LinearLayout) mContentView.findViewById(R.id.lv_week_show);
		tv_time = (TextView) mContentView.findViewById(R.id.tv_Schedule_On_time);
		tv_monday = (TextView) mContentView.findViewById(R.id.tv_monday);
		tv_tuesday = (TextView) mContentView.findViewById(R.id.tv_tuesday);
		tv_wendnesday = (TextView) mContentView.findViewById(R.id.tv_wendnesday);
		tv_thursday = (TextView) mContentView.findViewById(R.id.tv_thursday);
		tv_friday = (TextView) mContentView.findViewById(R.id.tv_friday);
		tv_saturday = (TextView) mContentView.findViewById(R.id.tv_saturday);
		tv_sunday = (TextView) mContentView.findViewById(R.id.tv_sunday);
		tv_power = (TextView) mContentView.findViewById(R.id.tv_Schedule_Power);
		tv_temper = (TextView) mContentView.findViewById(R.id.tv_Schedule_temp_set);
		tv_windspeed = (TextView) mContentView.findViewById(R.id.tv_Schedule_Wind);
		tv_mode = (TextView) mContentView.findViewById(R.id.tv_Schedule_Mode);
		iv_repeat = (ImageView) mContentView.findViewById(R.id.iv_repeat);
	}

	private void init() {
		// The host must be a DeviceControlActivity, because refreshView passes the temperature map
		// to its settinnerrealTemp.
		parentActivity = (DeviceControlActivity) getActivity();
		mparse = AirConParse.getInstance();

		windstringarray = getResources().getStringArray(R.array.fan_speed_array);
		modestringarray = getResources().getStringArray(R.array.ModeArray);
	}

	private void setListener() {
		// Returning true consumes every touch on the connecting overlay, so while it is shown
		// touches do not reach the views beneath it.
		mLayoutConnecting.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mIVPower.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AirConInfo info = new AirConInfo();
				// Sends the opposite of the last polled power: 1 becomes 0, and any other value
				// becomes 1.
				info.power = mInfo.power == 1 ? 0 : 1;
				// executeOnExecutor exists only from Honeycomb on; older devices fall back to
				// plain execute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new ControlTask(mAircon.getSubDeviceId(), info)
							.executeOnExecutor(FULL_TASK_EXECUTOR);
				} else {
					new ControlTask(mAircon.getSubDeviceId(), info)
							.execute();
				}
			}
		});
		mTVMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup's row position is sent unchanged as the mode code, so its rows must
				// follow the same 0–4 order that refreshView decodes.
				new ModePopupWindow(getActivity(), mTVMode, new ModePopupWindow.OnItemClickCallBack() {
					@Override
					public void onClick(int position) {
						AirConInfo info = new AirConInfo();
						info.mode = position;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new ControlTask(mAircon.getSubDeviceId(), info)
									.executeOnExecutor(FULL_TASK_EXECUTOR);
						} else {
							new ControlTask(mAircon.getSubDeviceId(), info)
									.execute();
						}
					}
				}).show();
			}
		});
		mLayoutTemp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds 13 labels covering 18 to 30 degrees, one per wheel row.
				String strings[] = new String[13];
				for (int i = 0, j = 18; i < 13; i++, j++) {
					strings[i] = getString(R.string.temp_unit, j);
				}
				// The device stores temperature in half-degree units, so the starting row is temp
				// / 2 - 18; for example, 50 becomes row 7, which is 25 degrees.
				BLWheelAlert.showTextAlert(getActivity(), 0, mInfo.temp / 2 - 18, strings,
						new BLWheelAlert.OnAlertClick() {
							@Override
							public void onClick(int position) {
								AirConInfo info = new AirConInfo();
								// Converts the row back to half-degrees; row 5 is 23 degrees and
								// is sent as 46.
								info.temp = (position + 18) * 2;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new ControlTask(mAircon.getSubDeviceId(), info)
											.executeOnExecutor(FULL_TASK_EXECUTOR);
								} else {
									new ControlTask(mAircon.getSubDeviceId(), info).execute();
								}
							}
						});
			}
		});
		mLayoutFanSpeed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Fan speeds are 1-based on the device and 0-based on the wheel, so speed 2 opens
				// on row 1 and row 1 sends 2.
				BLWheelAlert.showTextAlert(getActivity(), 0, mInfo.fanSpeed - 1,
						DeviceControlFragment.this.getResources()
								.getStringArray(R.array.fan_speed_array), new BLWheelAlert.OnAlertClick() {
							@Override
							public void onClick(int position) {
								AirConInfo info = new AirConInfo();
								info.fanSpeed = position + 1;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new ControlTask(mAircon.getSubDeviceId(), info)
											.executeOnExecutor(FULL_TASK_EXECUTOR);
								} else {
									new ControlTask(mAircon.getSubDeviceId(), info).execute();
								}
							}
						});
			}
		});
		layout_pendulumleaf_speed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same 1-based mapping as the fan wheel; refreshView draws values 1–4 as fixed
				// positions and 5 as free swing.
				BLWheelAlert.showTextAlert(getActivity(), 0, mInfo.pendulumleaf - 1,
						DeviceControlFragment.this.getResources()
								.getStringArray(R.array.pendulumleaf_array), new BLWheelAlert.OnAlertClick() {
							@Override
							public void onClick(int position) {
								AirConInfo info = new AirConInfo();
								info.pendulumleaf = position + 1;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new ControlTask(mAircon.getSubDeviceId(), info)
											.executeOnExecutor(FULL_TASK_EXECUTOR);
								} else {
									new ControlTask(mAircon.getSubDeviceId(), info).execute();
								}
							}
						});
			}
		});
		app_air_controlbutton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Both buttons are restyled at once, before any reply, and the value sent is 0 for
				// this button and 1 for the other.
				app_air_controlbutton.setBackground(getResources().getDrawable(R.drawable.button_on));
				app_control.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_off));
				AirConInfo info = new AirConInfo();
				info.App_air_who_control = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new ControlTask(mAircon.getSubDeviceId(), info)
							.executeOnExecutor(FULL_TASK_EXECUTOR);
				} else {
					new ControlTask(mAircon.getSubDeviceId(), info).execute();
				}
			}
		});
		app_control.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				app_air_controlbutton.setBackground(getResources().getDrawable(R.drawable.button_off));
				app_control.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_on));
				AirConInfo info = new AirConInfo();
				info.App_air_who_control = 1;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new ControlTask(mAircon.getSubDeviceId(), info)
							.executeOnExecutor(FULL_TASK_EXECUTOR);
				} else {
					new ControlTask(mAircon.getSubDeviceId(), info).execute();
				}
			}
		});
		mSchedule_flayout.setOnClickListener(new View.OnClickListener() {			//日历方式查询设备

					@Override
					public void onClick(View v) {
						// Runs on the default executor, and its progress dialog is created in its
						// constructor here on the UI thread.
						new QueryCalendar(mAircon.getSubDeviceId()).execute();
					}
				});
	}


	private void initView() {
		// On the first call mInfo is normally still null, so this only shows the connecting
		// overlay until polling delivers data.
		refreshView();
	}
	
	//根据timer，找到最近的效设置
	private int findthenearest_timersetting(AirTimerInfo timerinfo){
		// Returns the index of the timer entry whose next firing is soonest, or -1 when no entry
		// has any of day bits 0–6 set.
		int result=-1;
		// Sentinel larger than any difference the formula below can produce, so the first matching
		// entry always replaces it.
		long min=12345678;
		long currentmills=System.currentTimeMillis();
		int weeknow=CommonUnit.getWeekByDate();
		int hournow=CommonUnit.getHourByMill(currentmills);
		int minutenow=CommonUnit.getMinByMill(currentmills);
		for(int i=0;i<timerinfo.timer_count;i++){
			for(int j=0;j<7;j++){
				int week=timerinfo.week[i];
				int hour=timerinfo.hour[i];
				int minute=timerinfo.minute[i];
				// Bit j of week[i] marks day j; each set day is scored separately and the entry
				// keeps its best score.
				if(((week)>>j&1)==1){
					// Scores days × 3600 + hours × 60 + minutes. For example, with now on day 1 at
					// 10:30 and an entry on day 3 at 08:00, the score is 2·3600 − 2·60 − 30 =
					// 7050.
					long temp_dif=(j-weeknow)*3600+(hour-hournow)*60+(minute-minutenow);
					// A negative score is a time already passed this week, so adding 7·3600 moves
					// it to the same slot next week.
					if(temp_dif<0){
						temp_dif=temp_dif+7*3600;
					}
					if(temp_dif<min){
						min=temp_dif;
						result=i;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Redraws every control from mInfo and the schedule panel from mTimerInfo; it is called only
	 * on the UI thread, from posted runnables, onPostExecute and initView.
	 */
	private synchronized void refreshView()
	{
		Log.d("_broadlink", "refreshView");
		if (mInfo == null)
		{
			mLayoutConnecting.setVisibility(View.VISIBLE);
		}
		else
		{
			mLayoutConnecting.setVisibility(View.GONE);
			// The title is formatted from the sub-device id.
			airNametextview.setText(getString(R.string.aircon_name, mAircon.getSubDeviceId()));
			// power
			if (mInfo.power == 1)
			{
				whethercancontrol = true;
				mIVPower.setImageResource(R.drawable.open);
			}
			else
			{
				mIVPower.setImageResource(R.drawable.close);
				whethercancontrol = false;

			}
			// mode
			switch (mInfo.mode)
			{
				// Codes 0–4 map to auto, dehumidify, cool, fan-only and heat; any other code
				// leaves the previous text and icon in place.
				case 0:
					mTVMode.setText(R.string.mode_auto);
					mTVMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_auto, 0, R.drawable.triangle_down, 0);
					break;
				case 1:
					mTVMode.setText(R.string.mode_dehumidifier);
					mTVMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_dehumidifier, 0,R.drawable.triangle_down, 0);
					break;
				case 2:
					mTVMode.setText(R.string.mode_cool);
					mTVMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_cool, 0, R.drawable.triangle_down, 0);
					break;
				case 3:
					mTVMode.setText(R.string.mode_blast);
					mTVMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_blast, 0,R.drawable.triangle_down, 0);
					break;
				case 4:
					mTVMode.setText(R.string.mode_heat);
					mTVMode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_heat, 0, R.drawable.triangle_down, 0);
					break;
				default:
					break;
			}

			// temp
			mTVTemp.setText(getString(R.string.temp_unit_hint, mInfo.temp / 2.0f));
			// fan speed
			switch (mInfo.fanSpeed)
			{
				// Only speeds 1–3 have icons; other values keep the previous image. Just above,
				// temperature is shown as temp / 2.0, so 45 is displayed as 22.5.
				case 1:
					mIVFanSpeed.setImageResource(R.drawable.fan_1);
					break;
				case 2:
					mIVFanSpeed.setImageResource(R.drawable.fan_2);
					break;
				case 3:
					mIVFanSpeed.setImageResource(R.drawable.fan_3);
					break;
				default:
					break;
			}

			// Leaf values 1–4 select fixed positions and 5 selects free swing; any other value
			// keeps the previous image.
			switch (mInfo.pendulumleaf)
			{
				case 1:
					pendulumleaf.setImageResource(R.drawable.leaf1);
					break;
				case 2:
					pendulumleaf.setImageResource(R.drawable.leaf2);
					break;
				case 3:
					pendulumleaf.setImageResource(R.drawable.leaf3);
					break;
				case 4:
					pendulumleaf.setImageResource(R.drawable.leaf4);
					break;
				case 5:
					pendulumleaf.setImageResource(R.drawable.leaf_free);
					break;
				default:
					break;
			}
			//app_air控制状态
			switch (mInfo.App_air_who_control){
				// Restores the control-source buttons from the device's reported value, overriding
				// the styling applied when a button was tapped.
				case 0:
					app_air_controlbutton.setBackground(getResources().getDrawable(R.drawable.button_on));
					app_control.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_off));
					break;
				case 1:
					app_control.setBackground(getResources().getDrawable(R.drawable.button_on));
					app_air_controlbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_off));
					break;
				default:
					break;
			}

			//内机传感器当前温度
			if(innerrealtemp_hashmap!=null)
			{
				// Passes the whole map, so the activity receives the readings of every sub-device
				// this fragment has polled so far.
				parentActivity.settinnerrealTemp(innerrealtemp_hashmap);
			}


			//历史查询到的日程
			if(mTimerInfo != null && mTimerInfo.timer_count>0){
				// With at least one timer, the "no schedule" hint is hidden and the nearest entry
				// is shown in its place.
				online_hint.setVisibility(View.GONE);
				lv_neartest_schedule.setVisibility(View.VISIBLE);
				lv_week_show.setVisibility(View.VISIBLE);

				// If no entry has a day bit set, the index is -1 and the rows are made visible
				// without being refilled.
				int i=findthenearest_timersetting(mTimerInfo);
				if(i != -1)
				{
					tv_temper.setText(getString(R.string.temp_unit_hint, mTimerInfo.temper[i] / 2.0f));
					// wind_speed is 1-based, so 1 picks the first label; mode is used directly as
					// an index.
					tv_windspeed.setText(windstringarray[mTimerInfo.wind_speed[i]-1]);
					tv_mode.setText(modestringarray[mTimerInfo.mode[i]]);
					switch (mTimerInfo.power[i])
					{
						case 0:
							// Power 0 shows the "off" label and 1 shows "on"; other values leave
							// the field as it was.
							tv_power.setText("关");
							tv_power.setVisibility(View.VISIBLE);
							break;
						case 1:
							tv_power.setText("开");
							tv_power.setVisibility(View.VISIBLE);
							break;
						default:
							break;
					}
					// Zero-pads both parts, so 7 and 5 are shown as 07:05.
					tv_time.setText(String.format("%02d", mTimerInfo.hour[i])+":"+String.format("%02d", mTimerInfo.minute[i]));
					// When all eight bits are set, the Monday label reads "every day"; otherwise
					// it is reset to "Monday". Its visibility is then decided again by bit 1
					// below.
					if((mTimerInfo.week[i]&0xff)==0xff){
						tv_monday.setVisibility(View.VISIBLE);
						tv_monday.setText("每天");
					}else{
						tv_monday.setVisibility(View.GONE);
						tv_monday.setText("周一");
					}
					// Bit 0 is Sunday and bits 1–6 are Monday to Saturday. For example, 0x22 shows
					// Monday and Friday.
					if((mTimerInfo.week[i]&0x01)==1){
						tv_sunday.setVisibility(View.VISIBLE);
					}else{
						tv_sunday.setVisibility(View.GONE);
					}
					if((mTimerInfo.week[i]>>1&0x01)==1){
						tv_monday.setVisibility(View.VISIBLE);
					}else{
						tv_monday.setVisibility(View.GONE);
					}
					if((mTimerInfo.week[i]>>2&0x01)==1){
						tv_tuesday.setVisibility(View.VISIBLE);
					}else{
						tv_tuesday.setVisibility(View.GONE);
					}
					if((mTimerInfo.week[i]>>3&0x01)==1){
						tv_wendnesday.setVisibility(View.VISIBLE);
					}else{
						tv_wendnesday.setVisibility(View.GONE);
					}
					if((mTimerInfo.week[i]>>4&0x01)==1){
						tv_thursday.setVisibility(View.VISIBLE);
					}else{
						tv_thursday.setVisibility(View.GONE);
					}
					if((mTimerInfo.week[i]>>5&0x01)==1){
						tv_friday.setVisibility(View.VISIBLE);
					}else{
						tv_friday.setVisibility(View.GONE);
					}
					if((mTimerInfo.week[i]>>6&0x01)==1){
						tv_saturday.setVisibility(View.VISIBLE);
					}else{
						tv_saturday.setVisibility(View.GONE);
					}

					// The repeat icon is shown when bit 7 is clear and hidden when it is set; 0xff
					// therefore shows "every day" with no icon.
					if(((mTimerInfo.week[i]>>7)&0x01)==0){
						iv_repeat.setVisibility(View.VISIBLE);
					}else{
						iv_repeat.setVisibility(View.GONE);
					}
				}
			}else{
				// With no timers, the rows are made INVISIBLE rather than GONE, so they still keep
				// their space in the layout.
				online_hint.setVisibility(View.VISIBLE);
				lv_neartest_schedule.setVisibility(View.INVISIBLE);
				lv_week_show.setVisibility(View.INVISIBLE);
			}
		}
	}

	/** 后台刷新的Thread */
	private class RefreshThread extends Thread
	{
		/**
		 * Both request strings are built once in the constructor and reused on every poll.
		 */
		private String mSendData;
		private int mSubDeviceId;
		private String canlendarsendData;


		/**
		 * 后台刷新空调信息
		 * 
		 */
		public RefreshThread(int subDeviceId)
		{
			this.mSubDeviceId = subDeviceId;
			// Uses mparse, so this thread can be created only after init has run.
			byte dataCommond[] = mparse.queryAirConInfo(subDeviceId);
			this.mSendData = BLNetworkParser.setData(BaseApplication.mControlDevice, dataCommond);

			//获取设备记录的日程
			byte dataCommond1[] = mparse.querySettimer(mSubDeviceId);
			canlendarsendData = BLNetworkParser.setData(BaseApplication.mControlDevice, dataCommond1);
		}

		/**
		 * 休眠，刷新线程被清除时停止休眠
		 * 
		 * @param millis
		 *            休眠时间（毫秒）
		 */
		private void msleep(int millis)
		{
			// Sleeps in 200 ms steps and stops early once mRefreshThread is null; the step count
			// truncates, so 1000 gives five steps and 150 gives none.
			int times = millis / 200;
			for (int i = 0; i < times;)
				if (mRefreshThread == null)
				{
					break;
				}
				else
				{
					SystemClock.sleep(200);
					i++;
				}
		}

		@Override
		public void run()
		{
			super.run();
			try {
				// Seeding with the sub-device id gives each device its own fixed start delay under
				// two seconds, which staggers the first requests of several fragments.
				Thread.sleep(new Random(mSubDeviceId).nextInt(2000));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// While a control or calendar query sets mincontrol, replies are dropped below. The
			// loop is restarted only by onResume after onPause has cleared mRefreshThread, and a
			// thread that onPause replaced ends even if the fragment resumed meanwhile.
			while (mInRefreshIng && mRefreshThread == this)
			{
				ByteResult result;
				// The status request and the timer request are sent one after the other, each
				// blocking this thread until its reply arrives.
				String returnMSG = BaseApplication.mBlNetwork.requestDispatch(mSendData);
				result = BLNetworkParser.transResult(returnMSG, ByteResult.class);

				String canlendarreturnMSG = BaseApplication.mBlNetwork.requestDispatch(canlendarsendData);
				ByteResult canlendarresult = BLNetworkParser.transResult(canlendarreturnMSG,ByteResult.class);

				// Status is accepted only when the reply succeeded, its payload is exactly 24
				// bytes and no control or calendar query is pending.
				if (result != null && result.getCode() == 0 && result.getData().length == 24 && !mincontrol)
				{
					CommonUnit.toHexString(result.getData());
					mInfo = mparse.getAirConInfo(result.getData());
					// Converts the raw sensor value to degrees, so a raw value of 130 becomes (130
					// − 80) / 2 = 25.0.
					innerrealtemp_hashmap.put(mSubDeviceId, (mInfo.innner_real_temper -80)/2f);
					// getActivity is null once the fragment is detached, and then nothing is
					// posted.
					if (getActivity() != null)
					{
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								refreshView();
							}
						});
					}
				}
				if (canlendarresult != null && canlendarresult.getCode() == 0)
				{
					// Stored even while mincontrol is set; only the redraw waits for the next
					// poll.
					mTimerInfo = mparse.parseTimerResult(canlendarresult.getData());
					if (!mincontrol && getActivity() != null)
					{
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshView();
							}
						});
					}
				}
				try {
					// Polls status and timers every 6 seconds; onPause interrupts the sleep.
					sleep(6000);
				} catch (InterruptedException e) {
					// An interrupt during the six-second wait comes from onPause and ends the
					// thread at once.
					break;
				}
			}
		}
	}
	/**
	 * Polls only the timer list, every six seconds, for as long as mInQueryCalendarIng is true and
	 * no control is pending.
	 */
	private class RefreshCanlendarTimes extends Thread{

		private int mSubDeviceId;
		private String canlendarsendData;

		public RefreshCanlendarTimes(int subDeviceId) {
			mSubDeviceId = subDeviceId;
			byte dataCommond1[] = mparse.querySettimer(mSubDeviceId);
			canlendarsendData = BLNetworkParser.setData(BaseApplication.mControlDevice, dataCommond1);
		}

		private void msleep(int millis)
		{
			int times = millis / 200;
			for (int i = 0; i < times; )
				if (mRefreshThread == null)
				{
					break;
				}
				else
				{
					SystemClock.sleep(200);
					i++;
				}
		}

		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(new Random(mSubDeviceId).nextInt(2000));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The loop ends as soon as a control or calendar query sets mincontrol, rather than
			// skipping that round.
			while (mInQueryCalendarIng && !mincontrol) {
				ByteResult canlendarresult;
				String canlendarreturnMSG = BaseApplication.mBlNetwork.requestDispatch(canlendarsendData);
				canlendarresult = BLNetworkParser.transResult(canlendarreturnMSG, ByteResult.class);
				if (canlendarresult != null && canlendarresult.getCode() == 0) {
					mTimerInfo = mparse.parseTimerResult(canlendarresult.getData());
					if (!mincontrol && getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshView();
							}
						});
					}
				}
				try {
					sleep(6000);
				} catch (InterruptedException e) {
					// An interrupt here is logged and the loop simply checks its condition again.
					e.printStackTrace();
				}
			}
		}
	}
	/** 控制Task */
	public class ControlTask extends AsyncTask<Void, Void, ByteResult>
	{
		/**
		 * Set when the user cancels the dialog; the reply is then ignored, though the request
		 * itself is not stopped.
		 */
		private boolean mCancel = false;
		private MyProgressDialog mMyProgressDialog;
		private int mSubDeviceId;
		private AirConInfo mControlInfo;

		/**
		 * 控制Task
		 * 
		 * @param subDeviceId
		 *            子设备Id
		 * @param info
		 *            控制信息
		 */
		public ControlTask(int subDeviceId, AirConInfo info)
		{
			this.mSubDeviceId = subDeviceId;
			this.mControlInfo = info;
		}

		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before the background work starts, so the dialog appears and
			// polling is paused before the command is sent.
			mMyProgressDialog = MyProgressDialog.createDialog(getActivity());
			mMyProgressDialog.setMessage(R.string.waiting);
			mMyProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog)
				{
					mCancel = true;
				}
			});
			mMyProgressDialog.show();
			mincontrol = true;

		}

		@Override
		protected ByteResult doInBackground(Void... params)
		{
			// Builds the device command from the partial AirConInfo, which carries only the
			// setting that was changed.
			byte dataCommond[] = mparse.setCommand(mSubDeviceId, mControlInfo);
			Log.e("_broadlink", "send:" + CommonUnit.toHexString(dataCommond));
			String sendData = BLNetworkParser.setData(BaseApplication.mControlDevice, dataCommond);
			String returnMSG = BaseApplication.mBlNetwork.requestDispatch(sendData);
			// Returns null when the reply cannot be parsed, and onPostExecute reports that as "not
			// accessible".
			return BLNetworkParser.transResult(returnMSG, ByteResult.class);
		}

		@Override
		protected void onPostExecute(ByteResult result)
		{
			super.onPostExecute(result);
			mMyProgressDialog.dismiss();
			// Polling resumes whether or not the dialog was cancelled; a cancelled reply is
			// dropped, and the next poll shows the state.
			mincontrol = false;
			if (!mCancel)
			{
				mincontrol = false;
				if (result != null && result.getCode() == 0)
				{
					Log.e("_broadlink", "rec111: Control return *** return_code=" + result.getCode());
					Log.e("_broadlink", "rec111:" + CommonUnit.toHexString(result.getData()));
					// The reply echoes the applied settings; only fields not marked
					// AirConInfo.UNUSED overwrite mInfo, so the other displayed values stay as
					// polled.
					AirConInfo info = mparse.parseCommand(result.getData());
					if (info.power != AirConInfo.UNUSED)
						mInfo.power = info.power;
					if (info.mode != AirConInfo.UNUSED)
						mInfo.mode = info.mode;
					if (info.fanSpeed != AirConInfo.UNUSED)
						mInfo.fanSpeed = info.fanSpeed;
					if (info.temp != AirConInfo.UNUSED)
						mInfo.temp = info.temp;
					if(info.pendulumleaf != AirConInfo.UNUSED)
						mInfo.pendulumleaf = info.pendulumleaf;
					if(info.App_air_who_control != AirConInfo.UNUSED)
						mInfo.App_air_who_control = info.App_air_who_control;
					if(info.innner_real_temper != AirConInfo.UNUSED)
						mInfo.innner_real_temper = info.innner_real_temper;
					// Redraws immediately instead of waiting up to six seconds for the next poll.
					refreshView();
				}
				else
				{
					if (result != null)
					{
						// A non-zero device code is turned into a message by ErrCodeParseUnit and
						// shown as a toast.
						CommonUnit.toastShow(getActivity(), ErrCodeParseUnit.parser(getActivity(), result.getCode()));
						Log.e("_broadlink", "rec111: not null" + result.getCode());
					}
					else
					{
						Log.e("_broadlink", "rec111: result== null");
						CommonUnit.toastShow(getActivity(), R.string.err_not_access);
					}
				}
			}

		}
	}

	/**
	 * One-shot timer query launched from the schedule panel; on success it opens
	 * DeviceTimerListActivity with the decoded timers and the sub-device id.
	 */
	public class QueryCalendar extends AsyncTask<Void, Void, ByteResult>
	{
		private boolean mCancel = false;
		private MyProgressDialog mMyProgressDialog;
		private int mSubDeviceId;


		public QueryCalendar(int subDeviceId)
		{
			this.mSubDeviceId = subDeviceId;
			// The dialog is built in the constructor, so the task must be created while the
			// fragment is attached to its activity.
			mMyProgressDialog = MyProgressDialog.createDialog(getActivity());
			mMyProgressDialog.setMessage(R.string.waiting);
			mMyProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mCancel = true;
				}
			});
		}


		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mMyProgressDialog.show();
			// Pauses the polled redraws so they do not repaint the page while the timer query
			// runs.
			mincontrol = true;

		}

		@Override
		protected ByteResult doInBackground(Void... params)
		{
			// Sends the same timer query that the polling thread uses, but waits for this reply
			// behind a progress dialog.
			byte dataCommond[] = mparse.querySettimer(mSubDeviceId);
			CommonUnit.toHexString(dataCommond);
			String sendData = BLNetworkParser.setData(BaseApplication.mControlDevice, dataCommond);
			String returnMSG = BaseApplication.mBlNetwork.requestDispatch(sendData);
			return BLNetworkParser.transResult(returnMSG, ByteResult.class);
		}

		@Override
		protected void onPostExecute(ByteResult result)
		{
			super.onPostExecute(result);
			mMyProgressDialog.dismiss();
			// Polling resumes after the query, whether it succeeded or failed.
			mincontrol = false;
			// A cancelled query opens nothing.
			if (mCancel)
				return;
			if (result != null && result.getCode() == 0)
			{
				CommonUnit.toHexString(result.getData());
				AirTimerInfo timerinfo = mparse.parseTimerResult(result.getData());
				// Already cleared above, so a failed query resumes polling as well.
				mincontrol = false;
				Intent intent = new Intent(getActivity(), DeviceTimerListActivity.class);
				// The extras pass the decoded AirTimerInfo and the sub-device id under these keys,
				// which the timer list activity reads.
				intent.putExtra("Timer_setting_query_result", timerinfo);
				intent.putExtra("subdeviceid", mSubDeviceId);
				startActivity(intent);

			}
			else
			{
				if (result != null)
				{
					CommonUnit.toastShow(getActivity(), ErrCodeParseUnit.parser(getActivity(), result.getCode()));
				}
				else
				{
					CommonUnit.toastShow(getActivity(), R.string.err_not_access);
				}
			}

		}
	}
}
