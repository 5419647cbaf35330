/*
 * Lists the sub-devices of one controlling device. Each row shows the sub-device's name and the
 * name of the room it belongs to. The room is looked up through the application's database helper
 * by the controller's MAC address and the sub-device's room id.
 */
package com.quasalin.carryon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.db.dao.DatabaseHelper;
import com.quasalin.carryon.db.data.ManageDevice;
import com.quasalin.carryon.db.data.Room;
import com.quasalin.carryon.db.data.SubDevice;

import java.sql.SQLException;
import java.util.List;

public class EditdeviceSubdeiceListAdapter extends BaseAdapter {

	private List<SubDevice> mListSubDevice;

	private Context mContext;
	private LayoutInflater mInflater;
	private DatabaseHelper databasehelp;
	private Room room;
	private int mRoomId;
	/**
	 * The controller whose MAC, together with each sub-device's room id, selects the room.
	 */
	private ManageDevice mcontroldevice;

	public EditdeviceSubdeiceListAdapter(Context context,
			List<SubDevice> mlistSubDevice,ManageDevice device ) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mListSubDevice = mlistSubDevice;
		databasehelp =BaseApplication.mHelper;
		mcontroldevice = device;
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
		Holder hander;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.deviceedit_subdevice_list, null);
			hander = new Holder();
			hander.name = (TextView) convertView.findViewById(R.id.tv_aircon_name);
			hander.roomname = (TextView) convertView.findViewById(R.id.tv_allcontrolactivity_room_name);
			convertView.setTag(hander);
		} else {
			hander = (Holder) convertView.getTag();
		}
		SubDevice subDevice = mListSubDevice.get(position);
		hander.name.setText(mContext.getString(R.string.aircon_name,subDevice.getSubDeviceId()));
			// One database query per bind; an SQLException is printed, and the row is still drawn
			// using whatever the room field holds.
			try {
				room = databasehelp.getRoomDao().queryEqDeviceMacRoomID(mcontroldevice.getDeviceMac(), subDevice.getRoomId());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// When no room is found, the row shows the not-distributed text in place of a room
			// name.
			if (room != null) {
				hander.roomname.setText(room.getRoomName());
			} else {		
				hander.roomname.setText(R.string.air_not_distributed);
			}
		
		
		
		return convertView;
	}

	private class Holder {
		public TextView name;
		public TextView roomname;
	}

}
