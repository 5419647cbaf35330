/*
 * Home screen for the current control device: it hosts AllControlFragment and RoomControlFragment
 * in one container, a title-bar popup menu, and a banner and name that are refreshed on each
 * resume from the same per-device home_pic.png and home name that HomeEditActivity writes. Each
 * fragment's switch listener replaces the container with the other fragment and adds the switch to
 * the back stack. On create it also starts a background lookup of the Wi-Fi firmware version,
 * which fills the application's shared mVersionUpdateInfo, unless a newer-version list is already
 * stored there. The settings menu item first fetches the user's email through QueryEmailTask, then
 * opens UserInfoSettingActivity with it.
 */
package com.quasalin.carryon.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.common.BitmapUtil;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.common.Constants;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.data.VersionUpdateFromServer;
import com.quasalin.carryon.data.http.BLAesHttpAccessor;
import com.quasalin.carryon.data.http.JSONAccessor;
import com.quasalin.carryon.fragment.AllControlFragment;
import com.quasalin.carryon.fragment.RoomControlFragment;
import com.quasalin.carryon.net.BLNetworkParser;
import com.quasalin.carryon.net.LoginAndRegisterResultCode;
import com.quasalin.carryon.net.aircon.AirConParse;
import com.quasalin.carryon.net.data.QueryEmailAccordingToUsername;
import com.quasalin.carryon.net.data.QueryEmailReceiveData;
import com.quasalin.carryon.net.data.RegisterAndLoginHeadParams;
import com.quasalin.carryon.view.BLPopupWindow;
import com.quasalin.carryon.view.MixImageView;
import com.quasalin.carryon.view.MyProgressDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class HomePageActivity extends TitleActivity {
	
	private FrameLayout mLayoutFragment;
	private AllControlFragment mAllControlFragment;
	private RoomControlFragment mRoomControlFragment;
	private MixImageView mMixImageView;
	private TextView mTVHomeName;
	private AirConParse airparse;
	/**
	 * These are parallel arrays: the icon and text at the same index form one popup item, and that
	 * index is the position handled in setListener's switch.
	 */
	private int mPopDrawLefts[] = {R.drawable.add_device_remote,R.drawable.device_list,R.drawable.device_info_monitoring,R.drawable.setting};
	private int mPopTexts[] = {R.string.add_device,R.string.device_list,R.string.device_info_monitoring,R.string.setting};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_homepage);	
		findView();
		init();
		setListener();
		initView();
		checkversionfromserver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshBanner();
	}
	private void findView(){
		mLayoutFragment = (FrameLayout) findViewById(R.id.layout_fragment);
		mMixImageView =  (MixImageView) findViewById(R.id.mix_banner);
		mTVHomeName = (TextView) findViewById(R.id.tv_home_name);
	}
	
	private void init(){
		setBackVisible();
		setTitle(R.string.home_page);
		mAllControlFragment = new AllControlFragment();
		mRoomControlFragment = new RoomControlFragment();
		// Only the first fragment is added here; after that, the switch listeners swap the
		// fragments with replace.
		getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, mAllControlFragment).commit();
		mAllControlFragment.setSwitchListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// addToBackStack lets Back undo each switch, so repeated switching grows the back
				// stack by one entry per tap.
				getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out)
				.replace(R.id.layout_fragment, mRoomControlFragment).addToBackStack(null).commit();
			}
		});
		
		mRoomControlFragment.setSwitchListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out)
				.replace(R.id.layout_fragment, mAllControlFragment).addToBackStack(null).commit();
			}
		});
		
	}
	
	private void setListener(){
		// mTVRight comes from TitleActivity and becomes the menu button with the more icon.
		mTVRight.setVisibility(View.VISIBLE);
		mTVRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more, 0);
		
		mTVRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BLPopupWindow mBLPopupWindow = new BLPopupWindow(mActivity, mTVRight, mPopDrawLefts, mPopTexts, new BLPopupWindow.OnItemClickCallBack() {
					
					@Override
					public void onClick(int position) {
						switch (position) {
						case 0:
							Intent pageintent=new Intent(mActivity,DeviceConfigActivity.class);
							startActivity(pageintent);
							break;
						case 1:
							// Position 1 calls back() instead of starting an activity.
							back();
							break;
						case 2:
							Intent intent=new Intent(mActivity,DeviceMonitoringPageActivity.class);
							startActivity(intent);
							break;
						case 3:
							// Settings needs the email first, so it goes through QueryEmailTask,
							// which opens the settings screen only on success.
							new QueryEmailTask().execute();
							break;
						default:
							break;
						}
					}
				});
				mBLPopupWindow.show();
			}
		});
		
	}
	
	
	private void initView(){
		
	}
	private void refreshBanner(){
		// A null control device is only logged; the banner and name keep whatever they show.
		if(mApplication.mControlDevice == null)
		{
			Log.e("ERROR in homepage controldevice null", "ERROR in homepage controldevice null");
		}
		if(mApplication.mControlDevice != null)
		{
			// This is the path that HomeEditActivity saves to, so changes made there show when
			// this screen resumes.
			String mPicPath = Settings.DEVICE_PATH + File.separator
					+ CommonUnit.clearMacSplit(mApplication.mControlDevice.getDeviceMac()) + File.separator
					+ "home_pic.png";
			File mPicFile= new File(mPicPath);
			if(mPicFile.exists()){
				mMixImageView.setSrc(new BitmapDrawable(getResources(), BitmapUtil.getBitmapFromFile(mPicFile)));
			}
			String name = mApplication.mControlDevice.getHomeName();
			if(name == null){
				mTVHomeName.setText(R.string.home);
			}else{
				mTVHomeName.setText(name);
			}
		}
	}
	
	/**
	 * 查询wifi版本。
	 */
	private void checkversionfromserver(){
		// The lookup runs only while no newer-version list is stored; a failed lookup leaves it
		// null, so the next onCreate tries again.
		if(BaseApplication.mVersionUpdateInfo.getWifi_version_new()==null){
			// The network work runs on a plain thread, and its results go only into the static
			// mVersionUpdateInfo, never into views.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Boolean getversioncuccess=false;
					int wifiversion = 0;
					int wifioperatorversion = 0;
					String returnMSG=CommonUnit.querywifiversionnow();
					if(BLNetworkParser.getStringParam("version", returnMSG)!=null){
						// The reported version packs two parts. For example, 1230045 gives
						// wifiversion 123 and wifioperatorversion 45, and only the second is
						// stored as the current version.
						int temp=Integer.parseInt(BLNetworkParser.getStringParam("version", returnMSG));
						wifiversion = temp/10000;
						wifioperatorversion = temp%10000;
						BaseApplication.mVersionUpdateInfo.setWifi_version_now(String.valueOf(wifioperatorversion));
					}
					JSONAccessor mJSONAccessor = new JSONAccessor(HomePageActivity.this	.mActivity, JSONAccessor.GET);
					mJSONAccessor.enableJsonLog(true);
					mJSONAccessor.setReturnString(true);
					String resultoriginaltemp=null;
					String resulttemp = null;
					// There are up to five attempts; the first non-null response ends the loop,
					// and the flag turns any remaining iterations into no-ops.
					for(int i=0;i<5;i++){
						if(!getversioncuccess){
							resultoriginaltemp  = mJSONAccessor.execute("http://cn-fwversions.ibroadlink.com/getfwversion?devicetype=94", null, null);
							if(resultoriginaltemp!=null){
								// The response is looked up with the wifiversion part as a string
								// key, so a device left at 0 reads key "0".
								resulttemp=BLNetworkParser.getStringParam(String.valueOf(wifiversion), resultoriginaltemp);
								getversioncuccess=true;
								break;
							}
						}
					}
					JsonObject jo = new JsonObject();  
			        Gson gson = new Gson();
			        JsonElement je =null;
			        // Without a matching entry, nothing is stored and nothing is logged.
			        if(resulttemp!=null){
			        	je = new JsonParser().parse(resulttemp); 
			        	 jo = je.getAsJsonObject();  
			 			
					Type type = new TypeToken<ArrayList<VersionUpdateFromServer>>() {}.getType();
					// The entry's versions array is parsed by Gson into VersionUpdateFromServer
					// objects through a TypeToken, because a generic list type cannot be passed as
					// a plain class.
					ArrayList<VersionUpdateFromServer> wifiversionArrayList = gson.fromJson(jo.get("versions").getAsJsonArray(),type);
					
					if(resulttemp == null){
						Log.i("query fail", "query fail");
					}else{
						BaseApplication.mVersionUpdateInfo.setWifi_version_new(wifiversionArrayList);
						Log.i("query success", "query success");
					}
			        }
				}
			}).start();


		}
	}
	/**
	 * Shows a cancelable progress dialog, sends the username as JSON with a timestamped head
	 * through BLAesHttpAccessor in the background, and opens UserInfoSettingActivity with the
	 * returned email only when the error code is SUCCESS.
	 */
	public class QueryEmailTask extends AsyncTask<String, Void, QueryEmailReceiveData> {
		private MyProgressDialog mMyProgressDialog;
		/**
		 * Cancelling the dialog does not stop the request; it only sets this flag so onPostExecute
		 * ignores the result.
		 */
		private boolean mCancel = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mMyProgressDialog=MyProgressDialog.createDialog(mActivity);
			mMyProgressDialog.setMessage(R.string.waiting);
			mMyProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mCancel=true;
				}
			});
			mMyProgressDialog.show();
		}
		@Override
		protected QueryEmailReceiveData doInBackground(String... params) {
			BLAesHttpAccessor mBLAesHttpAccessor = new BLAesHttpAccessor(HomePageActivity.this);
			mBLAesHttpAccessor.enableJsonLog(true);
			RegisterAndLoginHeadParams head = new RegisterAndLoginHeadParams();
			head.setTimestamp(System.currentTimeMillis());
			QueryEmailAccordingToUsername queryEmailAccordingToUsername = new QueryEmailAccordingToUsername();
			queryEmailAccordingToUsername.setUserName(mApplication.mSettingUnit.getUserName());
			return mBLAesHttpAccessor.execute(Constants.Query_Email_BY_Username, head, JSON.toJSONString(queryEmailAccordingToUsername),
					QueryEmailReceiveData.class,true);
		}
		@Override
		protected void onPostExecute(QueryEmailReceiveData result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the cancel and result checks, so it closes in every
			// case; a null result or another error code leaves the user on this screen with no
			// message.
			mMyProgressDialog.dismiss();
			if(mCancel){
				return;
			}
			if(result!=null){
				if(result.getErrcode()==LoginAndRegisterResultCode.SUCCESS){
					Intent intent = new Intent(mActivity, UserInfoSettingActivity.class);
					intent.putExtra("Email", result.getEmail());
					startActivity(intent);
				}
			}
		}
	}
}
