/*
 * Lets the user rename the home tied to the application's current control device and replace its
 * banner picture. On create it fills the name field and banner from the device record and a
 * per-device home_pic.png file. A new banner comes from a camera photo or a gallery pick; both go
 * through CropActivity at 339 by 180, and the cropped file it returns is scaled and shown. Saving
 * writes the name through the device DAO, writes the banner bitmap over home_pic.png, clears the
 * bitmap cache entry for that path and closes the screen.
 */
package com.quasalin.carryon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lidroid.xutils.BitmapUtils;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.common.BitMapHelpUnit;
import com.quasalin.carryon.common.BitmapUtil;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.common.FileUtils;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.db.data.ManageDevice;
import com.quasalin.carryon.view.BLListAlert;
import com.quasalin.carryon.view.MixImageView;

import java.io.File;
import java.sql.SQLException;

public class HomeEditActivity extends TitleActivity {

	private FrameLayout mLayoutChangePic;
	private MixImageView mMixImageView;
	private EditText mETHomeName;
	/**
	 * Request codes for startActivityForResult, except NONE, which is compared with the result
	 * code; 0 is the value of Activity.RESULT_CANCELED.
	 */
	private final static int NONE=0;
	private final static  int PHOTOHRAPH=1;// 拍照
	private final static int PHOTOZOOM = 2; // 缩放
	private final static int PHOTO_CODE = 3;
	private final static int MASTERPLATE = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.layout_homeedit);
		// findView must run before init, because init's refreshBanner writes into the name field
		// and the banner view.
		findView();
		init();
		setListener();
		initView();
	}
	
	private void findView(){
		mLayoutChangePic = (FrameLayout) findViewById(R.id.layout_change_pic);
		mMixImageView = (MixImageView) findViewById(R.id.mix_banner);
		mETHomeName = (EditText) findViewById(R.id.et_home_name);
	}
	
	private void init(){
		setBackVisible();
		setTitle(R.string.home_edit);
		refreshBanner();
	}
	
	private void setListener(){
		setRightClickListener(R.string.save, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mHomeName = mETHomeName.getText().toString();
				// An empty name blocks the whole save, the picture included, and only shows a
				// prompt.
				if(!TextUtils.isEmpty(mHomeName)){
					ManageDevice device = mApplication.mControlDevice;
					device.setHomeName(mHomeName);
					try {
						// createOrUpdate inserts or updates the shared device record; a
						// SQLException is only printed, and the picture is still written and the
						// screen still closes.
						mApplication.mHelper.getManageDeviceDao().createOrUpdate(device);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// This is the same per-device path that refreshBanner reads here and
					// HomePageActivity reads on resume, built from the MAC after clearMacSplit.
					String mPicPath = Settings.DEVICE_PATH + File.separator
							+ CommonUnit.clearMacSplit(mApplication.mControlDevice.getDeviceMac()) + File.separator
							+ "home_pic.png";
					FileUtils.saveBitmapToFile(mMixImageView.getSrcResBitmap(), mPicPath);
					BitmapUtils mBitmapUtils = BitMapHelpUnit.getBitmapUtils(mActivity);
					// Drops the cached copy under this path so later loads through BitmapUtils
					// read the new file.
					mBitmapUtils.clearCache(mPicPath);
					finish();
				}else{
					CommonUnit.toastShow(mActivity, R.string.plz_enter_name);
				}
			}
		});
		mLayoutChangePic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BLListAlert.showAlert(mActivity, null, getResources().getStringArray(R.array.chose_picture_array), new BLListAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						// Item 0 takes a photo and item 1 picks from the gallery; both reach
						// startPhotoZoom through onActivityResult.
						case 0:
							initCamera();
							break;
						case 1:
							starrtToImage();
						default:
							break;
						}
					}
				});
			}
		});
		
	}
	
	private void initView(){
		
	}
	
	
	/** 
     * 启动相机拍照 
     */  
    private void initCamera() {
        // 设置启动 拍照action  
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);  
        // 保存 拍照后 原始图片的地址  
        intent.putExtra(MediaStore.EXTRA_OUTPUT,  
                Uri.fromFile(new File(Settings.CACHE_PATH, "_temp_image.png")));  
        // 启动Activity  
        startActivityForResult(intent, PHOTOHRAPH);  
    }
    
	/**
	 * Opens the gallery picker; the chosen image's content Uri comes back as data.getData() under
	 * PHOTOZOOM.
	 */
	private void starrtToImage() {
		    Intent intent = new Intent(Intent.ACTION_PICK);  
	        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
	        startActivityForResult(intent, PHOTOZOOM);  
	    }

	    /**  
	     * Activity返回监听 
	     */  
	    @Override  
	    public void onActivityResult(int requestCode, int resultCode, Intent data){  
	        // A cancelled camera, picker or crop (result 0) ends here, so no crop is started.
	        if (resultCode == NONE)  
	            return;  
	        /** 
	         * 自己拍照没有图片数据返回 
	         */  
	        if (requestCode == PHOTOHRAPH) { 
	            // 设置 文件保存路径UPDATE  
	            startPhotoZoom(null,Settings.CACHE_PATH + File.separator + "_temp_image.png");  
	        }  
	        // The camera request has already started a crop above, because with EXTRA_OUTPUT set
	        // its data may be null; so a null data returns only after that step.
	        if (data == null)  
	            return;  
	        if (requestCode == PHOTOZOOM) {
	            // 获得图片的uri  
	            startPhotoZoom(data.getData(), null); 
	        }
	        /** 
	         * 处理结果 
	         */  
	        if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
			// The crop screen returns a file path in the "data" extra; the bitmap read from that
			// file is resized to 339 by 180, the same size requested in startPhotoZoom.
			Bitmap mBitmap = BitmapUtil.changBitmapSize(BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data"))), 339,  
	                    180);
			mMixImageView.setSrc(new BitmapDrawable(getResources(), mBitmap));
			mMixImageView.invalidate();
	        } 
	        
	        super.onActivityResult(requestCode, resultCode, data);  
	    }  
	  
	    /** 
	     * 打开 截图界面 
	     *  
	     * @param uri 
	     * @param uri_path 
	     */  
	    public void startPhotoZoom(Uri uri, String uri_path) {  
	    	Intent intent = new Intent();
	    	// Crop width and height, then either a Uri (gallery) or a file path (camera); the
	    	// other argument is always null.
	    	intent.putExtra("INTENT_CROP_X", 339);
	    	intent.putExtra("INTENT_CROP_Y", 180);
	    	intent.putExtra("INTENT_IMAGE_URI", uri);
	    	intent.putExtra("INTENT_IMAGE_PATH", uri_path);
	    	intent.setClass(mActivity, CropActivity.class);
	    	startActivityForResult(intent, PHOTO_CODE);
	    }
	
	/**
	 * Shows the stored home name, or the default home string when none is set, and loads
	 * home_pic.png only if it exists; otherwise the banner is left as it is.
	 */
	private void refreshBanner(){
		String name = mApplication.mControlDevice.getHomeName();
		if(name == null){
			mETHomeName.setText(R.string.home);
		}else{
			mETHomeName.setText(name);
		}
		String mPicPath = Settings.DEVICE_PATH + File.separator
				+ CommonUnit.clearMacSplit(mApplication.mControlDevice.getDeviceMac()) + File.separator
				+ "home_pic.png";
		File mPicFile= new File(mPicPath);
		if(mPicFile.exists()){
			mMixImageView.setSrc(new BitmapDrawable(getResources(), BitmapUtil.getBitmapFromFile(mPicFile)));
		}
	}
}
