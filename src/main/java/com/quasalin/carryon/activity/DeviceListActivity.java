/*
 * Shows the user's managed devices in a list that, while the screen is resumed, is refilled every
 * five seconds from the application's shared device list. Tapping a row stores that device as the
 * application's control device and runs LoginTask. That task creates default rooms on first login,
 * asks the device for its air-conditioner unit ids, saves any new ones as sub-devices, and opens
 * the home page when the reply code is 0. A long press offers edit or delete; DeviceDeleteTask
 * removes the device's rows, sends a delete request, and drops it from both lists. Creation also
 * compares the installed version code with a remote one, and on first launch opens device
 * configuration.
 */
package com.quasalin.carryon.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.adapter.DeviceListAdapter;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.data.UpdateInfo;
import com.quasalin.carryon.data.http.JSONAccessor;
import com.quasalin.carryon.db.dao.ManageDeviceDao;
import com.quasalin.carryon.db.dao.RoomDao;
import com.quasalin.carryon.db.dao.SubDeviceDao;
import com.quasalin.carryon.db.data.ManageDevice;
import com.quasalin.carryon.db.data.SubDevice;
import com.quasalin.carryon.net.BLNetworkParser;
import com.quasalin.carryon.net.ByteResult;
import com.quasalin.carryon.net.ErrCodeParseUnit;
import com.quasalin.carryon.net.aircon.AirConParse;
import com.quasalin.carryon.preference.SettingUnit;
import com.quasalin.carryon.view.BLListAlert;
import com.quasalin.carryon.view.BLPopupWindow;
import com.quasalin.carryon.view.CustomAlertDialog;
import com.quasalin.carryon.view.MyProgressDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户设备列表
 *
 */
public class DeviceListActivity extends TitleActivity {
    private ListView mLvDevice;
    /**
     * The list handed to the adapter at construction; the code only clears and refills it in
     * place, then notifies the adapter.
     */
    private List<ManageDevice> mListDevice;
    private DeviceListAdapter mAdapter;
    /**
     * Stays null if the package lookup fails; CheckUpdateTask then skips the version comparison.
     */
    private PackageInfo mPackInfo;

    /**
     * Parallel to mPopTexts: entry i of each gives the icon and label of popup item i, and
     * position 0 in the popup callback is this single entry.
     */
    private int[] mPopDrawLefts = {R.drawable.add_device};
    private int[] mPopTexts = {R.string.add_device};

    private Timer mExitTimer;
    /**
     * True only during the two seconds after a first back press, when a second press exits.
     */
    private boolean mCanExit;
    /**
     * Created in each onResume and cancelled in onPause, so refreshing runs only while the screen
     * is visible.
     */
    private Timer mRefreshDeviceTimer;
    /**
     * findView must come before init, which sets the adapter on mLvDevice, and before setListener,
     * which attaches listeners to it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.layout_devicelist);
        findView();
        init();
        setListener();
        initView();
    }

    protected void onResume() {
        super.onResume();
        // Asks the application to load devices only when its shared list is empty; the timer below
        // copies whatever that list holds on each tick.
        if(BaseApplication.allDeviceList.size()==0){
            mApplication.querAllDevice();
        }
        mRefreshDeviceTimer = new Timer();
        // With delay 0 and period 5000 the first run is immediate, then one every five seconds on
        // the Timer's own thread, so view work is posted with runOnUiThread.
        mRefreshDeviceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                List<ManageDevice> listDevice = new ArrayList<ManageDevice>();
                DeviceListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter's list changes on the UI thread only, together with the
                        // notification, so a layout never sees it changed unannounced; the
                        // application's list is read there too, where the delete task changes it.
                        listDevice.addAll(mApplication.allDeviceList);
                        mListDevice.clear();
                        mListDevice.addAll(listDevice);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        },0,5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mRefreshDeviceTimer!=null){
            // A cancelled Timer cannot be scheduled again, so the field is cleared and onResume
            // builds a new one.
            mRefreshDeviceTimer.cancel();
            mRefreshDeviceTimer = null;
        }
    }

    private void findView() {
        mLvDevice = (ListView) findViewById(R.id.lv_device);
    }

    private void init() {
        setBackVisible();
        setTitle(R.string.device_list);
        mListDevice = new ArrayList<ManageDevice>();
        // Initial copy, so rows show before the first timer tick.
        mListDevice.addAll(mApplication.allDeviceList);
        mAdapter = new DeviceListAdapter(mActivity, mListDevice);
        mLvDevice.setAdapter(mAdapter);
        //获取app版本
        PackageManager packageManager = getPackageManager();
        try {
            // Flags 0 fetch only the basic package info, which includes the versionCode used by
            // CheckUpdateTask.
            mPackInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The check runs once per activity creation, and its result is handled on the UI thread.
        new CheckUpdateTask().execute();
        //判断是否首次安装
        SettingUnit mSettingUnit = mApplication.mSettingUnit;
        // The flag is cleared before the configuration screen starts, so that screen opens on the
        // first run only.
        if (mSettingUnit.isFirstLogin()) {
            mSettingUnit.setFirstLogin(false);
            Intent intent = new Intent(mActivity, DeviceConfigActivity.class);
            startActivity(intent);
        }
    }

    private void setListener() {
        mLvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Stored on the application so LoginTask reads this device; position indexes
                // mListDevice, which backs the adapter rows.
                mApplication.mControlDevice = mListDevice.get(position);
                new LoginTask(mActivity).execute();
            }
        });
        mLvDevice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // Option index 0 opens the edit screen and 1 asks to confirm a delete; any other
                // index falls through the switch.
                BLListAlert.showAlert(mActivity, getString(R.string.device_edit_tag),
                        getResources().getStringArray(R.array.chose_opration_array),
                        null, new BLListAlert.OnAlertSelectId() {
                            public void onClick(int whichButton) {
                                switch (whichButton) {
                                    case 0:
                                        Intent intent = new Intent(mActivity, DeviceEditActivity.class);
                                        intent.putExtra(DeviceEditActivity.DEVICE_DATA, mListDevice.get(position));
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        Time mTime = new Time();
                                        final CustomAlertDialog dialog = new CustomAlertDialog(mActivity);
                                        dialog.init(R.string.delete_title, R.string.delete_msg,
                                                R.string.cancel, R.string.yes, new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                }, new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        // The device is looked up by the position captured
                                                        // at the long press, at the moment the user
                                                        // confirms.
                                                        new DeviceDeleteTask(mActivity, mListDevice.get(position)).execute();
                                                        dialog.dismiss();
                                                    }
                                                });
                                        dialog.show();
                                        break;
                                }
                            }
                        }, null);
                return true;
            }
        });
        // The title's right button opens a popup anchored on itself, listing the entries of
        // mPopDrawLefts and mPopTexts.
        mTVRight.setVisibility(View.VISIBLE);
        mTVRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more, 0);
        mTVRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new BLPopupWindow(mActivity, mTVRight, mPopDrawLefts, mPopTexts, new BLPopupWindow.OnItemClickCallBack() {
                    public void onClick(int position) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(mActivity, DeviceConfigActivity.class);
                                startActivity(intent);
                                break;
                        }
                    }
                }).show();
            }
        });
    }

    private void initView(){
    }
    private class LoginTask extends AsyncTask<Void, Void, ByteResult> {
        private MyProgressDialog mMyProgressDialog;

        public LoginTask(Context context) {
            // Built in the constructor from the given context, so it exists before onPreExecute
            // shows it.
            mMyProgressDialog = MyProgressDialog.createDialog(context);
            mMyProgressDialog.setMessage(R.string.waiting);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            mMyProgressDialog.show();
        }

        protected ByteResult doInBackground(Void... params) {
            if (mApplication.mControlDevice.isFirstLogin()) {
                try {
                    //第一次登陆创建默认房间
                    RoomDao roomDao = mApplication.mHelper.getRoomDao();
                    roomDao.createDefaultRoom(mActivity, mApplication.mControlDevice.getDeviceMac());
                    // only once the rooms exist; a failure tries again at the next opening
                    mApplication.mControlDevice.setFirstLogin(false);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                try {
                    ManageDeviceDao manageDeviceDao = mApplication.mHelper.getManageDeviceDao();
                    // Saving the device persists its first-login flag: false after room creation
                    // succeeded, still true if it failed.
                    manageDeviceDao.createOrUpdate(mApplication.mControlDevice);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            AirConParse parse = AirConParse.getInstance();
            // Builds a request for the control device carrying the air-conditioner count query;
            // requestDispatch then blocks this background thread until the reply string returns.
            String sendData = BLNetworkParser.setData(mApplication.mControlDevice,
                    parse.queryAirConCount());
            String returnMSG = mApplication.mBlNetwork.requestDispatch(sendData);
            ByteResult result = BLNetworkParser.transResult(returnMSG, ByteResult.class);
            // Code 0 is success here and in onPostExecute.
            if (result != null && result.getCode() == 0) {
                byte[] airCount = parse.getAirConCount(result.getData());
                try {
                    SubDeviceDao mSubDeviceDao = mApplication.mHelper.getSubDeviceDao();
                    // Each byte is used as a sub-device id; for example, with a reply of {1, 2}
                    // where id 1 already has a row for this MAC, only id 2 is created.
                    for (int i = 0; i < airCount.length; i++) {
                        SubDevice subDevice = mSubDeviceDao.queryEqDeviceMacSubDeviceId(mApplication.mControlDevice.getDeviceMac(), airCount[i]);
                        if(subDevice==null){
                            subDevice = new SubDevice();
                            subDevice.setDeviceMac(mApplication.mControlDevice.getDeviceMac());
                            subDevice.setSubDeviceId(airCount[i]);
                            // New units start with an empty name.
                            subDevice.setSubDeviceName("");
                            mSubDeviceDao.create(subDevice);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // The result is returned even on a non-zero code, so onPostExecute can show the
            // matching error.
            return result;
        }

        protected void onPostExecute(ByteResult result) {
            super.onPostExecute(result);
            mMyProgressDialog.dismiss();
            // A null result shows nothing; only the progress dialog is dismissed.
            if (result != null && result.getCode() == 0) {
                Intent intent = new Intent(mActivity, HomePageActivity.class);
                startActivity(intent);
            } else if (result != null) {
                CommonUnit.toastShow(mActivity, ErrCodeParseUnit.parser(mActivity, result.getCode()));
            }
        }
    }

    public class DeviceDeleteTask extends AsyncTask<Void, Void, Void> {
        private MyProgressDialog mMyProgressDialog;
        private ManageDevice mDevice;
        /**
         * Set only when every database step and the dispatch finish without an SQLException.
         */
        private boolean mDeleted;

        public DeviceDeleteTask(Context context, ManageDevice device) {
            mMyProgressDialog = MyProgressDialog.createDialog(context);
            mMyProgressDialog.setMessage(R.string.deleting);
            mDevice = device;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mMyProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ManageDeviceDao deviceDao = mApplication.mHelper.getManageDeviceDao();
                RoomDao roonDao = mApplication.mHelper.getRoomDao();
                SubDeviceDao subdevicedao = mApplication.mHelper.getSubDeviceDao();
                // Rows go in this order: the device, then its rooms, then its sub-devices, all
                // matched by the device's MAC.
                deviceDao.deleteDevice(mDevice);
                roonDao.deleteByMac(mDevice.getDeviceMac()); //删除绑定房间
                subdevicedao.deleteByMac(mDevice.getDeviceMac());//按设备macId删除下属设备
                List<SubDevice> allcontrol_devicelist = new ArrayList<SubDevice>();
                allcontrol_devicelist.addAll(mApplication.mHelper.getSubDeviceDao().queryEqDeviceMac(mDevice.getDeviceMac()));
                String sendData = BLNetworkParser.deleteDevice(mDevice.getDeviceMac());
                // The reply is not examined, so the network outcome does not change mDeleted.
                mApplication.mBlNetwork.requestDispatch(sendData);
                mDeleted = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // the row stays when the database refused the delete
            if (mDeleted) {
                // Removing it from the shared list as well keeps the next refresh tick from
                // bringing the row back.
                mApplication.allDeviceList.remove(mDevice);
                mListDevice.remove(mDevice);
                mAdapter.notifyDataSetChanged();
            } else {
                CommonUnit.toastShow(mActivity, R.string.err_system);
            }
            // Dismissed only after the list has been updated or the error toast shown.
            mMyProgressDialog.dismiss();
        }
    }

    private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo> {
        @Override
        protected UpdateInfo doInBackground(Void... voids) {
            JSONAccessor jsonAccessor = new JSONAccessor(mActivity, JSONAccessor.GET);
            jsonAccessor.enableJsonLog(true);
            // The fetched JSON is mapped onto UpdateInfo; onPostExecute treats a null result as no
            // update information.
            return jsonAccessor.execute("http://upgrade.example/soft/OEM/app/version.html", null, UpdateInfo.class);
        }

        @Override
        protected void onPostExecute(final UpdateInfo result) {
            if (result != null && mPackInfo != null) {
                // Integer comparison: installed 12 against remote 13 shows the dialog, while 13
                // against 13 shows nothing.
                if (mPackInfo.versionCode < result.getVersion()) {
                    new AlertDialog.Builder(mActivity).setTitle(R.string.version_update)
                            .setMessage(result.getUpdates())
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming hands the download URL to the application's
                                    // updateApk; cancel only closes the dialog.
                                    mApplication.updateApk(result.getUrl());
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A second press inside the window finishes this activity and then asks the application to
        // finish.
        if(mCanExit){
            finish();
            mApplication.finish();
        }else{
            mCanExit = true;
            Toast.makeText(this,R.string.double_click_exit,Toast.LENGTH_SHORT).show();
            mExitTimer = new Timer();
            // After 2000 ms the timer thread resets the flag, so a later press starts a new
            // window.
            mExitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mExitTimer.cancel(); // ends the timer's thread
                    mCanExit = false;
                }
            },2000);
        }
    }
}
