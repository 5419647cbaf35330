/*
 * Pages through the rooms stored for the device currently under control. On each resume it queries
 * those rooms by the device's MAC, wraps them in a RoomAdapter for the ViewPager and ties a circle
 * page indicator to the pager. The views are found and the title's click listener is bound once,
 * in onCreateView, and the title passes its taps to a listener supplied by the host.
 */
package com.quasalin.carryon.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.adapter.RoomAdapter;
import com.quasalin.carryon.db.dao.RoomDao;
import com.quasalin.carryon.db.data.Room;
import com.viewpagerindicator.CirclePageIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoomControlFragment extends Fragment
{
    private View mContentView;
    private TextView mTVRoomControl;
    private ViewPager mPagerRoom;
    private CirclePageIndicator mIndicator;
    private RoomDao mRoomDao;
    private List<Room> mListRoom;
    private RoomAdapter mRoomAdapter;
    private View.OnClickListener mSwitchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContentView = inflater.inflate(R.layout.fragment_room_control, container, false);

        findView();
        setListener();
        initView();

        return mContentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Loading here rather than in onCreateView rebuilds the adapter each time the fragment
        // resumes, so changes to the room table show on return.
        init();
    }

    /**
     * 初始化布局
     */
    private void findView()
    {
        mTVRoomControl = (TextView) mContentView.findViewById(R.id.tv_room_control);
        mPagerRoom = (ViewPager) mContentView.findViewById(R.id.pager_room);
        mIndicator = (CirclePageIndicator) mContentView.findViewById(R.id.indicator);
    }

    /**
     * 初始化数据
     */
    private void init()
    {
        // Starts empty so that, if getting the DAO or running the query throws, the adapter still
        // gets a list, just one with no pages.
        mListRoom = new ArrayList<Room>();

        try
        {
            mRoomDao = BaseApplication.mHelper.getRoomDao();
            // Requires BaseApplication.mControlDevice to be set before the fragment resumes.
            mListRoom = mRoomDao.queryByMac(BaseApplication.mControlDevice.getDeviceMac());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        mRoomAdapter = new RoomAdapter(getActivity(), mListRoom);
        mPagerRoom.setAdapter(mRoomAdapter);
        // The pager must already hold its adapter when the indicator is attached to it.
        mIndicator.setViewPager(mPagerRoom);
    }

    /**
     * 设置监听
     */
    private void setListener()
    {
        // The listener in the field at this moment is the one bound, so setSwitchListener has to
        // be called before onCreateView.
        mTVRoomControl.setOnClickListener(mSwitchListener);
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
        mSwitchListener = switchListener;
    }
}
