package com.nordato.insuining;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nordato.insuining.fragment.GovItemFragment;

/**
 * 政务：每类政务信息一个标签；返回键先在网页中后退
 */
public class GovNewActivity extends FragmentActivity {
	static final String[] TITLES = {"政府文件", "公共交通", "社会保险", "住房保障", "办事指南", "招考资讯"};
	private GovItemFragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_activity);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.tabs_group);
		for (int i = 0; i < TITLES.length; i++) {
			RadioButton tab = new RadioButton(this);
			tab.setText(TITLES[i]);
			tab.setId(i + 1);
			tabs.addView(tab);
		}
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Bundle args = new Bundle();
				args.putString("arg", TITLES[checkedId - 1]);
				current = new GovItemFragment();
				current.setArguments(args);
				// 后退栈始终只有当前标签这一项，GovItemFragment.onKeyDown 据此在网页中后退
				FragmentManager fm = getSupportFragmentManager();
				fm.popBackStackImmediate();
				fm.beginTransaction().replace(R.id.tabs_content, current).addToBackStack(null).commit();
			}
		});
		tabs.check(1);
		findViewById(R.id.tabs_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (current != null && current.onKeyDown(keyCode, event)) return true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
