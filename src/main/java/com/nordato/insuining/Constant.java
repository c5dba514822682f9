/*
 * Holds process-wide static values: the base address that page paths are appended to, and shared
 * tab views.
 */
package com.nordato.insuining;

import android.view.View;
import android.widget.TabHost;

/**
 * 旧版接口地址与标签页
 */
public class Constant {
	/** 旧版 ASPX 接口的根地址，以 / 结尾 */
	public static String Host_Domain = "http://app.portal.example/";

	public static TabHost tabHost;
	public static View tab_second;
	public static View tab_third;
}
