package com.nordato.insuining;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nordato.insuining.fragment.VideoItemFragment;

/**
 * 视频：每个栏目一个标签，标签下是该栏目的视频列表
 */
public class VideoActivity extends FragmentActivity {
	static final String[] TITLES = {"视频"};
	static final int[] CIDS = {3410};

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
				args.putInt("cid", CIDS[checkedId - 1]);
				Fragment fragment = new VideoItemFragment();
				fragment.setArguments(args);
				getSupportFragmentManager().beginTransaction().replace(R.id.tabs_content, fragment).commit();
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
}
