/*
 * Lets the user create a room or edit an existing one for the controlled device, naming it,
 * choosing a picture and assigning sub-devices to it. The room comes from the ROOM_DATA intent
 * extra; if that extra is absent, a new room is built with id -1. Sub-devices are loaded once into
 * two lists that the list taps then change in memory. The picture flow runs camera or gallery,
 * then CropActivity, and keeps the cropped bitmap in tempBitmap. Nothing is written until Save,
 * when saveRoomTask stores the room, the changed sub-devices and the picture files off the UI
 * thread, then closes the screen.
 */
package com.quasalin.carryon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.BitmapUtils;
import com.quasalin.carryon.R;
import com.quasalin.carryon.adapter.AirconClassifyAdapter;
import com.quasalin.carryon.common.BitMapHelpUnit;
import com.quasalin.carryon.common.BitmapUtil;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.common.FileUtils;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.db.dao.SubDeviceDao;
import com.quasalin.carryon.db.data.Room;
import com.quasalin.carryon.db.data.SubDevice;
import com.quasalin.carryon.view.BLListAlert;
import com.quasalin.carryon.view.BLListAlert.OnAlertSelectId;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoomEditActivity extends TitleActivity {

	public static final String ROOM_DATA = "ROOM_DATA";

	private ImageView mIVRoomPic;
	private EditText mETRoomName;

	private LinearLayout mLayoutClassified;
	private LinearLayout mLayoutUnclassified;

	private ListView mLVClassified;
	private ListView mLVUnclassified;

	/**
	 * Devices already in this room; rows are toggled in place and read back when the room is
	 * saved.
	 */
	private List<SubDevice> mListClassified;
	/**
	 * Devices with room id 0 (in no room); devices that belong to other rooms are in neither list.
	 */
	private List<SubDevice> mListUnclassified;

	private AirconClassifyAdapter mAdapterClassified;
	private AirconClassifyAdapter mAdapterUnclassified;

	private BitmapUtils mBitmapUtils;

	private Room mRoom;
	/**
	 * True when no Room was passed in; it decides the title and which save branch runs.
	 */
	private boolean mNewRoom;

	/**
	 * Format templates with one %d for the room id, built in init, e.g. id 5 gives
	 * ".../room_5.png" and ".../room_5_mini.png" under the device's folder.
	 */
	private String savePath;
	private String miniSavePath;

	private Context mContext = this;

	private String clearMac;

	/**
	 * Cropped picture waiting to be saved; it stays null unless a crop succeeds.
	 */
	private Bitmap tempBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.layout_room_edit);
		findView();
		init();
		setListener();
		initView();
	}

	private void findView() {
		mIVRoomPic = (ImageView) findViewById(R.id.iv_room_pic);
		mETRoomName = (EditText) findViewById(R.id.et_room_name);

		mLayoutClassified = (LinearLayout) findViewById(R.id.layout_classified);
		mLayoutUnclassified = (LinearLayout) findViewById(R.id.layout_unclassified);

		mLVClassified = (ListView) findViewById(R.id.lv_classified);
		mLVUnclassified = (ListView) findViewById(R.id.lv_unclassified);
	}

	private void init() {
		setBackVisible();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(mActivity);
		// The id -1 marks an unsaved room, and the camera cache file name and crop extras also
		// carry that id.
		mRoom = (Room) getIntent().getSerializableExtra(ROOM_DATA);
		if (mRoom == null) {
			mRoom = new Room();
			mRoom.setRoomId(-1);
			mRoom.setDeviceMac(mApplication.mControlDevice.getDeviceMac());
			mRoom.setRoomName("");
			mNewRoom = true;
		} else {
			mNewRoom = false;
		}
		mListClassified = new ArrayList<SubDevice>();
		mListUnclassified = new ArrayList<SubDevice>();
		try {

			// 获取子设备
			SubDeviceDao subDeviceDao = mApplication.mHelper.getSubDeviceDao();
			List<SubDevice> listSubDevice = subDeviceDao
					.queryEqDeviceMac(mApplication.mControlDevice.getDeviceMac());
			// The room's id is compared against each device, so for a new room (id -1) the
			// classified list only fills if a device already carries -1.
			for (SubDevice subDevice : listSubDevice) {
				if (subDevice.getRoomId() == mRoom.getRoomId()) {
					mListClassified.add(subDevice);
				} else if (subDevice.getRoomId() == 0) {
					mListUnclassified.add(subDevice);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (mNewRoom) {
			setTitle(R.string.room_add);
			// A new room has no devices yet, so its assigned section starts hidden; initView also
			// hides either section when its list is empty.
			mLayoutClassified.setVisibility(View.GONE);
		} else {
			setTitle(R.string.room_edit);
			if (mListClassified.size() > 0) {
				mLayoutClassified.setVisibility(View.VISIBLE);
			}
		}

		mAdapterClassified = new AirconClassifyAdapter(mActivity,
				mListClassified, mRoom.getRoomId());
		mAdapterUnclassified = new AirconClassifyAdapter(mActivity,
				mListUnclassified, mRoom.getRoomId());
		mLVClassified.setAdapter(mAdapterClassified);
		mLVUnclassified.setAdapter(mAdapterUnclassified);

		// Both paths depend on the room's device MAC, so a room's picture files sit in that
		// device's folder.
		clearMac = CommonUnit.clearMacSplit(mRoom.getDeviceMac());
		savePath = Settings.DEVICE_PATH + File.separator + clearMac
				+ File.separator + "room_%d.png";
		miniSavePath = Settings.DEVICE_PATH + File.separator + clearMac
				+ File.separator + "room_%d_mini.png";
	}

	private void setListener() {
		setRightClickListener(R.string.save, 0, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name shows a toast and stops the save.
				if (TextUtils.isEmpty(mETRoomName.getText())) {
					CommonUnit.toastShow(mActivity,
							R.string.err_room_name_empt);
				} else {
					new saveRoomTask().execute();
				}
			}
		});

		mLVClassified.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SubDevice subDevice = mListClassified.get(position);
				// A tap flips the device between this room and room 0; a device with any other id
				// is left as it is, and the adapter is refreshed to show the new state.
				if (subDevice.getRoomId() == mRoom.getRoomId()) {
					subDevice.setRoomId(0);
				} else if (subDevice.getRoomId() == 0) {
					subDevice.setRoomId(mRoom.getRoomId());
				}
				mAdapterClassified.notifyDataSetChanged();
			}
		});

		mLVUnclassified.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SubDevice subDevice = mListUnclassified.get(position);
				if (subDevice.getRoomId() == mRoom.getRoomId()) {
					subDevice.setRoomId(0);
				} else if (subDevice.getRoomId() == 0) {
					subDevice.setRoomId(mRoom.getRoomId());
				}
				mAdapterUnclassified.notifyDataSetChanged();
			}
		});
		mIVRoomPic.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				BLListAlert.showAlert(mContext,
						mContext.getString(R.string.device_edit_tag),
						mContext.getResources().getStringArray(
								R.array.chose_picture_array), null,
						new OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// Choice 0 opens the camera and choice 1 opens the gallery; any
								// other value does nothing.
								switch (whichButton) {
								case 0:
									initCamera();
									break;
								case 1:
									starrtToImage();
									break;
								default:
									break;
								}
							}
						}, null);
				// Returning true consumes the long press, so no normal click follows it.
				return true;
			}
		});
	}
	private void initCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
				null);
		// The photo goes to a cache file named after the room id, and onActivityResult builds the
		// same path to find it.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				Settings.CACHE_PATH, mRoom.getRoomId() + "_temp_image.png")));
		mActivity.startActivityForResult(intent,
				1);

	}

	private void starrtToImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mActivity.startActivityForResult(intent,
				2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED)
			return;
		// 拍照返回，裁剪图片
		if (requestCode == 1) {
			// The camera result is handled before the null-data check, because the photo is read
			// from the cache file and not from the returned intent.
			startPhotoZoom(
					null,
					Settings.CACHE_PATH + File.separator + mRoom.getRoomId()
							+ "_temp_image.png");
		}
		if (data == null)
			return;
		if (requestCode == 2) {
			startPhotoZoom(data.getData(), null);
		}
		if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				// The crop screen returns a file path in the "data" extra; the bitmap is shown as
				// a circle at once but is only saved in saveRoomTask.
				Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(data
						.getStringExtra("data")));
				tempBitmap = bitmap;
				mIVRoomPic.setImageDrawable(new BitmapDrawable(BitmapUtil
						.toImageCircle(bitmap)));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		if (mListClassified.size() == 0) {
			mLayoutClassified.setVisibility(View.GONE);
		}
		if (mListUnclassified.size() == 0) {
			mLayoutUnclassified.setVisibility(View.GONE);
		}
		mETRoomName.setText(mRoom.getRoomName());
		// For a new room this looks for room_-1.png, and no picture is set if no bitmap comes
		// back.
		Bitmap roombitmap = BitmapUtil.getBitmapFromFile(new File(String
				.format(savePath, mRoom.getRoomId())));
		if (roombitmap != null) {
			mIVRoomPic.setImageDrawable(new BitmapDrawable(BitmapUtil
					.toImageCircle(roombitmap)));
		}
	}

	public void startPhotoZoom(Uri uri, String dataPath) {
		Intent intent = new Intent();
		// The crop screen gets a 200 by 200 size and either a content URI (gallery) or a file path
		// (camera), plus the room id; the unused one is null.
		intent.putExtra("INTENT_CROP_X", 200);
		intent.putExtra("INTENT_CROP_Y", 200);
		intent.putExtra("INTENT_IMAGE_URI", uri);
		intent.putExtra("INTENT_IMAGE_PATH", dataPath);
		intent.putExtra("INTENT_ROOM_ID", mRoom.getRoomId());
		intent.setClass(mActivity, CropActivity.class);
		startActivityForResult(intent, 3);
	}

	/**
	 * Runs the whole save off the UI thread and closes the activity when it is done; a
	 * SQLException is only printed, and the screen still closes.
	 */
	private class saveRoomTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mRoom.setRoomName(mETRoomName.getText().toString());
				// The room row is written first, so the sub-device updates below read mRoom's id
				// after that write.
				mApplication.mHelper.getRoomDao().createOrUpdate(mRoom);
				// 修改room时子设备处理
				SubDeviceDao subDeviceDao = mApplication.mHelper
						.getSubDeviceDao();
				if (mNewRoom) {
					// For a new room, only devices that were tapped away from room 0 are updated,
					// and each is given the room's current id.
					for (SubDevice subDevice : mListUnclassified) {
						if (subDevice.getRoomId() != 0) {
							subDevice.setRoomId(mRoom.getRoomId());
							subDeviceDao.update(subDevice);
						}
					}
				} else {
					// Devices tapped out of this room now hold 0 in memory and are written back
					// with 0.
					for (SubDevice subDevice : mListClassified) {
						if (subDevice.getRoomId() == 0) {
							subDevice.setRoomId(0);
							subDeviceDao.update(subDevice);
						}
					}
					// Devices tapped into this room are written with the room's id; untouched ones
					// are not updated.
					for (SubDevice subDevice : mListUnclassified) {
						if (subDevice.getRoomId() != 0) {
							subDevice.setRoomId(mRoom.getRoomId());
							subDeviceDao.update(subDevice);
						}
					}
				}
				//图标保存
				if(tempBitmap!=null) {
					// The full image is scaled to 640 by 275, and that result is scaled again to
					// 320 by 138 for the mini file.
					tempBitmap = BitmapUtil.changBitmapSize(tempBitmap, 640,275);
					FileUtils.saveBitmapToFile(tempBitmap, String.format(savePath, mRoom.getRoomId()));
					tempBitmap = BitmapUtil.changBitmapSize(tempBitmap, 320,138);
					FileUtils.saveBitmapToFile(tempBitmap, String.format(miniSavePath, mRoom.getRoomId()));
				} else if (mNewRoom) {
					// A new room with no picked picture gets the default room picture; an existing
					// room keeps its saved files.
					Resources res = getResources();
					tempBitmap=BitmapFactory.decodeResource(res, R.drawable.room_study);
					tempBitmap = BitmapUtil.changBitmapSize(tempBitmap, 640,275);
					FileUtils.saveBitmapToFile(tempBitmap, String.format(savePath, mRoom.getRoomId()));
					tempBitmap = BitmapUtil.changBitmapSize(tempBitmap, 320,138);
					FileUtils.saveBitmapToFile(tempBitmap, String.format(miniSavePath, mRoom.getRoomId()));
				}
				// Both the disk and memory cache entries for the two paths are cleared, so views
				// that load them through BitmapUtils pick up the new files.
				mBitmapUtils.clearCache(String.format(savePath, mRoom.getRoomId()));
				mBitmapUtils.clearMemoryCache(String.format(savePath, mRoom.getRoomId()));
				mBitmapUtils.clearCache(String.format(miniSavePath, mRoom.getRoomId()));
				mBitmapUtils.clearMemoryCache(String.format(miniSavePath, mRoom.getRoomId()));
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			finish();
		}
	}
}
