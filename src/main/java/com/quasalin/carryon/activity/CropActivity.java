/*
 * Lets the user crop an image to a fixed aspect ratio, rotate it in quarter turns, and get the
 * crop back as a PNG file. The source comes from the intent as a file path or, failing that, a
 * content Uri. Confirming compresses the crop into memory, writes it to the cache folder and
 * returns its path under "data" with RESULT_OK.
 */
package com.quasalin.carryon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.edmodo.cropper.CropImageView;
import com.quasalin.carryon.R;
import com.quasalin.carryon.common.BitmapUtil;
import com.quasalin.carryon.common.FileUtils;
import com.quasalin.carryon.common.Settings;
import com.quasalin.carryon.view.OnSingleClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CropActivity extends BaseActivity {
    private static final  int ROTATE_NINETY_DEGREES = 90 ;
    private CropImageView mCropImageView;
    private Uri mImageUri;
    private String mImagePath;
    private int mAspectRatioX;
    private int mAspectRatioY;
    private ImageButton mCancelButton;
    private ImageButton mRotateButton;
    private ImageButton mConfimButton;

    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crop);

        mImageUri   = getIntent().getParcelableExtra("INTENT_IMAGE_URI");
        mImagePath  = getIntent().getStringExtra("INTENT_IMAGE_PATH") ;
        // Width and height parts of the crop ratio, such as 1 and 1 for a square; both default to
        // 0 if the caller sets none.
        mAspectRatioX = getIntent().getIntExtra("INTENT_CROP_X", 0);
        mAspectRatioY = getIntent().getIntExtra("INTENT_CROP_Y", 0);

        mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // The crop frame keeps the X:Y ratio while it is resized.
        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
        // A file path wins over a Uri; with neither, no image is set.
        if(mImagePath != null){
            // Half of Settings.P_WIDTH and P_HEIGHT is passed as the target size for decoding.
            mCropImageView.setImageBitmap(BitmapUtil.getBitmapFromFile(new File(mImagePath), Settings.P_WIDTH/2, Settings.P_HEIGHT / 2));
        }else  if(mImageUri != null){
            // The Uri is first turned into a file path by BitmapUtil.getPath, then decoded the
            // same way.
            mCropImageView.setImageBitmap(BitmapUtil.getBitmapFromFile(new File(BitmapUtil.getPath(this, mImageUri)), Settings.P_WIDTH / 2, Settings.P_HEIGHT / 2));
        }

        findView();
        setListener();
    }
    private void findView(){
        mCancelButton=(ImageButton)findViewById(R.id.btn_cancel);
        mRotateButton=(ImageButton)findViewById(R.id.btn_rotate);
        mConfimButton=(ImageButton)findViewById(R.id.btn_save);
    }
    private void setListener(){
        mCancelButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                CropActivity.this.finish();
            }
        });
        mRotateButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Each press turns the image a further 90 degrees.
                mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
            }
        });
        mConfimButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                try {
                    // Named by the current time in milliseconds, so each save makes a new file in
                    // Settings.CACHE_PATH.
                    String  newImagePath = Settings.CACHE_PATH + File.separator + System.currentTimeMillis() + ".png";
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    mCropImageView.getCroppedImage().compress(
                            Bitmap.CompressFormat.PNG, 0
                            /*ignored for PNG*/, bos);
                    File newImageFile = new File(newImagePath);
                    byte[] buffer = bos.toByteArray();
                    FileUtils.saveBytesToFile(buffer, newImageFile);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("data", newImagePath);
                    setResult(RESULT_OK, returnIntent);
                } catch (Exception e) {
                    // on failure the activity closes without a result
                }
                // Runs after both success and failure, so confirming always closes the screen.
                finish();
            }
        });

    }
}
