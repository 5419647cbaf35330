/*
 * Builds the all-control screen for the air conditioners attached to the current control device.
 * It loads those sub-devices from the database into a selectable list and lets the user set mode,
 * temperature, fan speed, swing and controller on one shared AirConInfo. A background ControlTask
 * then sends that setting. The intent flag read in init decides whether the page powers units on,
 * with the setting rows shown, or off, with only the list. Selection lives in two id sets, the
 * user's picks and every known id, and comparing them keeps the select-all flag in step.
 */
package com.quasalin.carryon.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalin.carryon.BaseApplication;
import com.quasalin.carryon.R;
import com.quasalin.carryon.adapter.AllControlListAdapter;
import com.quasalin.carryon.common.CommonUnit;
import com.quasalin.carryon.db.dao.SubDeviceDao;
import com.quasalin.carryon.db.data.SubDevice;
import com.quasalin.carryon.net.BLNetworkParser;
import com.quasalin.carryon.net.ByteResult;
import com.quasalin.carryon.net.ErrCodeParseUnit;
import com.quasalin.carryon.net.aircon.AirConInfo;
import com.quasalin.carryon.net.aircon.AirConParse;
import com.quasalin.carryon.view.BLWheelAlert;
import com.quasalin.carryon.view.ModePopupWindow;
import com.quasalin.carryon.view.MyProgressDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 空调控制页面-全控页（支持部分选择控制）
 * 
 */
public class AllControlPageActivity extends TitleActivity {

	private CheckBox chooseallair;
	private LinearLayout tile1, tile2;
	/**
	 * The single command object behind every send: each picker writes into it and initView reads
	 * back from it, so the labels show what the next send will use.
	 */
	private AirConInfo allcontrolinfo;
	private RelativeLayout temperset, windset, pendulumleaf, app_air_modeset;
	private TextView modeset, text_temper_dispaly, text_wind_dispaly,
			text_pendlumleaf_dispaly, text_apporAir_control_dispaly;
	private AirConParse parse;
	private String[] windstringarray, pendulumStringarray, AirOrAppStringarray;
	
	private ListView allairlistview;
	private LinearLayout ll_choose_all;
	private ImageView iv_allair_select;	//全选图标
	private View spiltview;
	private List<SubDevice> allcontrol_devicelist;// 用来存放所有的在表中的子设备
	private AllControlListAdapter allcontrol_adapter;// 全控LISTVIEW的适配器
	/**
	 * 1 when selectedairid holds exactly the ids in tempSelectedairid, else 0. It decides whether
	 * the exec button sends once to ADDR_ALL or once per chosen id, and which icon initView shows.
	 */
	private int chooseall = 0;// 是否全选标志
	
	//选择的子设备
	private Set selectedairid = new HashSet<>();
	//全选时使用的集合，保存相应设备的ID
	private Set tempSelectedairid = new HashSet<>();
	
	/*
	 * 用于设置开启空调还是关闭空调的标志，如果是1，则表示开启空调，如果是0，则标识关闭空调，否则为初始值
	 */
	private int OnOrOff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_all_control);
		// findView must run first: init reads the ListView's layout params and the tiles, and
		// setListener attaches to these views.
		findView();
		init();
		setListener();
		// initView comes last because it indexes the string arrays and reads allcontrolinfo, both
		// filled in init.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findView() {
		iv_allair_select = (ImageView) findViewById(R.id.iv_allair_select);
		ll_choose_all = (LinearLayout) findViewById(R.id.ll_choose_all);
		tile1 = (LinearLayout) findViewById(R.id.tile_1);
		tile2 = (LinearLayout) findViewById(R.id.tile_2);
		spiltview = findViewById(R.id.spile_view);

		temperset = (RelativeLayout) findViewById(R.id.temper_set_relativelayout);
		windset = (RelativeLayout) findViewById(R.id.wind_set_relativelayout);
		pendulumleaf = (RelativeLayout) findViewById(R.id.pendulumleaf_set_relativelayout);
		app_air_modeset = (RelativeLayout) findViewById(R.id.mode_set_relativelayout);
		allairlistview = (ListView) findViewById(R.id.lv_all_controllist); // 全控的listview
		modeset = (TextView) findViewById(R.id.tv_mode);
		text_temper_dispaly = (TextView) findViewById(R.id.temp_display);
		text_pendlumleaf_dispaly = (TextView) findViewById(R.id.pendulumleaf_display);
		text_wind_dispaly = (TextView) findViewById(R.id.wind_display);
		text_apporAir_control_dispaly = (TextView) findViewById(R.id.apporair_control_display);
	}

	private void init() {
		//默认值为1
		OnOrOff = getIntent().getIntExtra("AllControlOperaterFlag", 1);
		setBackVisible();
		setTitle(R.string.setting);
		setRightClickListener(R.string.all_control_exec, 0,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With everything selected, the command goes once to ADDR_ALL and
						// whetherControlAll is true, so the page closes only when the reply code
						// is 0.
						if (chooseall == 1) {
							switch (OnOrOff) {
							case 0:
								allcontrolinfo.power = 0;
								CloseAllAir();
								break;
							case 1:
								allcontrolinfo.power = 1;
								OpenAllAir();
								break;
							default:
								break;
							}
						} else {
							
							//判断当前有没有选中的设备，如果没有，则提醒
							if(selectedairid.size() == 0){
								CommonUnit.toastShow(mActivity, R.string.err_controlpage_nochooseair);
							}else{
								// A partial selection sends to each selected id with
								// whetherControlAll false, so the page closes as soon as sending
								// ends, whatever each device replied. The task gets its own copy of
								// the ids, since the list's clicks change the set meanwhile.
								new ControlTask(AirConInfo.ADDR_ALL,allcontrolinfo,false).execute(new HashSet<>(selectedairid));
							}
						}
					}
				});

		parse = AirConParse.getInstance();

		// The list height is fixed in dp: 180 when the setting tiles share the screen, 400 when
		// only the list is shown. The changed params are written back after the branch.
		ViewGroup.LayoutParams layoutParams = allairlistview.getLayoutParams(); // 取控件listview当前的布局参数
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度填满父控件
		allcontrolinfo = new AirConInfo();
		// For flag 0 the command carries power 0, and mode, fan, swing and temperature are not set
		// here.
		allcontrolinfo.power = OnOrOff;	//电源状态与操作标志一致

		//若全部开启空调
		if (OnOrOff == 1) {
			setTitle(R.string.all_control_set);
			tile1.setVisibility(View.VISIBLE);
			tile2.setVisibility(View.VISIBLE);
			spiltview.setVisibility(View.VISIBLE);
			layoutParams.height = CommonUnit.dip2px(this, 180);
			//设置模式为默认的制冷模式
			allcontrolinfo.mode = 2;
			//设置风速为3档
			allcontrolinfo.fanSpeed = 3;
			//摆叶为上下摆风
			allcontrolinfo.pendulumleaf = 1;
			//温度以两倍值保存，46即23度
			allcontrolinfo.temp = 46;
			//控制方默认为第一项
			allcontrolinfo.App_air_who_control = 0;
		} 
		//若全部关闭空调
		else {
			setTitle(R.string.choose_air);
			layoutParams.height = CommonUnit.dip2px(this, 400);
		}
		allairlistview.setLayoutParams(layoutParams); // 把改变后的参数设置回listview当前的布局参数中去
		
		allcontrol_devicelist = new ArrayList<SubDevice>();
		// step2
		try {
			// Only sub-devices stored under the current control device's MAC are listed. On
			// SQLException the trace is printed and both the list and tempSelectedairid stay
			// empty, so the page opens with nothing to pick.
			allcontrol_devicelist.addAll(mApplication.mHelper
					.getSubDeviceDao().queryEqDeviceMac(
							mApplication.mControlDevice.getDeviceMac())); // 得到全部的在表中的子设备列表
			for (SubDevice subdevice : allcontrol_devicelist) {
				
				//添加所有的子设备ID到临时集合中
				tempSelectedairid.add(subdevice.getSubDeviceId());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} // 将所有已存在数据库的子设备加入全控列表内

		// step3
		allcontrol_adapter = new AllControlListAdapter(mActivity,
				allcontrol_devicelist, selectedairid);
		// The adapter is built over the same list and selection set this page changes, and each
		// change below calls notifyDataSetChanged so the rows redraw.
		allairlistview.setAdapter(allcontrol_adapter);

		// initView indexes these arrays. Fan speed and swing are stored 1-based, hence the minus
		// one there, while the controller choice is 0-based.
		windstringarray = getResources().getStringArray(R.array.fan_speed_array);
		pendulumStringarray = getResources().getStringArray(R.array.pendulumleaf_array);
		AirOrAppStringarray = getResources().getStringArray(R.array.AppOrAir);
	}

	private void setListener() {
		//点击模式设置，设置相应的模式，0.自动，1.除湿，2.制冷，3.送风，4.制热
		modeset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup position is stored as the mode code directly, matching the 0 to 4
				// cases in initView. The initView after show runs before any choice is made.
				new ModePopupWindow(mActivity,modeset,new ModePopupWindow.OnItemClickCallBack() {
					//选中相应模式 ，给相应的空调设置，并刷新UI
					@Override
					public void onClick(int position) {
						allcontrolinfo.mode = position;
						initView();
						
					}
				}).show();
				initView();
			}
		});
		
		//设置温度
		temperset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Thirteen labels cover 18 to 30 degrees. temp is stored doubled, so the start
				// index is temp/2-18: 46 gives 23-18=5, the sixth label. Picking index 7 stores
				// (18+7)*2=50, which displays as 25.
				String[] temps = new String[13];
				for(int i= 0,j=18;i<13;i++, j++){
					temps[i] = getString(R.string.temp_unit,j);
				}
				BLWheelAlert.showTextAlert(mActivity, 0, allcontrolinfo.temp / 2 - 18, temps, new BLWheelAlert.OnAlertClick() {
					
					@Override
					public void onClick(int value) {
						allcontrolinfo.temp = (18 + value)*2;
						initView();
					}
				});
			}
		});
		
		//设置风速
		windset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// fanSpeed is 1-based while wheel indices start at 0: fanSpeed 3 opens at index 2,
				// and choosing index 0 stores speed 1.
				BLWheelAlert.showTextAlert(mActivity, 0, allcontrolinfo.fanSpeed - 1, getResources().getStringArray(R.array.fan_speed_array), new BLWheelAlert.OnAlertClick() {
					
					@Override
					public void onClick(int value) {
						allcontrolinfo.fanSpeed = value+1;
						initView();
					}
				});
			}
		});
		
		//设置摆叶
		pendulumleaf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The wheel opens at index 0 here, and the chosen index plus one becomes the
				// 1-based swing value.
				BLWheelAlert.showTextAlert(mActivity, 0, 0, getResources().getStringArray(R.array.pendulumleaf_array), new BLWheelAlert.OnAlertClick() {
					
					@Override
					public void onClick(int value) {
						allcontrolinfo.pendulumleaf = value+1;
						initView();
					}
				});
			}
		});
		
		//选择由应用还是空调控制
		text_apporAir_control_dispaly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index is stored unchanged, since App_air_who_control is 0-based and indexes
				// AirOrAppStringarray directly.
				BLWheelAlert.showTextAlert(mActivity, 0, allcontrolinfo.App_air_who_control , AirOrAppStringarray, new BLWheelAlert.OnAlertClick() {
					
					@Override
					public void onClick(int value) {
						allcontrolinfo.App_air_who_control = value;
						initView();
					}
				});
			}
		});
		
		// 选中当前的子设备
		allairlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Device ids are kept rather than row positions. The int is boxed to Integer, so
				// contains and remove compare it with the stored Integers.
				int deviceId = allcontrol_devicelist.get(position).getSubDeviceId();
				if (selectedairid.contains(deviceId)) {
					selectedairid.remove(deviceId);		//若包含此空调，则移除
				} else {
					selectedairid.add(deviceId);		//若没有包含，则添加。该集合只保存空调的ID
				}
				
				// The flag is recomputed after each toggle. Picking every row one by one turns
				// select-all on, and dropping any one turns it off.
				if(whether_set_the_same(selectedairid, tempSelectedairid)){
					chooseall = 1;
				}else {
					chooseall = 0;
				}
				
				allcontrol_adapter.notifyDataSetChanged();

				initView();	//刷新界面
			}
		});
		//全选或取消全选，并刷新选择结果
		ll_choose_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting all copies every known id into the selection, and deselecting clears
				// it. Either way the flag matches what whether_set_the_same would report.
				switch (chooseall) {
				case 0:
					chooseall = 1;

					selectedairid.addAll(tempSelectedairid);
					allcontrol_adapter.notifyDataSetChanged();
					initView();
					break;
				case 1:
					chooseall = 0;
					
					selectedairid.clear();
					allcontrol_adapter.notifyDataSetChanged();
					
					//刷新UI
					initView();
					break;
				}
			}
		});

	}
	
	/**
	 * 校验两个集合中的元素是否完全相同
	 */
	protected boolean whether_set_the_same(Set selectedAirId,
			Set tempSelectedAirId) {
		
		// Equal sizes plus every element of the first being found in the second proves equality,
		// because sets hold no duplicates. {3,5} against {5,3} is true, {3} against {3,5} fails on
		// size, either null gives false, and two empty sets give true.
		if((selectedAirId != null)
				&&(tempSelectedAirId != null)
				&&selectedAirId.size() == tempSelectedAirId.size()){
			for(Iterator iterator = selectedAirId.iterator();
					iterator.hasNext();){
				if(!tempSelectedAirId.contains(iterator.next())){
					return false;
				}
			}
			return true;
		}
		
		return false;
	}

	/**
	 * 全部开启空调
	 */
	public void OpenAllAir() {

		// execute gets no argument, so doInBackground takes its single-address path. On and off
		// differ only by the power value the caller set on allcontrolinfo beforehand.
		new ControlTask(AirConInfo.ADDR_ALL, allcontrolinfo, true).execute();
	}

	/**
	 * 全部关闭空调
	 */
	public void CloseAllAir() {
		
		// Identical to OpenAllAir; the power field already set by the exec button carries the off
		// command.
		new ControlTask(AirConInfo.ADDR_ALL, allcontrolinfo, true).execute();
	}

	/*
	 * 显示后的界面效果
	 */
	private void initView() {
		// The icon follows chooseall on every call, including on the power-off page where the
		// setting rows are hidden.
		if(chooseall == 1){
			iv_allair_select.setImageDrawable(getResources().getDrawable(R.drawable.checked));
		}else {
			iv_allair_select.setImageDrawable(getResources().getDrawable(R.drawable.unchecked));
		}
		// Labels are filled only on the power-on page. fanSpeed 3 shows windstringarray[2], and
		// temp 46 shows 23.
		if (allcontrolinfo != null && OnOrOff == 1) {
			text_temper_dispaly.setText(String.valueOf(allcontrolinfo.temp / 2));
			text_wind_dispaly
					.setText(windstringarray[allcontrolinfo.fanSpeed - 1]);
			text_pendlumleaf_dispaly
					.setText(pendulumStringarray[allcontrolinfo.pendulumleaf - 1]);
			text_apporAir_control_dispaly
					.setText(AirOrAppStringarray[allcontrolinfo.App_air_who_control]);
			// A mode outside 0 to 4 leaves the label and icons as they were.
			switch (allcontrolinfo.mode) {
			case 0:
				modeset.setText(R.string.mode_auto);
				modeset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_auto, 0, R.drawable.triangle_down, 0);
				break;
			case 1:
				modeset.setText(R.string.mode_dehumidifier);
				modeset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_dehumidifier, 0, R.drawable.triangle_down, 0);
				break;
			case 2:
				modeset.setText(R.string.mode_cool);
				modeset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_cool, 0, R.drawable.triangle_down, 0);
				break;
			case 3:
				modeset.setText(R.string.mode_blast);
				modeset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_blast, 0, R.drawable.triangle_down, 0);
				break;
			case 4:
				modeset.setText(R.string.mode_heat);
				modeset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_heat, 0, R.drawable.triangle_down, 0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 向子设备发送空调控制命令的任务。
	 * 参数为选中的子设备ID集合时逐个发送，不传参数时向mSubDeviceId发送。
	 */
	public class ControlTask extends AsyncTask<Object, Void, ByteResult> {
		/**
		 * The target address when execute gets no id set; both callers here pass ADDR_ALL.
		 */
		private int mSubDeviceId;
		private AirConInfo mControlInfo;
		private MyProgressDialog mMyProgressDialog;
		/**
		 * When false, onPostExecute closes the page without looking at any result.
		 */
		private boolean whetherControlAll = false;// 是否检查返回结果
		/**
		 * Set when the progress dialog is cancelled. The sending still runs to the end, but
		 * onPostExecute then shows nothing and keeps the page open.
		 */
		private boolean mCancel = false;

		public ControlTask(int subDeviceId, AirConInfo info,boolean whetherControlAll) {
			this.mSubDeviceId = subDeviceId;
			this.mControlInfo = info;
			this.whetherControlAll = whetherControlAll;
			// The dialog is made here and shown in onPreExecute, so cancelling it during the send
			// only flips mCancel.
			mMyProgressDialog = MyProgressDialog.createDialog(mActivity);
			mMyProgressDialog.setMessage(R.string.waiting);
			mMyProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mCancel = true;
						}
					});
		}

		/**
		 * 此处运行在主线程，可以对UI控件进行调用。
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mMyProgressDialog.show();
		}

		/**
		 * 此处运行在后台线程，不能操作UI。
		 */
		@Override
		protected ByteResult doInBackground(Object... params) {

			HashSet<Integer> airselected = null;

			// The first parameter, when given, is the id set passed in by the exec button; with no
			// parameters the single-address path below runs.
			if (params.length > 0) {
				airselected = (HashSet<Integer>) params[0];
			}
			if (airselected == null) {
				// the function to send commond to the air
				byte[] dataCommond = AirConParse.getInstance().setCommand(
						mSubDeviceId, mControlInfo);
				Log.d("_broadlink", "send:" + CommonUnit.toHexString(dataCommond));
				// The sub-device command is wrapped for the control device and dispatched,
				// blocking this background thread until the reply string returns. transResult then
				// turns that reply into the ByteResult for onPostExecute.
				String sendData = BLNetworkParser.setData(
						mApplication.mControlDevice, dataCommond);
				String returnMSG = mApplication.mBlNetwork
						.requestDispatch(sendData);
				return BLNetworkParser.transResult(returnMSG, ByteResult.class);
			} else {
				// Each id gets its own command built from the same mControlInfo, sent one after
				// another through the control device. The replies are logged and parsed, but the
				// method returns null after the loop.
				for (Object i : airselected) {
					int subdeviceid = (Integer) i;
					// the function to send commond to the air
					byte[] dataCommond = AirConParse.getInstance().setCommand(
							subdeviceid, mControlInfo);
					Log.d("_broadlink", "send:" + CommonUnit.toHexString(dataCommond));
					String sendData = BLNetworkParser.setData(
							mApplication.mControlDevice, dataCommond);
					String returnMSG = mApplication.mBlNetwork
							.requestDispatch(sendData);
					Log.d("_broadlink", "All control response: subdeviceid " +subdeviceid + ":"
							+ returnMSG);
					
					ByteResult result = BLNetworkParser.transResult(returnMSG,ByteResult.class);
				}
				return null;
			}

		}

		/**
		 * 此处运行在主线程，可以操作UI控件。
		 */
		@Override
		protected void onPostExecute(ByteResult result) {
			super.onPostExecute(result);
			mMyProgressDialog.dismiss();

			if (!mCancel) {

				// Only this branch inspects the result; the partial-selection branch below closes
				// the page whatever came back.
				if (whetherControlAll) {

					// Only code 0 counts as success and closes the page. A non-zero code is turned
					// into a message by ErrCodeParseUnit, and a null result shows the not-access
					// text while the page stays open.
					if (result != null && result.getCode() == 0) {
						Log.d("_broadlink","rec:" + CommonUnit.toHexString(result.getData()));
						CommonUnit.longtoastShow(mActivity,R.string.hint_allcontrol_already);
						AllControlPageActivity.this.finish();
					} else if (result != null) {
						CommonUnit.longtoastShow(mActivity,ErrCodeParseUnit.parser(mActivity, result.getCode()));
					} else {
						CommonUnit.longtoastShow(mActivity,R.string.err_not_access);
					}

				} else {

					CommonUnit.longtoastShow(mActivity,R.string.hint_allcontrol_already);
					AllControlPageActivity.this.finish();
				}
			}
		}
	}
}
