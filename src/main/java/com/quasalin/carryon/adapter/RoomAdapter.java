/*
 * Builds the room grid pages for a ViewPager from the given room list. getCount and
 * instantiateItem number slots the same way: slot k on page p is list index p*6+k, and the slot
 * equal to the list size holds the add tile. A room tile shows its stored mini picture when that
 * file exists, opens DeviceControlActivity on a tap and RoomEditActivity on a long press; the add
 * tile opens RoomEditActivity with no room.
 */
package com.quasalin.carryon.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.quasalin.carryon.R;
import com.quasalin.carryon.activity.DeviceControlActivity;
import com.quasalin.carryon.activity.RoomEditActivity;
import com.quasalin.carryon.common.BitMapHelpUnit;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.db.data.Room;

import java.io.File;
import java.util.List;

/**
 * Pages of up to six room tiles (two per row, three rows); after the last room comes one tile for
 * adding a room.
 */
public class RoomAdapter extends PagerAdapter {

	/**
	 * Tiles per page; instantiateItem fills rows of two, so six tiles make three rows.
	 */
	private static final int PAGE_SIZE = 6;

	private Activity mActivity;
	private List<Room> mListRoom;
	private BitmapUtils mBitmapUtils;

	public RoomAdapter(Activity activity, List<Room> listRoom) {
		mActivity = activity;
		mListRoom = listRoom;
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(activity);
	}

	/**
	 * With 5 rooms, (5 + 6) / 6 gives 1 page holding five rooms and the add tile; with 6 rooms, 12
	 * / 6 gives 2 pages, and the second holds only the add tile.
	 */
	@Override
	public int getCount() {
		// The add tile counts as one more entry.
		return (mListRoom.size() + PAGE_SIZE) / PAGE_SIZE;
	}

	/**
	 * instantiateItem returns the page view itself as the key, so identity decides the match.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		LinearLayout page = (LinearLayout) inflater.inflate(R.layout.item_room_page, container, false);
		for (int i = 0; i < PAGE_SIZE; i++) {
			int index = position * PAGE_SIZE + i;
			// Slots past the list size plus one stay empty: with 8 rooms, page 1 covers indices 6
			// to 11, fills 6 and 7 with rooms and 8 with the add tile, then stops at 9.
			if (index > mListRoom.size()) {
				break;
			}
			// Slots 0-1 go into the page's child 0, slots 2-3 into child 1 and slots 4-5 into
			// child 2.
			LinearLayout row = (LinearLayout) page.getChildAt(i / 2);
			View tile = inflater.inflate(R.layout.item_room_0, row, false);
			row.addView(tile);
			if (index < mListRoom.size()) {
				bindRoom(tile, mListRoom.get(index));
			} else {
				bindAdd(tile);
			}
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private void bindRoom(View tile, final Room room) {
		ImageView picture = (ImageView) tile.findViewById(R.id.iv_room);
		((TextView) tile.findViewById(R.id.room_name)).setText(room.getRoomName());
		// Same file as RoomEditActivity and RoomDao write: room_<id>_mini.png in the gateway's
		// folder.
		String path = Settings.DEVICE_PATH + File.separator + CommonUnit.clearMacSplit(room.getDeviceMac())
				+ File.separator + "room_" + room.getRoomId() + "_mini.png";
		// Without the file no load starts, and the picture stays as the inflated layout set it.
		if (new File(path).exists()) {
			mBitmapUtils.display(picture, path, new BitmapLoadCallBack<ImageView>() {

				@Override
				public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					container.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
					// The tile keeps its plain background.
				}
			});
		}
		tile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, DeviceControlActivity.class);
				intent.putExtra(DeviceControlActivity.DATA_ROOM, room);
				mActivity.startActivity(intent);
			}
		});
		tile.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(mActivity, RoomEditActivity.class);
				intent.putExtra(RoomEditActivity.ROOM_DATA, room);
				mActivity.startActivity(intent);
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
	}

	private void bindAdd(View tile) {
		ImageView picture = (ImageView) tile.findViewById(R.id.iv_room);
		// CENTER draws the add icon unscaled in the middle of the picture slot.
		picture.setScaleType(ImageView.ScaleType.CENTER);
		picture.setImageResource(R.drawable.add_device);
		((TextView) tile.findViewById(R.id.room_name)).setText(R.string.room_add);
		tile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No room extra is passed here, unlike the long press on a room tile.
				mActivity.startActivity(new Intent(mActivity, RoomEditActivity.class));
			}
		});
	}
}
