/*
 * Reuses the tab screen of NewsActivity with six government topics. Each tab shows a
 * GovItemFragment given the topic title, and the Back key goes to that fragment first, then closes
 * the screen.
 */
package com.nordato.insuining;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.nordato.insuining.fragment.GovItemFragment;

/**
 * 政务：每类政务信息一个标签；返回键先在网页中后退
 */
public class GovNewActivity extends NewsActivity {
	static final String[] TITLES = {"政府文件", "公共交通", "社会保险", "住房保障", "办事指南", "招考资讯"};
	private GovItemFragment current;

	public GovNewActivity() {
		// Assigned in the constructor, after the parent's field initializer, so the parent's
		// onCreate builds one tab per title here; cids is left as is because showTab is
		// overridden.
		titles = TITLES;
	}

	@Override
	protected void showTab(int index) {
		Bundle args = new Bundle();
		args.putString("arg", TITLES[index]);
		current = new GovItemFragment();
		current.setArguments(args);
		// 后退栈始终只有当前标签这一项，GovItemFragment.onKeyDown 据此在网页中后退
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStackImmediate();
		fm.beginTransaction().replace(R.id.tabs_content, current).addToBackStack(null).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A fragment that consumes the key stops handling here; otherwise Back closes the screen.
		if (current != null && current.onKeyDown(keyCode, event)) return true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
