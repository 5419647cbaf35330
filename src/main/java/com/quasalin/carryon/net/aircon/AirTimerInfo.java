package com.quasalin.carryon.net.aircon;

import java.io.Serializable;

/**
 * 空调定时信息
 *
 */
public class AirTimerInfo implements Serializable {

	/**
	 * Fixed serialVersionUID: keep it unchanged while the field layout stays compatible.
	 */
	private static final long serialVersionUID = -8532968652730398895L;

	// 定时器的开启状态
	// 最多有4组定时器
	public byte[] timper_on_off;
	public byte timer_count;
	// 周 分 时 模式 风速 温度 摆页 开关
	public byte[] week;
	public byte[] minute;
	public byte[] hour;
	public byte[] mode;
	public byte[] wind_speed;
	public byte[] temper;
	public byte[] pendulumleaf;
	public byte[] power;

	/**
	 * Every array holds one slot per timer; four slots are allocated here and initialdata() fills
	 * them.
	 */
	public AirTimerInfo() {
		timper_on_off = new byte[4];
		week = new byte[4];
		minute = new byte[4];
		hour = new byte[4];
		mode = new byte[4];
		wind_speed = new byte[4];
		temper = new byte[4];
		pendulumleaf = new byte[4];
		power = new byte[4];
		initialdata();
	}

	private void initialdata() {
		for (int i = 0; i < 4; i++) {
			// 设置缺省值
			mode[i] = 2;// 制冷
			wind_speed[i] = 3;// 出风速度 1.2.3
			temper[i] = 46;// 温度
			pendulumleaf[i] = 1;// 摇头
			power[i] = -1;// 串口模式
			timper_on_off[i] = 0; // 定时器状态 0 关闭 1 开启
			// This assignment sits inside the loop but has no index, so it runs four times and
			// sets the same value each time.
			timer_count = 0; // 定时器开启个数
		}
	}
}
