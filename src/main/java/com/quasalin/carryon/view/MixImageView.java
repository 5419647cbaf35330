/*
 * Draws a source image clipped to the shape of a mask image: the mask goes centred into an
 * offscreen bitmap, the source is stretched to the view size and painted over it with SRC_ATOP,
 * and the result is copied to the screen. Both images come from XML attributes or the setters,
 * must be BitmapDrawables and must be set before the first draw.
 */
package com.quasalin.carryon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quasalin.carryon.R;

public class MixImageView extends View {
    private Bitmap mSrcResBitmap;
    private Drawable mSrcResDrawable;
    private Drawable mMixResDrawable;

    private int mSrcWidth;
    private int mSrcHeight;
    private int mMixWidth;
    private int mMixHeight;

    public MixImageView(Context context) {
        super(context);
        init(context, null);
    }

    public MixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MixImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The code-only constructor passes null attrs, so such views get no images until setSrc
        // and setMix are called.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MixImageView);
            // styleable indices: 1 = source image, 0 = mix mask
            setSrc(array.getDrawable(1));
            setMix(array.getDrawable(0));
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        //wrap_content
        if (widthSpecMode == MeasureSpec.AT_MOST) {
            // For wrap_content the larger of the two intrinsic sizes wins, e.g. source 100x80 and
            // mask 120x60 measure as 120 wide and 80 high.
            widthSpecSize = Math.max(mSrcWidth, mMixWidth);
        }

        if (heightSpecMode == MeasureSpec.AT_MOST) {
            heightSpecSize = Math.max(mSrcHeight, mMixHeight);
        }

        // The spec goes back with its mode unchanged; View's default measuring then takes the spec
        // size for AT_MOST and EXACTLY, but falls back to the suggested minimum under UNSPECIFIED.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSpecSize, widthSpecMode), MeasureSpec.makeMeasureSpec(heightSpecSize, heightSpecMode));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // nothing to draw, and no bitmap can be made, before the view has a size
        if (width <= 0 || height <= 0)
            return;

        canvas.save();

        // A new full-size ARGB bitmap is made on every draw.
        Bitmap bitmapTemp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bitmapTemp);

        Paint paint = new Paint();

        // Integer division centres the mask: a 120-wide mask in a 200-wide view starts at x = 40.
        canvasTemp.drawBitmap(((BitmapDrawable) mMixResDrawable).getBitmap(), (width - mMixWidth) / 2, (height - mMixHeight) / 2, paint);
        // With SRC_ATOP the source keeps only the mask's alpha, so it shows inside the mask's
        // opaque shape and nothing is drawn where the mask is transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        Matrix matrix = new Matrix();
        // Scaling ignores aspect ratio: a 100x50 source in a 200x200 view is stretched 2x across
        // and 4x down.
        matrix.postScale((float) width / mSrcResBitmap.getWidth(), (float) height / mSrcResBitmap.getHeight());
        canvasTemp.drawBitmap(mSrcResBitmap, matrix, paint);

        canvas.drawBitmap(bitmapTemp, 0, 0, paint);

        canvas.restore();
    }

    /**
     * the resource which is drawn inside the mix shape
     *
     * @param srcId
     */
    public void setSrc(int srcId) {
        Drawable srcResDrawable = getResources().getDrawable(srcId);
        setSrc(srcResDrawable);
    }

    /**
     * the resource which is to mix
     *
     * @param mixId
     */
    public void setMix(int mixId) {
        Drawable mixResDrawable = getResources().getDrawable(mixId);
        setMix(mixResDrawable);
    }

    public void setSrc(Drawable src) {
        this.mSrcResDrawable = src;
        this.mSrcWidth = mSrcResDrawable.getIntrinsicWidth();
        this.mSrcHeight = mSrcResDrawable.getIntrinsicHeight();
        // Neither setter requests a new layout or redraw, so a change after layout appears only at
        // the next measure or draw.
        mSrcResBitmap = ((BitmapDrawable) mSrcResDrawable).getBitmap();
    }

    public void setMix(Drawable mix) {
        this.mMixResDrawable = mix;
        this.mMixWidth = mMixResDrawable.getIntrinsicWidth();
        this.mMixHeight = mMixResDrawable.getIntrinsicHeight();
    }

    /**
     * Returns the unmasked source bitmap, not the composited result.
     */
    public Bitmap getSrcResBitmap() {
        return mSrcResBitmap;
    }
}
