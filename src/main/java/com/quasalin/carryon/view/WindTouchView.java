/*
 * Draws a 270-degree dial with 31 ticks (0..30) and lets the user drag around it to pick a tick,
 * reporting to an optional listener. init converts dp sizes to pixels and sets up the two arc
 * rectangles, the tick step and the end labels. onTouchEvent turns the touch point into an angle
 * through computeMigrationAngle, snaps it to a tick, stores it in mCurrentNum and invalidates;
 * onDraw then paints arcs, labels and ticks from mCurrentNum. setCurrentItem and setTagText change
 * the same state from code.
 */
package com.quasalin.carryon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 风头View
 * 使用时需要设置tag以及刻度值
 * 直接拖动风头刻度
 */

public class WindTouchView extends View {

    private Context mContext;

    /** 选中后的颜色  **/
    private int mColorSelected = 0xffffffff;

    /** 未选中的颜色  **/
    private int mColorUnselected = 0x66ffffff;

    /**外圈较大的圆圈  **/
    private RectF mRectFB;

    /**内圈较小的圆圈  **/
    private RectF mRectFS;

    /**
     * Side of the square view, in dp until init converts it to pixels.
     */
    private int mRectFSize = 220;

    private float mStrokeWidthB = 2;

    private float mStrokeWidthS = 0.5f;

    /**开始标签和结束标签文字大小  **/
    private float mTextSize = 16;

    /**总刻度  **/
    private int mTotalNum = 30;

    /**当前刻度  **/
    private int mCurrentNum = 0;

    /**每个刻度之间的角度  **/
    private int mPerDegree;

    private Paint mPaint;

    /**刻度开始数字  **/
    private String mStartText;

    /**刻度结束数字  **/
    private String mEndText;

    /**开始标签显示的坐标  **/
    private float mLocationStartX;
    private float mLocationStartY;

    /**结束标签显示的坐标  **/
    private float mLocationEndX;
    private float mLocationEndY;

    private OnViewTouchListener mTouchListener;

    public WindTouchView(Context context) {
        super(context);
        init(context);
    }

    public WindTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        mContext = context;

        int smallSize = mRectFSize - 15;

        mRectFSize = dip2px(mContext,mRectFSize);
        smallSize = dip2px(mContext,smallSize);
        mStrokeWidthB = dip2px(mContext,mStrokeWidthB);
        mStrokeWidthS = dip2px(mContext,mStrokeWidthS);
        mTextSize = dip2px(mContext,mTextSize);

        mRectFB = new RectF(0,0,mRectFSize,mRectFSize);
        // Insets the inner rectangle equally on every side: at density 1 it spans 15..205 inside
        // the 0..220 outer one, so both share the center 110.
        mRectFS = new RectF(mRectFSize - smallSize,mRectFSize - smallSize,smallSize,smallSize);


        mPaint= new Paint();
        mPaint.setAntiAlias(true);

        // 270 / 30 = 9 degrees per tick, so the 31 ticks 0..30 span exactly the 270-degree arc.
        mPerDegree = 270 / mTotalNum;
        mStartText = "0";
        mEndText = String.valueOf(mTotalNum + 1);

        mLocationStartX = dip2px(mContext,50);
        mLocationStartY = dip2px(mContext,175);

        mLocationEndX = dip2px(mContext,156);
        mLocationEndY = dip2px(mContext,175);
    }



    @Override
    protected void onDraw(Canvas canvas) {

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColorUnselected);
        // Canvas angles run clockwise from 3 o'clock, so the arcs start at lower-left (135) and
        // end at lower-right (135 + 270 = 405, i.e. 45), leaving the bottom open.
        mPaint.setStrokeWidth(mStrokeWidthS);

        //给定一个角度画出较大外圈
        canvas.drawArc(mRectFB,135,270,false,mPaint);

        //给定一个角度画出已选中的扇形
        int curAngle = mPerDegree * mCurrentNum;
        mPaint.setColor(mColorSelected);
        mPaint.setStrokeWidth(mStrokeWidthB);
        canvas.drawArc(mRectFS,135,curAngle,false,mPaint);

        //给定一个角度画出未选中的扇形
        mPaint.setColor(mColorUnselected);
        canvas.drawArc(mRectFS,135 + curAngle,270 - curAngle,false,mPaint);

        //绘制text
        mPaint.setColor(mColorSelected);
        mPaint.setStrokeWidth(mStrokeWidthS);
        mPaint.setTextSize(mTextSize);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(mStartText,mLocationStartX,mLocationStartY,mPaint);
        canvas.drawText(mEndText,mLocationEndX,mLocationEndY,mPaint);

        //保存画布，旋转画布，transform要在drawLine方法之前，否则不生效
        canvas.save();
        canvas.translate(mRectFSize / 2,mRectFSize / 2);


        // Rotating by -135 turns the up-pointing tick (canvas angle 270) to 135, the arc's start;
        // each loop pass then adds 9 degrees.
        canvas.rotate(-135);
        //画出刻度线
        float longWidth = (mRectFB.width() - mRectFS.width()) / 2;
        // Ticks fill the gap between the circles: (220 - 190) / 2 = 15 dp for even ticks, half
        // that for odd ones.
        float shortWidth = longWidth / 2;
        float radiusS = mRectFS.width() / 2;
        mPaint.setStrokeWidth(mStrokeWidthB);
        for (int i = 0; i < mTotalNum + 1; i++) {
            if(i <= mCurrentNum){
                mPaint.setColor(mColorSelected);
            }else {
                mPaint.setColor(mColorUnselected);
            }

            if(i % 2 == 0){
                canvas.drawLine(0,-radiusS,0,-(radiusS + longWidth),mPaint);
            }else {
                canvas.drawLine(0,-radiusS,0,-(radiusS + shortWidth),mPaint);
            }
            canvas.rotate(mPerDegree);
        }


        canvas.restore();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
            int angle = computeMigrationAngle(event.getX(),event.getY());
            // Shifts the angle so straight down is 0: the arc start 135 gives temp 45 and the end
            // 45 gives temp 315.
            int temp = (270 + angle) % 360;

            // Rounds to the nearest tick by adding half of 9 (4 in integer math) and drops the 5
            // ticks that fill 0..45: temp 45 gives 49/9 - 5 = 0, temp 315 gives 35 - 5 = 30.
            int selectNum = (temp + mPerDegree / 2) / mPerDegree;
            selectNum -= 5;

            // Touches deep in the open bottom gap are dropped without a redraw; -1 and 31, one
            // step past either end, snap to 0 and 30. Example: angle 127 gives temp 37, 41/9 - 5 =
            // -1, so 0.
            if(selectNum < -1 || selectNum > 31){
                return true;
            }else {
                if(selectNum == -1){
                    selectNum = 0;
                }else if(selectNum == 31){
                    selectNum = 30;
                }
            }

            if(mCurrentNum != selectNum){
                if(mTouchListener != null){
                    // Fires before mCurrentNum is updated, with the old and new tick, and only
                    // when the tick changes.
                    mTouchListener.onValueChange(mCurrentNum,selectNum);
                }
                mCurrentNum = selectNum;
            }


        }else if(event.getAction() == MotionEvent.ACTION_UP){
            if(mTouchListener != null){
                mTouchListener.onValueSelected(mCurrentNum);
            }
        }

        invalidate();
        // Returning true keeps MOVE and UP events coming to this view after the DOWN.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /**将测量的尺寸固定为正方形 **/
        int measuredHeight = mRectFSize;
        int measuredWidth = mRectFSize;
        setMeasuredDimension(measuredHeight, measuredWidth);
    }

    private int computeMigrationAngle(float touchedX,float touchedY){
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        float length = (float) Math.sqrt((touchedX - centerX)
                * (touchedX - centerX) + (touchedY - centerY)
                * (touchedY - centerY));

        // acos gives 0..180 from the x offset; points above center are negated and then shifted by
        // 360, giving a clockwise angle in 0..360 that matches drawArc. A touch exactly at the
        // center yields NaN, which casts to 0.
        int angle = (int) (Math.acos((touchedX - centerX) / length) * 180 / Math.PI);
        angle = touchedY < centerY ? -angle : angle;
        angle = angle < 0 ? angle + 360 : angle;
        return  angle;
    }

    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 设置左右标签的文字
     * @param startText
     * @param EndText
     */
    public void setTagText(String startText,String EndText){
        mStartText = startText;
        mEndText = EndText;
    }

    public void setOnViewTouchListener(OnViewTouchListener listener){
        mTouchListener = listener;
    }

    /**
     * Clamps to 0..mTotalNum and only stores the value: no listener call, and it shows on the next
     * draw.
     */
    public void setCurrentItem(int item){
        if(item < 0){
            item = 0;
        }else if(item > mTotalNum){
            item = mTotalNum;
        }

        mCurrentNum = item;
    }


    public interface OnViewTouchListener{
        /**
         * 选中了一个刻度值
         * @param value
         */
        void onValueSelected(int value);

        /**
         * 初始刻度值和当前选中的刻度值
         * @param oldVlue
         * @param newVlue
         */
        void onValueChange(int oldVlue,int newVlue);
    }
}
