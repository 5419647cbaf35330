/*
 * Numeric order codes, kept as shorts and grouped by device prefix, plus two int flags for the
 * display-level lock state.
 */
package com.quasalin.carryon.data;

public class OrderUnit {
	public final static short OLD_EDIT_NAME = 8;	//编辑名称

	public final static short RM1_SEND_CODE = 101; //红外数据转发

	public final static short RM1_INTO_STUDY = 102; //红外学习进行指令
	public final static short RM1_QUERY_STUDY_CODE = 103; //查询红外学习代码
	
	/**
	 * Shares the value 102 with RM1_INTO_STUDY.
	 */
	public final static short SP1_SWITCH_CONTROL = 102;	//插座开关控制
	public final static short SP1_EDIT_TIMER = 104; //插座定时控制
	
	public final static int DEVICE_LOCK_ON = 1; //锁定(显示层面)
	public final static int DEVICE_LOCK_OFF = 0; //解锁(显示层面)

}
