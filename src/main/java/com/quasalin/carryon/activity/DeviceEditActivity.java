/*
 * Lets the user edit one device passed in through the intent: its name, its anti-loss lock flag
 * and its icon. The user can also delete the device, and the screen shows whether newer Wi-Fi
 * firmware is available. onCreate binds the views, reads the device, asks the device over the LAN
 * for its firmware version, wires the click handlers and then fills the form. A new icon goes from
 * the camera or gallery to CropActivity and back through onActivityResult into the image view, and
 * nothing is written to disk until save. Save and delete both run DeviceEditTask, which must get a
 * server reply with code 0 before the local database, the application's device list and the screen
 * are touched.
 */
package com.quasalin.carryon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.common.BitMapHelpUnit;
import com.quasalin.carryon.common.BitmapUtil;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.common.FileUtils;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.data.VersionUpdateFromServer;
import com.quasalin.carryon.db.dao.ManageDeviceDao;
import com.quasalin.carryon.db.data.ManageDevice;
import com.quasalin.carryon.net.AsyncTaskCallBack;
import com.quasalin.carryon.net.BLNetworkParser;
import com.quasalin.carryon.net.ErrCodeParseUnit;
import com.quasalin.carryon.net.data.CommonResult;
import com.quasalin.carryon.view.BLListAlert;
import com.quasalin.carryon.view.BLListAlert.OnAlertSelectId;
import com.quasalin.carryon.view.CustomAlertDialog;
import com.quasalin.carryon.view.MyProgressDialog;

import java.io.File;
import java.sql.SQLException;

public class DeviceEditActivity extends TitleActivity {
    /**
     * Intent extra key for the ManageDevice this screen edits; the same key forwards the device to
     * the sub-device list.
     */
    public final static String DEVICE_DATA = "DEVICE";
    
    private FrameLayout mLayoutDeviceIcon; // 设备图标
    private ImageView mIVDeviceIcon;
    private EditText mETDeviceName; // 设备名称
    private ImageView mwhether_lock; // 是否开启设备防丢
    private TextView mlock_hint;
    private TextView mDeletedevice;//删除设备
	// 手机添加图片专用的
 	private static final int NONE = 0;
 	/**
 	 * Request codes for the picture flow, matched in onActivityResult; NONE above is compared with
 	 * the result code instead, and 0 is also the value of Activity.RESULT_CANCELED.
 	 */
 	private static final int PHOTOHRAPH = 1;// 拍照
 	private static final int PHOTOZOOM = 2; // 缩放
 	private static final int PHOTO_CODE = 3;// 结果
 	private static final int MASTERPLATE = 4;//自带模版
 	
    private TextView tv_subdevice_list;//子设备列表
    
    /**
     * Working copy of the lock flag, 1 for on and 0 for off, seeded from the device, flipped by
     * the lock button and sent on save; the device object itself changes only after a successful
     * save.
     */
    private int locked;
    // xUtils工具
    private BitmapUtils mBitmapUtils;
    //设备信息
    private ManageDevice mDevice;
    
    private ImageView im_upgrade_point;        //wifi固件升级点
    /**
     * Set only in the LAN reply callback and never reset, so once a server list was seen it stays
     * true for this screen.
     */
    private Boolean wifiversionfromserver = false;           //通过服务器取得wifi版本
    private Boolean wifiwhethercanupgrade  = false;          //wifi是否可以升级取决于服务器的版本
    private String version_now ="16"; // 通过局域网获取的硬件信息
    /**
     * First entry of the server's new-version list, null until a reply arrives while that list
     * exists; handed to VersionActivity as it is.
     */
    private VersionUpdateFromServer mwifiversionupdate;
    private RelativeLayout upgrade_relativelayout;//跳转wifi升级页面的总布局
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_device_edit);
        // The order matters: the callback started in init uses im_upgrade_point, so findView must
        // run first, and initView reads mDevice, which init fills.
        findView();
        init();
        setListener();
        initView();
    }
    
    private void findView() {
        mLayoutDeviceIcon = (FrameLayout) findViewById(R.id.layout_device_icon);
        mIVDeviceIcon = (ImageView) findViewById(R.id.iv_device_icon);
        mETDeviceName = (EditText) findViewById(R.id.et_device_name);
        mwhether_lock = (ImageView) findViewById(R.id.whether_lock);
        mlock_hint = (TextView) findViewById(R.id.lockhint);
        mDeletedevice = (TextView) findViewById(R.id.device_editor_delete);
        tv_subdevice_list = (TextView) findViewById(R.id.tv_subdevice_list);
        im_upgrade_point = (ImageView) findViewById(R.id.wifiwareimage);
        upgrade_relativelayout = (RelativeLayout) findViewById(R.id.upgrade_relativelayout);
    }

    /**
     * Reads the device from the DEVICE_DATA extra, which must hold a ManageDevice since its lock
     * and MAC are read straight away, then sends the version query for that MAC.
     */
    private void init() {
        setBackVisible();
        setTitle(R.string.device_edit);
        // 获取传递来的数据
        mDevice = (ManageDevice) getIntent().getSerializableExtra(DEVICE_DATA);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(mActivity);
        // 获取该是不是该设备是否防丢
        locked = mDevice.getDeviceLock();  
      //发送命令获取wifi当前版本,通过局域网
  		String sendData = BLNetworkParser.WIFI_version(mDevice
  				.getDeviceMac());// 获取硬件当前的版本信息
        // Sent in the background, so the screen shows at once and the upgrade mark follows the
        // LAN reply. version_now keeps its default of "16" until then, and when no version
        // field comes back.
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
                // The reply is used only when it carries a "version" field; the value is stored
                // both here and in the shared update info, and the comparison below reads the
                // shared copy.
                if (BLNetworkParser.getStringParam("version", returnMSG) != null) {
                    version_now = BLNetworkParser.getStringParam("version", returnMSG);
                    BaseApplication.mVersionUpdateInfo
                            .setWifi_version_now(BLNetworkParser.getStringParam(
                                    "version", returnMSG));
                }

                // get(0) needs the server list to hold at least one entry; any later entries are
                // ignored.
                if (BaseApplication.mVersionUpdateInfo.getWifi_version_new() != null) {
                    //服务器的版本信息
                    mwifiversionupdate = BaseApplication.mVersionUpdateInfo.getWifi_version_new().get(0);
                    wifiversionfromserver = true;
                }

                // Worked example: server "18" against current "16" gives 18 > 16, so the mark
                // shows; "16" against "16" or lower hides it.
                if (wifiversionfromserver&&(compare_version(mwifiversionupdate.getVersion(), BaseApplication.mVersionUpdateInfo.getWifi_version_now()))) {
                    //服务器的版本和当前版本进行比较
                    wifiwhethercanupgrade = true;
                } else {
                    wifiwhethercanupgrade = false;
                }
                // INVISIBLE rather than GONE keeps the mark's space, so the layout does not shift
                // when the reply arrives.
                im_upgrade_point.setVisibility(wifiwhethercanupgrade ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    private void setListener() {
        // 保存
        setRightClickListener(R.string.save, 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mETDeviceName.getText())) {
                    CommonUnit.toastShow(mActivity, R.string.err_name_empt);
                } else {
                    new DeviceEditTask(mETDeviceName.getText().toString(), mDevice).execute(new Integer[]{0});
                }
            }
        });
        // 设备图标，拍照或从相册选择
        mLayoutDeviceIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	BLListAlert.showAlert(mActivity, null, getResources().getStringArray(
            			R.array.chose_picture_array), new OnAlertSelectId() {

					
					@Override
					public void onClick(int whichButton) {
						// Indexes follow the order of chose_picture_array: 0 opens the camera, 1
						// the gallery, and anything else does nothing.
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
			});
            }
        });
        // 设置是否开启防丢
        mwhether_lock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the local flag and the look change here; nothing reaches the server until
                // save. Red marks the lock as on and green as off, the same as in initView.
                if (locked == 1) { // 防丢失状态打开
                    locked  = 0;
                    mwhether_lock.setImageResource(R.drawable.unlock);
                    mlock_hint.setTextColor(getResources().getColor(R.color.color_green));
                } else { // 未开启防丢状态
                    locked  = 1;
                    mwhether_lock.setImageResource(R.drawable.lock);
                    mlock_hint.setTextColor(getResources().getColor(R.color.color_clean_red)); 
                }
            }
        });
        
        //删除设备
        mDeletedevice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
				 // Cancel only closes the dialog, while the confirm button runs action 1 and then
				 // closes it.
				 dialog.init(R.string.delete_title, R.string.delete_msg,R.string.cancel, R.string.yes ,new OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                    dialog.dismiss();
		                }
		            }, new OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                    new DeviceEditTask(mETDeviceName.getText().toString(), mDevice).execute(new Integer[]{1});
		                    dialog.dismiss();
		                }
		            }).show();
			}
		});
        
        //子设备列表
        tv_subdevice_list.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUnit.toActivity(mActivity, EditDeviceAirListActivity.class, DEVICE_DATA, mDevice);
			}
		});
        
        upgrade_relativelayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The upgrade screen gets the flag, the LAN version string, the server entry
				// (still null if no list was seen) and the device.
				Intent intent = new Intent(mActivity, VersionActivity.class);
				intent.putExtra("wifiwhethercanupgrade",wifiwhethercanupgrade);
				intent.putExtra("wifiversion_now",version_now);
				intent.putExtra("wifiversionupdate",mwifiversionupdate);
				intent.putExtra("ManageDevice", mDevice);
				startActivity(intent);
			}
		});
    }
    
    //比较版本号大小
    private Boolean compare_version(String version1,String verions2){
		// Versions are compared as integers, so "10" counts as newer than "9", which a string
		// comparison would get wrong; both must be plain decimal numbers or Integer.parseInt
		// throws NumberFormatException. Only a strictly greater first value returns true.
		if (Integer.parseInt(version1)>Integer.parseInt(verions2)) {
			return true;
		}
		else {
			return false;
		}
	}

    // 初始化界面
    private void initView() {
        // 设备图标
        String path = Settings.DEVICE_PATH + File.separator + CommonUnit.clearMacSplit(mDevice.getDeviceMac()) + File.separator + "icon.png";
        // Each device keeps its icon in a folder named by its MAC without separators; save builds
        // the same path, so the two must stay in step. With no file, the layout's default image
        // stays.
        if (new File(path).exists()) {
            // The callback sets the bitmap itself; on failure the current image is left as it is.
            mBitmapUtils.display(mIVDeviceIcon, path, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    ((ImageView)view).setImageBitmap(bitmap);
                }
                @Override
                public void onLoadFailed(View view, String uri, Drawable drawable) {
                }
            } );
        }
        // 设备名称
        if (TextUtils.isEmpty(mDevice.getDeviceName())) {
            // An empty stored name is replaced with the default name, so the field starts
            // non-empty and passes the save check.
            mETDeviceName.setText(getResources().getString(R.string.normal_device_name));
        } else {
            mETDeviceName.setText(mDevice.getDeviceName());
        }
        // 是否开启防丢
        if (mDevice.getDeviceLock() == 1) {
            mwhether_lock.setImageResource(R.drawable.lock);
            mlock_hint.setTextColor(getResources().getColor(R.color.color_clean_red));
        } else {
            mwhether_lock.setImageResource(R.drawable.unlock);
            mlock_hint.setTextColor(getResources().getColor(R.color.color_green));
        }
        
        // Uses the flag as it stands at this moment; the callback in init sets the mark again when
        // the LAN reply comes.
        if (wifiwhethercanupgrade) {
			im_upgrade_point.setVisibility(View.VISIBLE);
		} else {
			im_upgrade_point.setVisibility(View.INVISIBLE);
		}
    }
    
    // 点击空白区域
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger going down hides the keyboard, and this handler only sees touches that no
        // child view consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 点击空白区域隐藏软键盘
            closeInputMethod();
        }
        return super.onTouchEvent(event);
    }
    //隐藏输入法
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both checks are needed, since with no focused view, or one not attached to a window,
        // there is no token to hide the keyboard from.
        if (mActivity.getCurrentFocus() != null && mActivity.getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    
    //启动相机开始拍照
 	private void initCamera() {
 		// The camera writes into a fixed cache file, which onActivityResult then hands to the crop
 		// screen by path; each new photo overwrites the last one.
 		Intent getImageByCamera = new Intent(
 				"android.media.action.IMAGE_CAPTURE", null);
 		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri
 				.fromFile(new File(Settings.CACHE_PATH, "_temp_image.png")));
 		startActivityForResult(getImageByCamera, PHOTOHRAPH);
 	}
 	
 	//开始选择相册中的图片进行截图
 	private void starrtToImage() {
 		// The picked image comes back as a content Uri in the result intent's data.
 		Intent getImage = new Intent(Intent.ACTION_PICK);
 		getImage.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
 		startActivityForResult(getImage, PHOTOZOOM);
 	}
    
    //获取图片之后的回调方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, camera or crop screen returns here before anything else runs.
        if (resultCode == NONE)
          return;

        // The camera branch comes before the data check because it reads the file named in
        // EXTRA_OUTPUT, not the returned intent.
        if (requestCode == PHOTOHRAPH) {
          startPhotoZoom(null, Settings.CACHE_PATH
                + File.separator + "_temp_image.png");
        }

        if (data != null) {
          if (requestCode == PHOTOZOOM) { // 获取图片
            startPhotoZoom(data.getData(), null);
          }
          // The cropped file's path arrives in the "data" string extra. The image is scaled to
          // 70x70 and drawn as a circle, but only in the view; save later writes this drawable to
          // disk.
          if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {// 返回截取图片
            Bitmap bit = BitmapUtil.getBitmapFromFile(new File(data
                        .getStringExtra("data")));
            String path = Settings.DEVICE_PATH + File.separator + CommonUnit.clearMacSplit(mDevice.getDeviceMac()) + File.separator + "icon.png";
            bit = BitmapUtil.changBitmapSize(bit, 70, 70);
            mIVDeviceIcon.setImageBitmap(BitmapUtil.toImageCircle(bit));
          }
          super.onActivityResult(requestCode, resultCode, data);
        }
      }
    
    //裁剪图片
    public void startPhotoZoom(Uri uri, String path) {
        Intent intent = new Intent();
        // The 70x70 crop size matches the size the result is scaled to in onActivityResult.
        intent.putExtra("INTENT_CROP_X", 70); // 宽
        intent.putExtra("INTENT_CROP_Y", 70); // 高
        // 加入选取完的图片地址,这两个值可以只传递一个
        intent.putExtra("INTENT_IMAGE_URI", uri);
        intent.putExtra("INTENT_IMAGE_PATH", path);
        intent.setClass(mActivity, CropActivity.class);
        startActivityForResult(intent, PHOTO_CODE);
      }
    
    /**
     * Runs save for argument 0 or delete for argument 1, with a progress dialog from start to
     * finish; any other argument leaves the result null and ends in the network error toast.
     */
    private class DeviceEditTask extends AsyncTask<Integer, Void, CommonResult> {
        private String mName;
        /**
         * Shadows the activity's mDevice, and saving may swap it for the matching entry in the
         * application list.
         */
        private ManageDevice mDevice;
        private MyProgressDialog myProgressDialog;
        
        public DeviceEditTask(String mName, ManageDevice mDevice) {
            super();
            this.mName = mName;
            this.mDevice = mDevice;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mActivity);
            myProgressDialog.setMessage(R.string.waiting);
            myProgressDialog.show();
        }
        @Override
        protected CommonResult doInBackground(Integer... params) {
            CommonResult resultclass = null;
            int edit_or_delete = params[0];
            if (edit_or_delete == 0) {
                //更新设备信息
                String sendData = BLNetworkParser.updateDevice(mDevice.getDeviceMac(), this.mName ,locked);
                String returnMSG = mApplication.mBlNetwork.requestDispatch(sendData);
                resultclass = BLNetworkParser.transResult(returnMSG, CommonResult.class);
                if (resultclass!=null&&resultclass.getCode() == 0) {
                    //保存icon到本地
                    String path = Settings.DEVICE_PATH + File.separator + CommonUnit.clearMacSplit(mDevice.getDeviceMac()) + File.separator + "icon.png";
                    // Saves whatever bitmap the view shows, whether just cropped or loaded from
                    // disk; the drawable must be a BitmapDrawable for this cast.
                    FileUtils.saveBitmapToFile(((BitmapDrawable)mIVDeviceIcon.getDrawable()).getBitmap(), path);
                    //更新内存数据
                    int size = mApplication.allDeviceList.size();
                    // Swaps the task's own copy for the matching entry in the application's shared
                    // list, so the in-memory list reflects the new name; if no MAC matches, the
                    // passed-in copy is updated and persisted instead, with the name and the lock.
                    for (int i = 0; i < size; i++) {
                        ManageDevice manageNow = mApplication.allDeviceList.get(i);
                        if (mDevice.getDeviceMac().equals(manageNow.getDeviceMac())) {
                            mDevice = manageNow;
                        }
                    }
                    mDevice.setDeviceName(mName);
                    mDevice.setDeviceLock(locked);
                    try {
                        ManageDeviceDao manageDeviceDao= BaseApplication.mHelper.getManageDeviceDao();
                        manageDeviceDao.createOrUpdate(mDevice);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Clearing both caches for the path makes the next display of this icon reload
                    // the file just written.
                    mBitmapUtils.clearCache(path);
                    mBitmapUtils.clearMemoryCache(path);
                }
            } else if (edit_or_delete == 1){
                try {
                    ManageDeviceDao manageDeviceDao = BaseApplication.mHelper.getManageDeviceDao();
                    String sendData = BLNetworkParser.deleteDevice(mDevice.getDeviceMac());
                    String result = BaseApplication.mBlNetwork.requestDispatch(sendData);
                    resultclass = BLNetworkParser.transResult(result, CommonResult.class);
                    // The local row goes only once the gateway has been dropped; after a failed
                    // call the device stays while the user sees an error toast on this screen.
                    if (resultclass != null && resultclass.getCode() == 0) {
                        // The local row and the list entry go only after the server reports code
                        // 0.
                        manageDeviceDao.deleteDevice(mDevice);
                        mApplication.allDeviceList.remove(mDevice);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return resultclass;
        }
        @Override
        protected void onPostExecute(CommonResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // Code 0 closes the screen. Any other code becomes a message through ErrCodeParseUnit,
            // and a null result, from a reply that could not be parsed or a database error during
            // delete, shows the network error.
            if (result != null&&result.getCode() == 0) {
                back();
            } else if (result != null) {
                CommonUnit.toastShow(mActivity, ErrCodeParseUnit.parser(mActivity, result.getCode()));
            } else {
                CommonUnit.toastShow(mActivity, R.string.err_network);
            }
        }
        
    }
}
