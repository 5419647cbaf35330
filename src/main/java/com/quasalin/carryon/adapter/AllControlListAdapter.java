/*
 * Feeds a list view with air conditioner rows for picking units to control together. Each row
 * shows the unit name and the name of its room. The room is looked up in the database by the
 * current control device's MAC and the unit's room id. Each row also has a checkbox that is
 * checked when the unit's sub-device id is in the set passed to the constructor. That set is kept
 * by reference, so the caller can change the selection and redraw without building a new adapter.
 */
package com.quasalin.carryon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.db.dao.DatabaseHelper;
import com.quasalin.carryon.db.data.Room;
import com.quasalin.carryon.db.data.SubDevice;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllControlListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<SubDevice> mListSubDevice;
	private DatabaseHelper databasehelp;
	/* 记录房间 */
	private Room room;

	/**
	 * The constructor replaces this empty set with the caller's set, which holds sub-device ids
	 * tested with contains.
	 */
	private Set selectedairid = new HashSet();
	private int mRoomId;

	public AllControlListAdapter(Context context, List<SubDevice> list, Set<Integer> airId) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mListSubDevice = list;
		databasehelp = BaseApplication.mHelper;
		this.selectedairid = airId;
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
			convertView = mInflater.inflate(R.layout.allcontrol_aircon_list, null);
			holder = new Holder();
			holder.check = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.name = (TextView) convertView.findViewById(R.id.tv_aircon_name);
			holder.roomname = (TextView) convertView.findViewById(R.id.tv_allcontrolactivity_room_name);
			holder.frameLayout_select_all_control = (FrameLayout) convertView.findViewById(R.id.frameLayout_select_all_control);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SubDevice device = mListSubDevice.get(position);
		/* 空调名称 */
		holder.name.setText(mContext.getString(R.string.aircon_name, device.getSubDeviceId()));

		/* 显示布设状态 */
		try {
			// The room is looked up in the database each time a row is bound. When the lookup
			// yields no room, the row is labelled as not distributed instead of showing a room
			// name.
			room = databasehelp.getRoomDao().queryEqDeviceMacRoomID(BaseApplication.mControlDevice.getDeviceMac(), device.getRoomId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		/* 房间名字 */
		if (room != null) {
			holder.roomname.setText(room.getRoomName());
		}
		// 未分配房间
		else {
			holder.roomname.setText(R.string.air_not_distributed);
		}
		// Both cases are set because a recycled row keeps the previous row's check state. E.g.
		// with ids {2, 5} selected, units 2 and 5 are checked and all others cleared.
		if (selectedairid.contains(device.getSubDeviceId())) {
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

		public TextView roomname;

		/** 子框架Layout */
		public FrameLayout frameLayout_select_all_control;
	}
}
