package com.quasalin.carryon.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasalin.carryon.AppTestSupport;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.activity.CropActivity;
import com.quasalin.carryon.activity.DeviceListActivity;
import com.quasalin.carryon.activity.HomePageActivity;
import com.quasalin.carryon.common.FileUtils;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.db.data.Room;
import com.quasalin.carryon.db.data.SubDevice;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.account.AccountServer;
import stubs.device.SimulatedLan;

/** Brings the tests of the home page and rooms to the screens the way the user gets there. */
public final class HomeFlow {
	/**
	 * Gateway 1 as stored by AppTestSupport.storeFound; each test works on this one gateway.
	 */
	static final String MAC = "02:5a:00:00:00:01";
	/**
	 * MAC with the colons dropped, in the same case; file() looks for this gateway's pictures in
	 * this folder under DEVICE_PATH.
	 */
	static final String FOLDER = "025a00000001";

	private HomeFlow() {
	}

	/**
	 * The app on a phone whose shared storage is mounted, so that its pictures go to this test's own
	 * folder (Robolectric's external storage) and not to a folder of the machine.
	 */
	public static class PhoneApp extends BaseApplication {
		@Override
		public void onCreate() {
			// Set before super.onCreate, so everything the app sets up at start already sees
			// mounted storage.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			super.onCreate();
		}
	}

	/** A logged-in user whose app found gateway 1 before; no rooms or units stored yet. */
	static void reset() throws Exception {
		SimulatedLan.reset();
		// The server is started before it is reset and given the one account that the login below
		// needs.
		AccountServer.start();
		AccountServer.reset();
		AccountServer.addAccount("alice", "secret1", "alice@example.com");
		BaseApplication.mSettingUnit.login("alice", "secret1", true);
		BaseApplication.mSettingUnit.setFirstLogin(false);
		// Static state of the app outlives one test, so the gateway list and the controlled device
		// are emptied here.
		BaseApplication.allDeviceList.clear();
		BaseApplication.mControlDevice = null;
		// Not ManageDeviceDao.clearTable: its nested transaction stays open on this thread.
		BaseApplication.mHelper.getManageDeviceDao().deleteBuilder().delete();
		// Rooms and units are emptied too, so LoginTask stores the default rooms and the found
		// units afresh.
		BaseApplication.mHelper.getRoomDao().deleteBuilder().delete();
		BaseApplication.mHelper.getSubDeviceDao().deleteBuilder().delete();
		AppTestSupport.storeFound(MAC);
	}

	/** From the device list, a click on the gateway; its LoginTask opens the home page. */
	static ActivityController<HomePageActivity> openGateway() throws Exception {
		ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class).setup();
		((BaseApplication) RuntimeEnvironment.getApplication()).mDeviceRefreshThread = null;
		final ListView lv = (ListView) list.get().findViewById(R.id.lv_device);
		// The list fills asynchronously; clicking before the gateway row exists would click
		// nothing.
		AppTestSupport.waitUntil("gateway listed", () -> lv.getAdapter().getCount() == 1);
		shadowOf(lv).performItemClick(0);
		final Activity from = list.get();
		AppTestSupport.waitUntil("home page opened", () -> shadowOf(from).peekNextStartedActivity() != null);
		// Paused and stopped as Android does once the home page covers the list.
		list.pause().stop();
		return next(from, HomePageActivity.class);
	}

	/** The activity that from started next, which must be a cls, created and resumed. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails when from started any other screen, or none (the intent is then null).
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** The shown view whose text is text, or null. */
	static TextView text(View root, String text) {
		// Hidden subtrees are skipped, so a hidden view with the same text is never returned; the
		// first match in child order wins.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The room tile of the rooms panel that shows this name. */
	static View tile(Activity home, String name) {
		// The name's text view sits directly in the tile; if no shown view has this name, this
		// throws.
		return (View) text(home.findViewById(R.id.pager_room), name).getParent();
	}

	/** The page of the rooms panel that holds this tile. */
	static View pageOf(View tile) {
		// The tile must lie inside pager_room; the walk stops at the view whose parent is the
		// pager, which is one page.
		while (((View) tile.getParent()).getId() != R.id.pager_room)
			tile = (View) tile.getParent();
		return tile;
	}

	/** The stored room of gateway 1 with this name, or null. */
	static Room room(String name) throws Exception {
		for (Room room : BaseApplication.mHelper.getRoomDao().queryByMac(MAC))
			if (room.getRoomName().equals(name))
				return room;
		return null;
	}

	/** The stored unit of gateway 1 at this bus address. */
	static SubDevice unit(int address) throws Exception {
		return BaseApplication.mHelper.getSubDeviceDao().queryEqDeviceMacSubDeviceId(MAC, address);
	}

	/** The bitmap that the image view shows. */
	static Bitmap picture(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	static File file(String name) {
		return new File(Settings.DEVICE_PATH + File.separator + FOLDER, name);
	}

	/**
	 * In the picture choice that the screen shows, the user takes a photo (camera) or picks one
	 * (gallery) of this colour, as Android returns them, and confirms it in CropActivity.
	 */
	static void pickPicture(Activity screen, boolean camera, int color) throws Exception {
		// Lets the screen show its picture choice dialog before it is looked up.
		ShadowLooper.idleMainLooper();
		// Row 0 is the camera, row 1 the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(camera ? 0 : 1);
		Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, ask.getAction());
		File photo = new File(Settings.CACHE_PATH, "picked.png");
		// The camera writes to the file named in EXTRA_OUTPUT and returns no data; the gallery
		// returns the file's Uri.
		if (camera)
			photo = new File(((Uri) ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// One colour over all 600 x 400 pixels, so any part the crop keeps has that colour.
		Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileUtils.saveBitmapToFile(bitmap, photo.getPath());
		shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
		cropper.findViewById(R.id.btn_save).performClick();
		// The crop screen's own result code and data go back to the screen, as Android would
		// deliver them.
		shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}
}
