/*
 * Sets the microblog page address and title as extras on its own launch intent, then runs the
 * parent onCreate.
 */
package com.nordato.insuining;

import android.os.Bundle;

/**
 * 遂宁微博：在通用网页界面中打开微博页
 */
public class WeiboActivity extends WebViewCommonActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("intent", Constant.Host_Domain + "weibo.html");
		getIntent().putExtra("title", "遂宁微博");
		super.onCreate(savedInstanceState);
	}
}
