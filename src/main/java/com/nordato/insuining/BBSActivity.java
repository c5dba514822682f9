/*
 * Sets the forum page address and title as extras on its own launch intent, then runs the parent
 * onCreate.
 */
package com.nordato.insuining;

import android.os.Bundle;

/**
 * 论坛社区：在通用网页界面中打开论坛
 */
public class BBSActivity extends WebViewCommonActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("intent", Constant.Host_Domain + "bbs.html");
		getIntent().putExtra("title", "论坛社区");
		super.onCreate(savedInstanceState);
	}
}
