package com.quasalin.carryon.net.aircon;

public class AirConParse {

	/**
	 * Lazily created single instance, shared by every caller of getInstance().
	 */
	private static AirConParse mParse;


	/**
	 * 加载本地so库
	 */
	static {
		// Runs once when the class is first loaded; every native method below depends on this
		// library being present.
		System.loadLibrary("OEMMitsubishiheavyhaierAircon");
	}

	/**
	 * 解析出空调的错误代码
	 * 
	 * @return
	 */
	public native int ParseErrorCodeInfo(byte[] results);

	/**
	 * 关闭全部空调
	 * 
	 * @return
	 */
	public native byte[] CloseAllAir();

	/**
	 * 打开全部空调
	 * 
	 * @return
	 */
	public native byte[] OpenAllAir();



	/**
	 * 发送设置空调定时器指令
	 * 
	 * @param AirConAddr
	 * @param airinfo
	 * @return
	 */
	public native byte[] Settimer(int AirConAddr, AirTimerInfo airinfo);

	/**
	 * 根据返回的结果 解析成空调定时信息
	 * 
	 * @param results
	 * @return
	 */
	public native AirTimerInfo parseTimerResult(byte[] results);

	/**
	 * 单个空调查询定时器指令
	 * 
	 * @param AirConAddr
	 * @return
	 */
	public native byte[] querySettimer(int AirConAddr);



	/**
	 * 设置申请查空调的指令
	 * 
	 * @return
	 */
	public native byte[] queryAirConCount();
	
	/**
	 * 解析出空调的数量
	 * 
	 * @param results
	 * @return
	 */
	public native byte[] getAirConCount(byte[] results);

	/**
	 * 查询空调的错误信息的指令
	 * 
	 * @param tx_addr
	 * @return
	 */
	public native byte[] queryErrorCode(int tx_addr);
	/**
	 * 地址Txaddr 发送设置指令
	 * 
	 * @param Txaddr
	 * @param airconinfo
	 * @return
	 */
	public native byte[] setCommand(int Txaddr, AirConInfo airconinfo);

	/**
	 * 查询指令
	 * 
	 * @param Txaddr
	 * @return
	 */
	public native byte[] queryAirConInfo(int Txaddr);

	/**
	 * 解析空调指令
	 * 
	 * @return
	 */
	public native AirConInfo getAirConInfo(byte[] results);

	//解析空调指令
	//如果为分时空调指令，返回为keep alive command
	//如果为错误信息指令，返回为供电异常，温度异常等的错误
	public native AirConInfo parseCommand(byte[] cmd);

	private AirConParse() {
	}

	/**
	 * The null check and the assignment are not synchronized, so two threads calling this together
	 * can each create an instance.
	 */
	public static AirConParse getInstance() {
		if (mParse == null) {
			mParse = new AirConParse();
		}
		return mParse;
	}

}
