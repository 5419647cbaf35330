/*
 * Lists the sub-devices stored for one managed device so that each can be edited from its row.
 * init reads the ManageDevice from the intent under DeviceEditActivity.DEVICE_DATA, queries the
 * sub-device table for rows with the same MAC address, and hands the list and the device to
 * EditdeviceSubdeiceListAdapter.
 */
package com.quasalin.carryon.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.adapter.EditdeviceSubdeiceListAdapter;
import com.quasalin.carryon.db.data.ManageDevice;
import com.quasalin.carryon.db.data.SubDevice;
import com.quasalin.carryon.net.aircon.AirConParse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EditDeviceAirListActivity extends TitleActivity
{
    private ListView editdevice_subdevice_lv;
    private ManageDevice mdevice;
    private AirConParse parse;
    private EditdeviceSubdeiceListAdapter subdevicelistadapter;
    private List<SubDevice> subdevicelist;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.deviceedit_subdevice_layout);
        // findView has to come before init, because init attaches the adapter to the list view
        // that findView finds.
        findView();
        init();
        setListener();
        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void findView()
    {
        this.editdevice_subdevice_lv = (ListView) findViewById(R.id.editdevice_subdevice_lv);
    }

    private void init()
    {
        this.setBackVisible();
        this.setTitle(R.string.subdevice_list);
        parse = AirConParse.getInstance();
        // This extra must be present, since its MAC is read right away for the query.
        mdevice = (ManageDevice)getIntent().getSerializableExtra(DeviceEditActivity.DEVICE_DATA);
        subdevicelist = new ArrayList<SubDevice>();
        try
        {
            // The query results are copied into the new list. If the query throws, the error is
            // only printed, and the screen shows an empty list because the adapter is still set
            // below.
            subdevicelist.addAll(BaseApplication.mHelper.getSubDeviceDao().queryEqDeviceMac(mdevice.getDeviceMac()));
        } catch (SQLException exception)
        {
            exception.printStackTrace();
        }
        subdevicelistadapter = new EditdeviceSubdeiceListAdapter(mActivity,subdevicelist,mdevice);
        editdevice_subdevice_lv.setAdapter(subdevicelistadapter);
    }

    private void setListener()
    {
    }

    private void initView()
    {

    }
}
