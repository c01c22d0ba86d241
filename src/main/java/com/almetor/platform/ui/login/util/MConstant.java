/*
 * Process-wide mutable login values; userID stays -1 until assigned.
 */
package com.almetor.platform.ui.login.util;

public class MConstant {
	/**
	 * Token凭证字段
	 */
	public static String tocken = "";
	/**
	 * iTel号字段
	 */
	public static String itelNo = "";

	public static int userID = -1;
}
