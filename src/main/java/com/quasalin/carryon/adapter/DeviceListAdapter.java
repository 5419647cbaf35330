/*
 * Feeds a list view with managed devices, showing an icon, name, MAC and a connection status image
 * for each. The icon is read through the xUtils BitmapUtils loader from a per-device folder named
 * by the MAC without separators. The status is queried from the network library each time a row is
 * bound. Row views are recycled, with their child views cached in a Hander stored as the view tag.
 */
package com.quasalin.carryon.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.common.BitMapHelpUnit;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.db.data.ManageDevice;
import com.quasalin.carryon.net.BLNetworkParser;

import java.io.File;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<ManageDevice> mListDevice;
	private BitmapUtils mBitmapUtils;

	public DeviceListAdapter(Activity activity, List<ManageDevice> list) {
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
		mListDevice = list;
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(mActivity);
	}

	@Override
	public int getCount() {
		return mListDevice.size();
	}

	@Override
	public Object getItem(int position) {
		return mListDevice.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a newly inflated row gets its Hander attached here. The code below reads the tag
		// back, so it works the same for new and recycled views.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_devicelist, null);
			Hander hander = new Hander();

			hander.icon = (ImageView) convertView.findViewById(R.id.iv_device);
			hander.name = (TextView) convertView.findViewById(R.id.tv_name);
			hander.mac = (TextView) convertView.findViewById(R.id.tv_mac);
			hander.state = (ImageView) convertView.findViewById(R.id.iv_state);

			convertView.setTag(hander);
		}
		Hander hander = (Hander) convertView.getTag();

		ManageDevice device = (ManageDevice) getItem(position);

		// E.g. a device's icon path is DEVICE_PATH, then the MAC with separators removed, then
		// icon.png.
		String path = Settings.DEVICE_PATH + File.separator + CommonUnit.clearMacSplit(device.getDeviceMac()) + File.separator + "icon.png";

		// When the file is missing, the default device drawable is set, which also replaces an
		// icon left from a recycled row. A failed load leaves the ImageView as it was, since
		// onLoadFailed does nothing.
		if (new File(path).exists()) {
			mBitmapUtils.display(hander.icon, path, new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
				}

				@Override
				public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom form) {

					((ImageView) container).setImageBitmap(bitmap);
				}
			});

		} else {
			hander.icon.setImageResource(R.drawable.icon_device);
		}

		hander.name.setText(device.getDeviceName());
		hander.mac.setText(device.getDeviceMac());

		// Status is requested synchronously for each bound row, and only while the network object
		// exists. A status value of LOCAL shows the local image and REMOTE the online one.
		// Anything else, including a missing value, shows the offline one.
		if (BaseApplication.mBlNetwork != null) {
			String sendData = BLNetworkParser.getDeviceState(device.getDeviceMac());
			String returnMSG = BaseApplication.mBlNetwork.requestDispatch(sendData);
			String sState = BLNetworkParser.getStringParam("status", returnMSG);
			if ("LOCAL".equals(sState)) {
				hander.state.setImageResource(R.drawable.device_local);
			} else if ("REMOTE".equals(sState)) {
				hander.state.setImageResource(R.drawable.device_online);
			} else {
				hander.state.setImageResource(R.drawable.device_offline);
			}
		}

		return convertView;
	}

	private class Hander {

		ImageView icon;
		TextView name;
		TextView mac;
		ImageView state;

	}

}
