/*
 * Feeds a list view with air conditioner rows. Each row shows a name built from the sub-device id
 * and a checkbox telling whether the unit is placed in the room given to the constructor. Rows are
 * recycled through a Holder kept in the view tag. getView reads directly from the list reference
 * passed in, so changes the caller makes to that list appear when the list redraws.
 */
package com.quasalin.carryon.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quasalin.carryon.R;
import com.quasalin.carryon.db.data.SubDevice;

import java.util.List;

/**
 * 空调分类列表界面适配器
 * 
 */
public class AirconClassifyAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<SubDevice> mListSubDevice;
	private int mRoomId;

	public AirconClassifyAdapter(Context context, List<SubDevice> list, int roomId) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mListSubDevice = list;
		mRoomId = roomId;
	}

	@Override
	public int getCount() {
		return mListSubDevice.size();
	}

	@Override
	public Object getItem(int position) {
		return mListSubDevice.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_aircon_classified, null);
			holder = new Holder();
			holder.check = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.name = (TextView) convertView.findViewById(R.id.tv_aircon_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SubDevice device = mListSubDevice.get(position);

		Log.e("position = ", String.valueOf(position));

		/* 空调名称 */
		holder.name.setText(mContext.getString(R.string.aircon_name, device.getSubDeviceId()));
		/* 显示布设状态 */
		if (device.getRoomId() == mRoomId) {
			holder.check.setChecked(true);
		} else {
			holder.check.setChecked(false);
		}

		return convertView;
	}

	private class Holder {
		/** 选中/未选中 */
		public CheckBox check;
		/** 设备名称 */
		public TextView name;
	}

}
