/*
 * Login and registration result codes; -1 to -5 also appear in ResultCode with other meanings, so
 * each code must be read against the call it came from.
 */
package com.quasalin.carryon.net;

public class LoginAndRegisterResultCode {
	//正确返回
	public static final int SUCCESS = 0;
	//重复注册
	public static final int ALREADY_RESGISTER = -1;
	//服务器繁忙
	public static final int SERVICE_BUSY = -2;
	//用户名或密码错误或为空
	public static final int NAME_OR_PWD_ERROR = -3;
	//用户不存在或被封禁
	public static final int USER_NOT_EXIST = -4;
	//验证码错误
	public static final int CHECK_VER_FAIL = -5;
}
