/*
 * Shows the control device's sub-devices grouped by room in an expandable list. init reads the
 * rooms stored for the control device's MAC, queries each room's sub-devices into a map keyed by
 * room id, and keeps parallel lists of group names and ids. A final group with id 0 collects
 * sub-devices with no room. The map and the two lists go to DeviceMonitoringListAdapter. The
 * database helper is taken from OpenHelperManager in init and released in onDestroy.
 */
package com.quasalin.carryon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.adapter.DeviceMonitoringListAdapter;
import com.quasalin.carryon.db.dao.DatabaseHelper;
import com.quasalin.carryon.db.dao.RoomDao;
import com.quasalin.carryon.db.dao.SubDeviceDao;
import com.quasalin.carryon.db.data.Room;
import com.quasalin.carryon.db.data.SubDevice;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName DeviceMonitoringPageActivity
 */
public class DeviceMonitoringPageActivity extends TitleActivity {

    /**
     * Room id to that room's sub-devices; key 0 holds those with no room.
     */
    private HashMap<Integer,List<SubDevice>> childmap = new HashMap<Integer,List<SubDevice>>();
    private List<Room> roomList = new ArrayList<Room>();
    /**
     * Reassigned by each query, so every map entry keeps the list from its own query.
     */
    private List<SubDevice> subdevicelist = new ArrayList<SubDevice>();
    private DeviceMonitoringListAdapter mAdapter;
    private ExpandableListView mRoomListView;
    /**
     * Index i here and in parentroomidlist describe the same group, in query order with the id-0
     * group last.
     */
    private ArrayList<String> parentroomnamelist = new ArrayList<String>();
    private ArrayList<Integer> parentroomidlist = new ArrayList<Integer>();
    private DatabaseHelper helper;
    private RoomDao roodao;
    private SubDeviceDao subdevicedao;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.item_device_monitoring_devicelist);
        findView();
        init();
        setListener();
        initView();
    }
    private void initView(){

    }
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper(); // pairs the getHelper of init
    }

    private void findView() {
        mRoomListView = (ExpandableListView) findViewById(R.id.lv_device_monitoring);
    }

    private void init() {
        setBackVisible();
        setTitle(R.string.device_info_monitoring);
        // OpenHelperManager counts references to the helper, so this call must be matched by the
        // release in onDestroy.
        helper = OpenHelperManager.getHelper(getBaseContext(), DatabaseHelper.class);
        try {
            roodao = new RoomDao(helper);
            subdevicedao = new SubDeviceDao(helper);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reads mApplication.mControlDevice, which must be set before this screen opens.
        roomList = roodao.queryByMac(mApplication.mControlDevice.getDeviceMac());
        //子设备map集合
        for (Room room:roomList){
            parentroomnamelist.add(room.getRoomName());
            parentroomidlist.add(room.getRoomId());
            subdevicelist = subdevicedao.queryEqDeviceMacAndRoomID(mApplication.mControlDevice.getDeviceMac(),room.getRoomId());
            childmap.put(room.getRoomId(),subdevicelist);

        }
        // Appended after the loop so the unassigned group comes last; for example, rooms 3 and 5
        // give ids [3, 5, 0].
        parentroomidlist.add(0);
        parentroomnamelist.add("未分配");
        subdevicelist = subdevicedao.queryEqDeviceMacAndRoomID(mApplication.mControlDevice.getDeviceMac(),0);
        childmap.put(0, subdevicelist);

        // The adapter receives these same collection objects.
        mAdapter = new DeviceMonitoringListAdapter(this, parentroomnamelist, childmap,parentroomidlist);

        mRoomListView.setAdapter(mAdapter);


    }

    private void setListener() {
        mRoomListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves the child click unhandled, so the list's default handling
                // applies.
                return false;
            }
        });
    }
}
