/*
 * Shows one room: its title, its stored picture when one exists, and one swipeable page per
 * sub-device in that room, with a dot indicator. The Room arrives as a serializable extra under
 * DATA_ROOM. Its device MAC and room id choose both the picture path and the sub-devices read from
 * the database. Each sub-device becomes a DeviceControlFragment in the pager. settinnerrealTemp
 * merges incoming readings and shows the temperature for the sub-device on the current page.
 */
package com.quasalin.carryon.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.adapter.DeviceControlFragmentPagerAdapter;
import com.quasalin.carryon.common.BitMapHelpUnit;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.db.dao.SubDeviceDao;
import com.quasalin.carryon.db.data.Room;
import com.quasalin.carryon.db.data.SubDevice;
import com.quasalin.carryon.fragment.DeviceControlFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceControlActivity extends TitleActivity {

	/**
	 * Intent key for the Room extra; init casts it and reads its name at once, so callers must
	 * supply it.
	 */
	public static final String DATA_ROOM = "ROOM";

	private ViewPager mPagerAircon;
	private CirclePageIndicator mIndicator;

	private Room mRoom;
	private ImageView mIVRoomPic;
	private BitmapUtils mBitmapUtils;

	/**
	 * Readings keyed by sub-device id; they accumulate across calls, and a newer value replaces an
	 * older one for the same id.
	 */
	private HashMap<Integer, Float> realtemp_hashmap = new HashMap<Integer, Float>();
	private TextView innerrealtemp;

	/**
	 * Its order is the page order, so a pager index maps straight into this list.
	 */
	private List<SubDevice> listDevice;
	private DeviceControlFragmentPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.layout_device_control);
		findView();
		init();
		initView();
	}

	private void findView() {
		mIVRoomPic = (ImageView) findViewById(R.id.iv_room_pic);
		mPagerAircon = (ViewPager) findViewById(R.id.pager_aircon);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		innerrealtemp = (TextView) findViewById(R.id.tv_real_temp);
	}

	private void init() {
		setBackVisible();

		mRoom = (Room) getIntent().getSerializableExtra(DATA_ROOM);
		setTitle(mRoom.getRoomName());
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(mActivity);
		// For room id 5 this gives Settings.DEVICE_PATH, then the MAC as returned by
		// CommonUnit.clearMacSplit, then room_5.png.
		String picPath = String.format(Settings.DEVICE_PATH + File.separator + "%s" + File.separator + "room_%d.png", CommonUnit.clearMacSplit(mRoom.getDeviceMac()),
				mRoom.getRoomId());
		// The picture is only loaded when the file exists; otherwise the image view keeps what the
		// layout gives it.
		if (new File(picPath).exists()) {
			mBitmapUtils.display(mIVRoomPic, picPath, new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					((ImageView) container).setImageBitmap(bitmap);
				}

				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {

				}
			});
		}

		listDevice = new ArrayList<SubDevice>();

		// On SQLException the list stays empty and the pager gets no pages.
		try {
			SubDeviceDao subDeviceDao = mApplication.mHelper.getSubDeviceDao();
			listDevice.addAll(subDeviceDao.queryEqDeviceMacAndRoomID(mRoom.getDeviceMac(), mRoom.getRoomId()));
		} catch (SQLException e) {
			e.printStackTrace();
		}

		List<Fragment> listFragment = new ArrayList<Fragment>();

		for (SubDevice subDevice : listDevice) {
			DeviceControlFragment fragment = new DeviceControlFragment(subDevice);
			listFragment.add(fragment);
		}
		mAdapter = new DeviceControlFragmentPagerAdapter(getSupportFragmentManager(), listFragment);
		mPagerAircon.setAdapter(mAdapter);
		mIndicator.setViewPager(mPagerAircon);

	}

	private void initView() {

	}

	private void init_realtemp_view(float realtemp){
		// The float fills the format argument of temp_unit_hint.
		innerrealtemp.setText(getString(R.string.temp_unit_hint, realtemp));
	}

	public void settinnerrealTemp( HashMap<Integer, Float> newReadings ){

		// putAll keeps earlier readings for ids absent from newReadings.
		realtemp_hashmap.putAll(newReadings);

		// The page index is used directly in listDevice because pages were built in list order.
		int currentpageid = mPagerAircon.getCurrentItem();
		SubDevice subdevice = listDevice.get(currentpageid);

		// 当前页的设备没有温度数据时显示23
		float realtemp;
		if (subdevice != null&&realtemp_hashmap != null){
			// For example, readings {4=25.5} shown while the page of sub-device 7 is current give
			// 23.
			if (realtemp_hashmap.containsKey(subdevice.getSubDeviceId()))
				realtemp = realtemp_hashmap.get(subdevice.getSubDeviceId());
			else
				realtemp = 23;
		}else{
			realtemp = 23;
		}

		init_realtemp_view(realtemp);
	}



}
