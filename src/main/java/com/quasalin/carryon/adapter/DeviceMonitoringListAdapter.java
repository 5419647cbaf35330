/*
 * Shows rooms as groups and each room's air-conditioner sub-devices as children in an expandable
 * list, with a status line for every child. The constructor starts a background task that sends
 * one error-code query per sub-device through the shared network object. It fills a private map
 * that is merged into air_error_code on the UI thread, after which the list redraws. Until a
 * device has an entry it shows as a connection problem. A code of 0 marks it normal and makes its
 * row open the detail screen. Group position indexes both the room-name list and the room-id list,
 * so the two must stay aligned.
 */
package com.quasalin.carryon.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.activity.AirInfoActivity;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.db.data.SubDevice;
import com.quasalin.carryon.net.BLNetworkParser;
import com.quasalin.carryon.net.ByteResult;
import com.quasalin.carryon.net.aircon.AirConParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceMonitoringListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<String> groupnamelist = new ArrayList<String>();
	/**
	 * Room ids in the same order as groupnamelist; a group position is first turned into a room id
	 * here before childmap is consulted.
	 */
	private ArrayList<Integer> groupidlist = new ArrayList<Integer>();
	/**
	 * Sub-devices per room, keyed by room id; every id in groupidlist needs a non-null list here,
	 * or the child lookups and the background query throw.
	 */
	private HashMap<Integer, List<SubDevice>> childmap = new HashMap<Integer, List<SubDevice>>();
	/**
	 * Sub-device id to last reported error code; written only in onPostExecute and read in
	 * getChildView, so both run on the UI thread.
	 */
	private HashMap<Integer, Integer> air_error_code = new HashMap<Integer, Integer>();

	public DeviceMonitoringListAdapter(Context context,
			ArrayList<String> grouplist,
			HashMap<Integer, List<SubDevice>> childlist,
			ArrayList<Integer> RoomID) {
		this.groupnamelist = grouplist;
		this.childmap = childlist;
		this.groupidlist = RoomID;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// The task reads the same id list and child map the adapter displays, so rows drawn before
		// it finishes show the connection-abnormal state.
		QueryErrorCodeThread mQueryErrorCodeThread = new QueryErrorCodeThread();
		mQueryErrorCodeThread.execute(RoomID, childlist);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Two-step lookup: position to room id via groupidlist, then room id to that room's device
		// list in childmap.
		return childmap.get(groupidlist.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHander hander;
		boolean clickable = false;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.device_monitoring_adapter_childlayout, null);
			hander = new ChildHander();
			hander.airname = (TextView) convertView.findViewById(R.id.air_name);
			hander.airState = (TextView) convertView.findViewById(R.id.air_state);
			hander.Stateicon = (ImageView) convertView.findViewById(R.id.air_state_icon);
			hander.relative_layout_device_monitor = (RelativeLayout) convertView.findViewById(R.id.relative_layout_device_monitor);
			convertView.setTag(hander);
		} else {
			hander = (ChildHander) convertView.getTag();
		}
		final SubDevice device = childmap.get(groupidlist.get(groupPosition)).get(childPosition);
		hander.airname.setText(mContext.getString(R.string.aircon_name, device.getSubDeviceId()));
		// Three states: no entry means no valid reply was stored, 0 means normal, and any other
		// value is an error code.
		if(air_error_code.containsKey(device.getSubDeviceId())){
			int errorcode = air_error_code.get(device.getSubDeviceId());
			if (errorcode == 0) {
				clickable = true;
				hander.airState.setText(R.string.air_state_normal);
				hander.Stateicon.setImageResource(R.drawable.normal);
			} else {
				// The code is appended in hex after an "E", so an error code of 26 is shown as
				// "E1a".
				hander.airState.setText(mContext.getResources().getString(R.string.air_error_hint)+"E"+Integer.toHexString(errorcode));
				hander.Stateicon.setImageResource(R.drawable.malfunction);
			}
		}else{
			hander.airState.setText(R.string.air_connect_abnormal);
			hander.Stateicon.setImageResource(R.drawable.abnormal);
		}

		// Copied into a final local so the click listener can read it; it is true only for a
		// stored code of 0.
		final boolean clickable_param = clickable;
		hander.relative_layout_device_monitor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rows in the error or no-reply state ignore taps, and only a normal device sends
				// the device and its room name to AirInfoActivity.
				if(clickable_param){
					Intent intent = new Intent(mContext, AirInfoActivity.class);
					intent.putExtra("Subdeviceinfo_to_airinfoactivity", device);
					intent.putExtra("RoomNameinfo_to_airinfoactivity", groupnamelist.get(groupPosition));
					mContext.startActivity(intent);
				}		
			}
		});
		// Minimum row height of 30 dp, converted to pixels for this display.
		convertView.setMinimumHeight(CommonUnit.dip2px(mContext, 30));
		return convertView;
	}

	private class ChildHander {
		TextView airname;
		TextView airState;
		ImageView Stateicon;
		RelativeLayout relative_layout_device_monitor;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Same two-step lookup as getChild, so a room id missing from childmap throws here.
		return childmap.get(groupidlist.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupnamelist.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupnamelist.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHander hander;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.device_monitoring_adapter_grouplayout, null);
			hander = new GroupHander();
			hander.icon = (ImageView) convertView.findViewById(R.id.whether_click);
			hander.Roomname = (TextView) convertView.findViewById(R.id.room_name);
			hander.aircount = (TextView) convertView.findViewById(R.id.air_count);
			convertView.setTag(hander);
		} else {
			hander = (GroupHander) convertView.getTag();
		}
		hander.Roomname.setText((groupnamelist.get(groupPosition)));
		if (isExpanded) {
			hander.icon.setImageResource(R.drawable.arrow_down);
		} else {
			hander.icon.setImageResource(R.drawable.arrow);
		}
		// The count badge is taken from getChildrenCount, so it always matches the number of child
		// rows.
		hander.aircount.setText(String.valueOf(getChildrenCount(groupPosition)));
		convertView.setMinimumHeight(CommonUnit.dip2px(mContext, 55));
		return convertView;
	}

	private class GroupHander {
		ImageView icon;
		TextView Roomname;
		TextView aircount;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class QueryErrorCodeThread extends AsyncTask<Object, Void, ByteResult> {
		private int mSubDeviceId;
		private HashMap<Integer, List<SubDevice>> mchildmap = new HashMap<Integer, List<SubDevice>>();
		/**
		 * Filled on the background thread and handed to the shared map only in onPostExecute.
		 */
		private HashMap<Integer, Integer> air_error_code_temp = new HashMap<Integer, Integer>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ByteResult doInBackground(Object... params) {
			// Argument order is fixed by the constructor's execute call: room-id list first, then
			// the child map.
			ArrayList<Integer> roomIds = (ArrayList<Integer>) params[0];
			mchildmap = (HashMap<Integer, List<SubDevice>>) params[1];
			for(Integer roomId : roomIds){
				List<SubDevice> msubdevicelist = mchildmap.get(roomId);
				// Each sub-device's request runs one after another on this thread, so the results
				// appear together only once every room has been queried.
				for(SubDevice subdevice : msubdevicelist){
					byte[] errorquery = AirConParse.getInstance().queryErrorCode(subdevice.getSubDeviceId());
					String sendData = BLNetworkParser.setData(BaseApplication.mControlDevice, errorquery);
					String returnMSG = BaseApplication.mBlNetwork.requestDispatch(sendData);  	
					ByteResult result = BLNetworkParser.transResult(returnMSG, ByteResult.class);		
					// A null parse or a non-zero reply code stores nothing, so that device keeps
					// showing the connection-abnormal state.
					if(result != null){
						if(result.getCode()==0){
							int errorcode = AirConParse.getInstance().ParseErrorCodeInfo(result.getData());
							air_error_code_temp.put(subdevice.getSubDeviceId(), errorcode);
						}			
					}
				}
			}
			// The return value is not used; results travel through air_error_code_temp instead.
			return null;
		}
		
		@Override
		protected void onPostExecute(ByteResult result) {
			super.onPostExecute(result);
			// The merge happens on the UI thread, and the list then redraws its rows.
			air_error_code.putAll(air_error_code_temp);
			notifyDataSetChanged();
		}
	}
}
