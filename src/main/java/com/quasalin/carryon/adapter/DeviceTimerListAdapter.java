/*
 * Binds each air-conditioner timer entry to a row showing its power action, time, target
 * temperature, fan speed, mode and the weekdays it runs on. Weekdays and a repeat flag are read
 * from individual bits of the week byte. Tapping the power icon flips the entry's enabled flag in
 * place and updates the two icons straight away. Each bind resets every field from the entry, so
 * recycled rows never keep another entry's state.
 */
package com.quasalin.carryon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.quasalin.carryon.R;
import com.quasalin.carryon.common.BitMapHelpUnit;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.net.aircon.AirSingleTimerInfo;

import java.util.ArrayList;

public class DeviceTimerListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Entries are the caller's own objects, so the enable toggle below changes them for whoever
	 * holds the same list.
	 */
	private ArrayList<AirSingleTimerInfo> mTimerList= new ArrayList<AirSingleTimerInfo>();
	private BitmapUtils mBitmapUtils;
    private String[] windstringarray;
    private String[] modestringarray;
    private Context mContext;
	public DeviceTimerListAdapter(Context context,
			ArrayList<AirSingleTimerInfo> air_timer_setting_list) {
		mInflater = LayoutInflater.from(context);
		mTimerList = air_timer_setting_list;
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
		mContext = context;
		// Display strings indexed by the entry's raw values: fan speed by wind_speed minus one,
		// mode by mode directly.
		windstringarray = mContext.getResources().getStringArray(R.array.fan_speed_array);
		modestringarray = mContext.getResources().getStringArray(R.array.ModeArray);
	}

	@Override
	public int getCount() {
		return mTimerList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTimerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Hander hander;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_timer_adapter_list_layout, null);
			hander = new Hander();
			hander.icon = (ImageView) convertView.findViewById(R.id.iv_power);
			hander.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			hander.iv_repeat = (ImageView) convertView.findViewById(R.id.iv_repeat);
			hander.timericon = (ImageView) convertView.findViewById(R.id.iv_clock);
			hander.tv_monday=(TextView) convertView.findViewById(R.id.tv_monday);
			hander.tv_tuesday=(TextView) convertView.findViewById(R.id.tv_tuesday);
			hander.tv_wendnesday=(TextView) convertView.findViewById(R.id.tv_wendnesday);
			hander.tv_thursday=(TextView) convertView.findViewById(R.id.tv_thursday);
			hander.tv_friday=(TextView) convertView.findViewById(R.id.tv_friday);
			hander.tv_saturday=(TextView) convertView.findViewById(R.id.tv_saturday);
			hander.tv_sunday=(TextView) convertView.findViewById(R.id.tv_sunday);
			hander.tv_power = (TextView) convertView.findViewById(R.id.tv_power);
			hander.tv_temper = (TextView) convertView.findViewById(R.id.tv_temper);
			hander.tv_windspeed = (TextView) convertView.findViewById(R.id.tv_wind_speed);
			hander.tv_mode = (TextView) convertView.findViewById(R.id.tv_mode);
			convertView.setTag(hander);
		} else {
			hander = (Hander) convertView.getTag();
		}

		AirSingleTimerInfo airtiming_single_set = (AirSingleTimerInfo) getItem(position);

		// Only 0 and 1 set the label; any other value leaves whatever text the recycled row last
		// had.
		switch (airtiming_single_set.power) {
			case 0x00:
				hander.tv_power.setText("关");
				break;
			case 0x01:
				hander.tv_power.setText("开");
				break;
		}

		
		// Bit 7 drives the repeat icon: it is shown when that bit is 0 and hidden, but still
		// taking space, when it is 1.
		if (((airtiming_single_set.week >> 7)&0x01) == 0x00) {
			hander.iv_repeat.setVisibility(View.VISIBLE);
		} else {
			hander.iv_repeat.setVisibility(View.INVISIBLE);
		}
			// Hour and minute are zero-padded to two digits, so 7 and 5 show as "07:05".
			hander.tv_time.setText(String.format("%02d", airtiming_single_set.hour)
					+ ":"+ String.format("%02d", airtiming_single_set.minute));

		// The listener reads the entry again by position when tapped, and values other than 0 or 1
		// leave both the flag and the icons unchanged.
		hander.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AirSingleTimerInfo temp = (AirSingleTimerInfo) getItem(position);
				switch (temp.timper_on_off) {
					case 0x00:
						temp.timper_on_off = (byte) 0x01;
						hander.icon.setImageResource(R.drawable.on);
						hander.timericon.setImageResource(R.drawable.clock);
						break;
					case 0x01:
						temp.timper_on_off = (byte) 0x00;
						hander.icon.setImageResource(R.drawable.off);
						hander.timericon.setImageResource(R.drawable.clock_off);
						break;
				}
			}
		});
			
		// Set on every bind because the view may be recycled from a row with the opposite state.
		switch (airtiming_single_set.timper_on_off) {
			case 0x00:
				hander.icon.setImageResource(R.drawable.off);
				hander.timericon.setImageResource(R.drawable.clock_off);
				break;
			case 0x01:
				hander.icon.setImageResource(R.drawable.on);
				hander.timericon.setImageResource(R.drawable.clock);
				break;
		}
		
		// Temperature is stored in half degrees, so a value of 51 shows as "25.5℃".
		hander.tv_temper.setText(String.valueOf(airtiming_single_set.temper/2.0f)+"℃");
		// Fan speed starts at 1, so speed 1 uses the first array entry.
		hander.tv_windspeed.setText(windstringarray[(airtiming_single_set.wind_speed-1)]);
		hander.tv_mode.setText(modestringarray[(airtiming_single_set.mode)]);
		
		// Only the low 8 bits are compared; the text chosen here stays, while the Monday label's
		// visibility is set again by the bit-1 test below.
		if ((airtiming_single_set.week & 0xFF) == 0xFF) {
			hander.tv_monday.setVisibility(View.VISIBLE);
			hander.tv_monday.setText("每天");
		} else {
			hander.tv_monday.setVisibility(View.GONE);
			hander.tv_monday.setText("周一");
		}
		
			// Day bits run from bit 0 for Sunday through bit 6 for Saturday; for example week 0x3E
			// shows Monday to Friday and hides Sunday and Saturday.
			if (((airtiming_single_set.week)&0x01) == 0x01) {
				hander.tv_sunday.setVisibility(View.VISIBLE);
			} else {
				hander.tv_sunday.setVisibility(View.GONE);
			}
			
			if (((airtiming_single_set.week >> 1)&0x01) == 0x01) {
				hander.tv_monday.setVisibility(View.VISIBLE);
			} else {
				hander.tv_monday.setVisibility(View.GONE);
			}
			if (((airtiming_single_set.week >> 2)&0x01) == 0x01) {
				hander.tv_tuesday.setVisibility(View.VISIBLE);
			} else {
				hander.tv_tuesday.setVisibility(View.GONE);
			}
			if (((airtiming_single_set.week >> 3)&0x01) == 0x01) {
				hander.tv_wendnesday.setVisibility(View.VISIBLE);
			} else {
				hander.tv_wendnesday.setVisibility(View.GONE);
			}
			if (((airtiming_single_set.week>> 4)&0x01) == 0x01) {
				hander.tv_thursday.setVisibility(View.VISIBLE);
			} else {
				hander.tv_thursday.setVisibility(View.GONE);
			}
			if (((airtiming_single_set.week >> 5)&0x01) == 0x01) {
				hander.tv_friday.setVisibility(View.VISIBLE);
			} else {
				hander.tv_friday.setVisibility(View.GONE);
			}
			if (((airtiming_single_set.week >> 6)&0x01) == 0x01) {
				hander.tv_saturday.setVisibility(View.VISIBLE);
			} else {
				hander.tv_saturday.setVisibility(View.GONE);
			}
			// Minimum row height of 60 dp, converted to pixels.
			convertView.setMinimumHeight(CommonUnit.dip2px(mContext, 60));
		return convertView;
	}


	private class Hander {
		ImageView icon;
		TextView tv_time;
		ImageView iv_repeat;
		
		ImageView timericon;
		
		TextView tv_monday;
		TextView tv_tuesday;
		TextView tv_wendnesday;
		TextView tv_thursday;
		TextView tv_friday;
		TextView tv_saturday;
		TextView tv_sunday;
		
		TextView tv_power;
		TextView tv_temper;
		TextView tv_windspeed;
		TextView tv_mode;
	}
}
