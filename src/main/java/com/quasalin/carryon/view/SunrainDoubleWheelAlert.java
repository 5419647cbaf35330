/*
 * Shows a dialog pinned to the bottom of the window with two cyclic wheels for picking an hour
 * (00–23) and a minute (00–59), preset from the constructor's values. The constructor inflates the
 * layout, hides the message text, shows the wheel row and installs numeric adapters, then calls
 * initView to preselect the stored hour and minute. Tapping confirm passes the wheels' current
 * indexes to the callback and dismisses; cancel only dismisses.
 */
package com.quasalin.carryon.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasalin.carryon.R;
import com.quasalin.carryon.activity.BaseActivity;

/**
 * 双滚轮dialog
 */

public class SunrainDoubleWheelAlert extends Dialog {

    public interface OnDoubleWheelConfirm {
        void onConfirm(int hour, int min);
    }
    private WheelView mWheelHour;
    private WheelView mWheelMin;
    private int mHour;
    private int mMin;
    private TextView mtv_yes;
    private TextView mtv_no;
    private TextView mtv_msg;
    private LinearLayout mll_wheel_double;

    private BaseActivity mActivity;

    /**
     * mConfirm is called only from the confirm tap, so it must be non-null by then; hour and min
     * are wheel indexes and belong in 0..23 and 0..59.
     */
    public SunrainDoubleWheelAlert(BaseActivity activity, int hour, int min,final OnDoubleWheelConfirm mConfirm) {
        super(activity, R.style.BLTheme_Dialog);
        this.mActivity = activity;
        this.mHour = hour;
        this.mMin = min;


        LinearLayout view = (LinearLayout) ((LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.bl_wheel, null);
        // A minimum width far above any screen width makes the content take the widest width the
        // dialog window allows.
        view.setMinimumWidth(10000);
        mtv_yes = (TextView) view.findViewById(R.id.time_set_confirm);
        mtv_no = (TextView) view.findViewById(R.id.time_set_cancel);
        mtv_msg = (TextView) view.findViewById(R.id.tv_dialog_msg);
        mll_wheel_double = (LinearLayout) view.findViewById(R.id.ll_wheel_double);

        mtv_msg.setVisibility(View.GONE);
        mll_wheel_double.setVisibility(View.VISIBLE);

        mWheelHour = (WheelView)view.findViewById(R.id.wheel_hour);
        mWheelMin = (WheelView)view.findViewById(R.id.wheel_min);

        mWheelHour.setAdapter(new NumericWheelAdapter(0,23,"%02d"));
        mWheelHour.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.wheel_center));
        // 设置可见条目数量
        mWheelHour.setVisibleItems(3);

        mWheelMin.setAdapter(new NumericWheelAdapter(0,59,"%02d"));
        mWheelMin.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.wheel_center));
        mWheelMin.setVisibleItems(3);

        // Runs after both adapters are set, so the preset indexes apply to the hour and minute
        // lists.
        initView();

        mtv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the wheels at tap time, so the callback gets what the user scrolled to,
                // not the constructor's values.
                mConfirm.onConfirm(getHour(),getMin());
                SunrainDoubleWheelAlert.this.dismiss();
            }
        });

        mtv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SunrainDoubleWheelAlert.this.dismiss();
            }
        });

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;//设置对话框的位置
        // Pushes the modified attributes back to the window so the BOTTOM gravity takes effect.
        this.onWindowAttributesChanged(lp);

        this.setCanceledOnTouchOutside(false);
        this.setContentView(view);
    }

    /**
     * The hour adapter starts at 0, so the index is the hour itself: index 7, shown as "07",
     * returns 7.
     */
    public int getHour(){
        return mWheelHour.getCurrentItem();
    }

    public int getMin(){
        return mWheelMin.getCurrentItem();
    }

    public void initView(){
        mWheelHour.setCurrentItem(mHour);
        mWheelMin.setCurrentItem(mMin);
        mWheelHour.setCyclic(true);
        mWheelMin.setCyclic(true);
    }


}
