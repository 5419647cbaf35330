/*
 * Lets the signed-in user view their name, open the password screen and replace their portrait
 * picture. A portrait comes either from the camera, which writes it to a temporary cache file, or
 * from the gallery as a content URI. Either source is handed to CropActivity, and the crop's
 * result file is scaled and shown in the image view. Nothing is written until the save action in
 * the title bar, which stores the shown image as the user's portrait file and drops its cached
 * copy before closing.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.common.BitMapHelpUnit;
import com.quasalin.carryon.common.BitmapUtil;
import com.quasalin.carryon.common.FileUtils;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.view.BLListAlert;

import java.io.File;

public class AccountManageActivity extends TitleActivity {
	private RelativeLayout change_pass_linearlayout, account_image_relativelayout;
	private TextView tv_nickname;
	private Bitmap bitmap;
	private ImageView ivportrait;
	private String nickname;
	/**
	 * Request code for the crop step; its result carries the path of the cropped file.
	 */
	private final static int PHOTO_CODE = 3;
	
	/**
	 * Compared with resultCode, where 0 is the platform's cancel value, so a cancelled camera,
	 * gallery or crop screen is ignored.
	 */
	private static final int NONE = 0;
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int MASTERPLATE = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_account_manage_layout);
		findView();
		init();
		setListener();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findView() {
		account_image_relativelayout = (RelativeLayout) findViewById(R.id.account_image_relativelayout);
		tv_nickname = (TextView) findViewById(R.id.tv_nick_name);
		ivportrait = (ImageView) findViewById(R.id.iv_head_portrait_editor);
		change_pass_linearlayout = (RelativeLayout) findViewById(R.id.change_pass_linearlayout);
	}

	private void init() {
		setBackVisible();
		setTitle(R.string.account_manage);
		setRightClickListener(R.string.save, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same per-user path that init reads, so the saved picture is shown again the next
				// time this screen opens.
				String picPath = Settings.USER_PATH + File.separator
						+ BaseApplication.mSettingUnit.getUserName()
						+ File.separator + "user_portirait.png";
				FileUtils.saveBitmapToFile(
						((BitmapDrawable) ivportrait.getDrawable())
								.getBitmap(), picPath);

				BitmapUtils bitmapUtils = BitMapHelpUnit
						.getBitmapUtils(mActivity);
				// Evicts the old portrait from the shared bitmap cache so views loading this path
				// pick up the new file instead of a stale image.
				bitmapUtils.clearCache(picPath);
				
				finish();
			}
		});
		
		String picPath = Settings.USER_PATH + File.separator + BaseApplication.mSettingUnit.getUserName() + File.separator + "user_portirait.png";
		nickname = BaseApplication.mSettingUnit.getUserName();
		
		// Only an existing portrait file replaces the layout's default image.
		File portraitfile = new File(picPath);
		if(portraitfile.exists()){
			ivportrait.setImageDrawable(new BitmapDrawable(getResources(), BitmapUtil.getBitmapFromFile(portraitfile)));
		}
	}

	private void setListener() {
		change_pass_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						ChangePassActivity.class);
				startActivity(intent);
			}
		});
		
		account_image_relativelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				BLListAlert.showAlert(mActivity, null, getResources().getStringArray(R.array.chose_picture_array), new BLListAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						switch(whichButton)
						{
						case 0:
							initCamera();
							break;
						case 1:
							starrtToImage();
							break;
						}						
					}
				});
				
			}
		});
	}

	private void initView() {
		if(!TextUtils.isEmpty(nickname)){
			tv_nickname.setText(nickname);
		}
	}
	
	private void initCamera(){
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE",null);
		// The camera writes the full picture to this cache file rather than returning it in the
		// result, which is why the PHOTOHRAPH branch reads the file and not the returned data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Settings.CACHE_PATH,"_temp_image.png")));
		startActivityForResult(intent, PHOTOHRAPH);
	}
	
	private void starrtToImage(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTOZOOM);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE) {
			return;
		}
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// Runs before the null check because a camera that wrote to EXTRA_OUTPUT may return no
			// data.
			startPhotoZoom(null, Settings.CACHE_PATH + File.separator + "_temp_image.png");
		}
		if (data == null) {
			return;
		}
		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData(), null);
		}
		// 处理结果
		if (requestCode == PHOTO_CODE) {
			if(resultCode==RESULT_OK){
				bitmap = BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data")));
				// Brought to the same 339 by 180 size that was requested from the crop screen.
				bitmap = BitmapUtil.changBitmapSize(bitmap, 339, 180);
				ivportrait.setImageDrawable(new BitmapDrawable(getResources(),
						bitmap));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void startPhotoZoom(Uri uri, String filePath) {
		Intent intent = new Intent();
		// The crop screen gets either a URI (gallery) or a file path (camera); the other extra is
		// null.
		intent.putExtra("INTENT_CROP_X", 339);
		intent.putExtra("INTENT_CROP_Y", 180);
		intent.putExtra("INTENT_IMAGE_URI", uri);
		intent.putExtra("INTENT_IMAGE_PATH", filePath);
		intent.setClass(mActivity, CropActivity.class);
		startActivityForResult(intent, PHOTO_CODE);
	}
}
