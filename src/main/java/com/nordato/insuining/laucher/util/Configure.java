/*
 * Holds one shared page count for the launcher grid, which init sets back to zero.
 */
package com.nordato.insuining.laucher.util;

import android.app.Activity;

/**
 * 启动页九宫格的分页设置
 */
public class Configure {
	/** 九宫格的页数 */
	public static int countPages = 0;

	/** 进入启动页时重置页数，由 initData 按格子数重新算出 */
	public static void init(Activity context) {
		countPages = 0;
	}
}
