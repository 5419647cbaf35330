/*
 * Builds a pair of air-conditioner timers, one that powers the unit on and one that powers it off,
 * and returns them to the calling screen. Two switches choose which timers are returned. Mode,
 * temperature, fan speed and repeat days picked here are written into both timers, while each
 * timer has its own time. Repeat days come back from CanlendarRepeatActivity as a seven-entry
 * array that is turned into a one-bit-per-day mask. The save action validates the choices, can
 * mark both masks as non-repeating, and puts the enabled timers into the result intent.
 */
package com.quasalin.carryon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalin.carryon.R;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.net.aircon.AirSingleTimerInfo;
import com.quasalin.carryon.view.BLWheelAlert;
import com.quasalin.carryon.view.SunrainDoubleWheelAlert;

public class AddCanlenderActivity extends TitleActivity {

	private RelativeLayout repeat_relativelayout, on_time_relativelayout,
			off_time_relativelayout;
	private RelativeLayout temper_set_relativelayout, wind_speed_relativelayout,
			mode_set_relativelayout;
	// 重复：1为开状态；0为关状态
	private int repeatflag = 1;
	private TextView tv_on_time, tv_off_time;
	private TextView tv_mode, tv_wind_speed, tv_temper, tv_repeat_hint;
	private AirSingleTimerInfo poweron_air_add_timerset, poweroff_air_add_timerset;

	private ImageView iv_on, iv_off, repeatimage;
	/**
	 * Request code for the repeat-day picker, matched in onActivityResult.
	 */
	private int requestcode_fromAddCanlendartActivity = 2;

	/**
	 * One entry per weekday, 1 meaning selected, in the order of week_array.
	 */
	private int[] repeat = new int[7];

	private Context mContext;
	/**
	 * Switch states: 1 includes that timer in the result. The on-timer starts enabled and the
	 * off-timer starts disabled.
	 */
	private int poweronset = 1;
	private int poweroffset = 0;

	private int on_hourtime, on_minutetime;
	private int off_hourtime, off_minutetime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_add_calendar_layout);

		findView();
		init();
		setListener();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findView() {
		tv_on_time = (TextView) findViewById(R.id.tv_canlendar_on_time);
		tv_off_time = (TextView) findViewById(R.id.tv_canlendar_off_time);
		tv_mode = (TextView) findViewById(R.id.tv_mode_heat);
		tv_wind_speed = (TextView) findViewById(R.id.tv_wind_speed_set);
		tv_temper = (TextView) findViewById(R.id.tv_temper_set);

		iv_on = (ImageView) findViewById(R.id.iv_canlendar_on);
		iv_off = (ImageView) findViewById(R.id.im_calendar_off);

		repeat_relativelayout = (RelativeLayout) findViewById(R.id.repeat_relativelayout);
		on_time_relativelayout = (RelativeLayout) findViewById(R.id.rl_canlendar_on_time);
		off_time_relativelayout = (RelativeLayout) findViewById(R.id.rl_canlendar_off_time);
		temper_set_relativelayout = (RelativeLayout) findViewById(R.id.rl_temper_set);
		wind_speed_relativelayout = (RelativeLayout) findViewById(R.id.rl_wind_speed_set);
		mode_set_relativelayout = (RelativeLayout) findViewById(R.id.rl_mode_heat);

		tv_repeat_hint = (TextView) findViewById(R.id.tv_calendar_repeat_set);
		repeatimage = (ImageView) findViewById(R.id.iv_repeat_on);
	}

	private void init() {
		mContext = this;
		setBackVisible();
		setTitle(R.string.calendar_add);
		setRightClickListener(R.string.save, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkdata()){
					if(repeatflag == 0){
						// With repeat switched off, bit 7 is set on both masks, above the seven
						// day bits built by getweekvalue.
						poweroff_air_add_timerset.week |= 0x80;
						poweron_air_add_timerset.week |= 0x80;
					}
					Intent intent = new Intent();
					// Only enabled timers get an extra, so the caller may receive one timer or
					// both.
					if(poweronset == 1){
						intent.putExtra("poweron_timer_set", poweron_air_add_timerset);
					}
					if(poweroffset == 1){
						intent.putExtra("poweroff_timer_set", poweroff_air_add_timerset);
					}
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		// Defaults: the on-timer has power 1 and the off-timer starts at 18:00; the on-timer keeps
		// whatever time the info class starts with until one is picked.
		poweron_air_add_timerset = new AirSingleTimerInfo();
		poweroff_air_add_timerset = new AirSingleTimerInfo();
		poweron_air_add_timerset.power = 1;
		poweroff_air_add_timerset.hour = 18;
		poweroff_air_add_timerset.minute = 0;
	}
	
	/**
	 * Returns false after showing a toast when no timer is enabled, when no day has been picked,
	 * or when both timers are enabled at the same hour and minute.
	 */
	private boolean checkdata(){
		if(poweronset == 0 && poweroffset == 0){
			CommonUnit.toastShow(mContext, R.string.err_choose_on_or_off);
			return false;
		}
		if(poweroff_air_add_timerset.week == 0 || poweroff_air_add_timerset.week == 0){
			CommonUnit.toastShow(mContext, R.string.hint_must_choose_week);
			return false;
		}
		if(poweronset == 1 && poweroffset == 1){
			if(poweron_air_add_timerset.hour == poweroff_air_add_timerset.hour 
					&& poweron_air_add_timerset.minute == poweroff_air_add_timerset.minute) {
				CommonUnit.toastShow(mContext, R.string.err_same_day_same_time);
				return false;
			}
		}
		return true;
	}

	private void setListener() {

		repeat_relativelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplication(),
						CanlendarRepeatActivity.class);
				// The picker is seeded with the on-timer's mask, which onActivityResult keeps
				// equal to the off-timer's.
				intent.putExtra("week", poweron_air_add_timerset.week);
				startActivityForResult(intent,
						requestcode_fromAddCanlendartActivity);
			}
		});

		iv_on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (poweronset) {
				case 0:
					iv_on.setImageResource(R.drawable.on);
					poweronset = 1;
					// Only the on-timer's power field follows its switch; the off-timer's switch
					// changes just whether that timer is returned.
					poweron_air_add_timerset.power = 1;
					break;

				case 1:
					iv_on.setImageResource(R.drawable.off);
					poweronset = 0;
					poweron_air_add_timerset.power = 0;
					break;
				}

			}
		});

		repeatimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (repeatflag) {
				case 0:
					repeatflag = 1;
					repeatimage.setImageResource(R.drawable.on);
					break;

				case 1:
					repeatflag = 0;
					repeatimage.setImageResource(R.drawable.off);
					break;
				}
			}
		});

		iv_off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (poweroffset) {
				case 0:
					iv_off.setImageResource(R.drawable.on);
					poweroffset = 1;
					break;

				case 1:
					iv_off.setImageResource(R.drawable.off);
					poweroffset = 0;
					break;
				}

			}
		});

		on_time_relativelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SunrainDoubleWheelAlert(AddCanlenderActivity.this, poweron_air_add_timerset.hour, poweron_air_add_timerset.minute, 
						new SunrainDoubleWheelAlert.OnDoubleWheelConfirm() {
					
					@Override
					public void onConfirm(int hour, int min) {
						// A pick of 00:00 is dropped, leaving the earlier time and label
						// unchanged.
						if(hour != 0 || min != 0){
							tv_on_time.setText(String.format("%02d:%02d", hour, min));
							poweron_air_add_timerset.hour = (byte)hour;
							poweron_air_add_timerset.minute = (byte)min;
						}
					}
				}).show();
			}
		});

		off_time_relativelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SunrainDoubleWheelAlert(AddCanlenderActivity.this, poweroff_air_add_timerset.hour, poweroff_air_add_timerset.minute, 
						new SunrainDoubleWheelAlert.OnDoubleWheelConfirm() {
					
					@Override
					public void onConfirm(int hour, int min) {
						// Same 00:00 rule as the on time.
						if(hour != 0 || min != 0){
							tv_off_time.setText(String.format("%02d:%02d", hour, min));
							poweroff_air_add_timerset.hour = (byte)hour;
							poweroff_air_add_timerset.minute = (byte)min;
						}
					}
				}).show();
			}
		});

		mode_set_relativelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String[] modestring = getResources().getStringArray(
						R.array.ModeArray);
				BLWheelAlert.showTextAlert(mActivity, 0,
						poweron_air_add_timerset.mode, modestring,
						new BLWheelAlert.OnAlertClick() {

							@Override
							public void onClick(int value) {
								// Mode is shared by both timers and stored as the wheel index into
								// ModeArray.
								poweron_air_add_timerset.mode = (byte) value;
								poweroff_air_add_timerset.mode = (byte) value;
								tv_mode.setText(modestring[value]);
							}
						});
			}
		});

		temper_set_relativelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Thirteen entries cover 18 to 30 degrees in whole steps.
				String[] temps = new String[13];
				for (int i = 0, temp = 18; i < 13; i++, temp++) {
					temps[i] = getString(R.string.temp_unit, temp);
				}
				// Temperature is stored doubled, so the wheel index is temper/2-18; for example, a
				// stored 44 selects index 4, which is 22 degrees.
				BLWheelAlert.showTextAlert(mActivity, 0, poweron_air_add_timerset.temper/2-18,
						temps, new BLWheelAlert.OnAlertClick() {

							@Override
							public void onClick(int value) {
								// Converts the index back to doubled degrees: index 4 gives
								// (4+18)*2 = 44, shown as 22.0.
								poweron_air_add_timerset.temper = (byte) ((value + 18) * 2);
								poweroff_air_add_timerset.temper = (byte) ((value + 18) * 2);
								tv_temper.setText(getString(R.string.temp_unit_hint, (float)poweron_air_add_timerset.temper/2.0f));
							}
						});
			}
		});

		wind_speed_relativelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String[] windstring = getResources().getStringArray(
						R.array.fan_speed_array);
				// Fan speed is stored one-based, so the wheel index is one less than the stored
				// value.
				BLWheelAlert.showTextAlert(mActivity, 0,
						poweron_air_add_timerset.wind_speed - 1, windstring,
						new BLWheelAlert.OnAlertClick() {

							@Override
							public void onClick(int value) {
								poweron_air_add_timerset.wind_speed = (byte) (value + 1);
								poweroff_air_add_timerset.wind_speed = (byte) (value + 1);
								tv_wind_speed.setText(windstring[value]);
							}
						});
			}
		});
	}

	private void initView() {
	}

	@Override
	protected void onActivityResult(int requestcode, int resultCode,
			Intent intent) {
		if (requestcode == requestcode_fromAddCanlendartActivity
				&& resultCode == RESULT_OK) {
			super.onActivityResult(requestcode, resultCode, intent);
			// The repeat screen returns an int array under the "repeat" key.
			repeat = (int[]) intent.getExtras().getSerializable("repeat");
			tv_repeat_hint.setText(getweeks(repeat));
			byte week = getweekvalue(repeat);
			poweron_air_add_timerset.week = week;
			poweroff_air_add_timerset.week = week;
		}
	}

	// 获取重复的天数
	private String getweeks(int[] repeat) {
		// Each selected day's name is prefixed with two spaces; no selection gives an empty
		// string.
		String selectWeek = "";
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);
		for (int i = 0; i < repeat.length; i++) {
			if (repeat[i] == 1) {
				selectWeek += "  " + weeksStrings[i];
			}
		}
		return selectWeek;
	}
	
	/**
	 * Bit i of the mask is repeat[i]. The loop ORs in each entry from day 6 down to day 0 and
	 * shifts after each one, so the final right shift undoes the extra shift. For {1,0,1,0,0,0,0}:
	 * days 6 to 3 leave 0, day 2 gives 1 then 2, day 1 gives 4, day 0 gives 5 then 10, and 10>>1 =
	 * 5.
	 */
	private byte getweekvalue(int[] repeat) {
		int value = 0;
		for (int i = 6; i >= 0; i--) {
			value = (value | repeat[i]);
			value = value << 1;
		}
		return (byte) (value >> 1);
	}
}
