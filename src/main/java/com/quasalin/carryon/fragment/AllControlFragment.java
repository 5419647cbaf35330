/*
 * Shows two power buttons that open AllControlPageActivity with an extra named
 * AllControlOperaterFlag, 1 from the on button and 0 from the off button. The title text passes
 * its taps to a listener supplied by the host. Inside onCreateView the views are looked up first,
 * then the data is set up, and then the listeners are attached, because each step uses what the
 * one before it set.
 */
package com.quasalin.carryon.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.carryon.R;
import com.quasalin.carryon.activity.AllControlPageActivity;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.net.aircon.AirConParse;

public class AllControlFragment extends Fragment
{
    private View mContentView;
    private TextView mTVAllControl;
    private View.OnClickListener mSwitchListener;

    private ImageView mIVPowerOn;
    private ImageView mIVPowerOff;

    private AirConParse parse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false leaves attaching the view to the container for the fragment manager to do.
        mContentView = inflater.inflate(R.layout.fragment_all_control, container, false);

        findView();
        init();
        setListener();
        initView();

        return mContentView;
    }

    /**
     * 初始化布局
     */
    private void findView()
    {
        mTVAllControl = (TextView) mContentView.findViewById(R.id.tv_all_control);

        mIVPowerOn = (ImageView) mContentView.findViewById(R.id.iv_power_on);
        mIVPowerOff = (ImageView) mContentView.findViewById(R.id.iv_power_off);
    }

    /**
     * 初始化数据
     */
    private void init()
    {
        parse = AirConParse.getInstance();
    }

    /**
     * 设置监听
     */
    private void setListener()
    {
        // This binds whatever listener the field holds at this moment, so setSwitchListener must
        // run before onCreateView; a later call changes the field but not the click handler.
        mTVAllControl.setOnClickListener(mSwitchListener);

        mIVPowerOn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The on button sends the value 1; the off button below sends 0 under the same
                // key.
                CommonUnit.toActivity(getActivity(), AllControlPageActivity.class, "AllControlOperaterFlag", 1);
            }
        });

        mIVPowerOff.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonUnit.toActivity(getActivity(), AllControlPageActivity.class, "AllControlOperaterFlag", 0);
            }
        });
    }

    /**
     * 数据更新UI
     */
    private void initView()
    {

    }

    /**
     * 点击切换房间与设备模式
     * 
     * @param switchListener
     */
    public void setSwitchListener(View.OnClickListener switchListener)
    {
        // Only stored here; it takes effect when setListener runs during onCreateView.
        mSwitchListener = switchListener;
    }
}
