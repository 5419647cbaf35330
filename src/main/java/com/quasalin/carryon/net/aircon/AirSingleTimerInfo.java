/*
 * Holds one air-conditioner timer's settings as public bytes with defaults from the field
 * initialisers, and is Serializable so instances can be stored or passed whole.
 */
package com.quasalin.carryon.net.aircon;

import java.io.Serializable;

/**
 * 单个空调定时器
 *
 */
public class AirSingleTimerInfo  implements Serializable {
	
	private static final long serialVersionUID = 922318519419437783L;
	// 定时器打开
	public byte timper_on_off = 1; 
			
	public byte week = 0;
	public byte minute = 0;
	public byte hour = 15;

	public byte mode = 2;
	public byte wind_speed = 3;
	public byte temper = 46;
	public byte pendulumleaf = 1;
	public byte power = 0;
}
