package com.quasalin.carryon.net;

/**
 * Negative values from -1 to -7 come from the device protocol, the -100 range is local, and the
 * 200 range comes from the router interface.
 */
public class ResultCode
{
	/** 成功 */
	public final static int SUCCESS = 0;

	/** 失败 */
	// 认证失败
	public final static int AUTH_FAIL = -1;
	// 没有被认证，请先进行认证
	public final static int NOT_AUTH = -2;
	// 无权访问
	public final static int NOT_ACCESS = -3;
	// 不支持该接口
	public final static int NOT_SUPPORT = -4;
	// 设备满（内存满）
	public final static int DEVICE_FULL = -5;
	// 数据格式错误
	public final static int STRUCT_FAIL = -6;
	// 设备已恢复出厂
	public final static int DEVICE_RESET = -7;

	/** 自定义错误,与json通信无关 */
	// 超时
	public final static int TIME_OUT = -100;
	// 被被指定的对象不存在
	public final static int NOT_EXIST = -101;
	// 内存不足
	public final static int NO_MEMORY = -102;
	// 网络模块没有初始化
	public final static int NOT_INIT = -103;
	// 网络暂停状态
	public final static int NETWORK_PAUSE = -104;
	
	
	// ////////////////路由器接口的错误类型/////////////////////
	// 成功
	public final static int ROUTER_SUCCESS = 200;
	// 认证失败
	public final static int ROUTER_AUTH_FAIL = 403;
	// 网络状态不良
	public final static int ROUTER_NETWORK_BAD = 1000;
}
