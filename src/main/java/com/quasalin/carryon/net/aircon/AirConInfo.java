package com.quasalin.carryon.net.aircon;

/**
 * 空调信息
 * 
 */
public class AirConInfo {
	// 查询
	public final static int QUERY = 51;
	// 未用的标识
	public final static int UNUSED = -1;
	// 全部地址
	public final static int ADDR_ALL = 0xfe;

	// 开=1 关=0 power
	public int power = UNUSED;
	// 制冷=2 切换=1 制热=4 送风=8 除湿=16 自动=32 定时=64 强制=128
	// （定时为空调处在 定时状态）（强劲=128 定时+设置不能同时存在）mode
	public int mode = UNUSED;
	// 空调风速 低=1 中=2 高=3 自动=4
	public int fanSpeed = UNUSED;
	// 空调温度(16~32）实际需要*10
	public int temp = UNUSED;
	// 摆页状态 //0=关 1=开
	public int pendulumleaf = UNUSED;
	/**
	 * Like the other fields, this starts at UNUSED (-1) until a value is set or parsed.
	 */
	public int App_air_who_control = UNUSED;

	// 空调内部实际温度
	public int innner_real_temper = UNUSED;

}
