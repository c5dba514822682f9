/*
 * Builds a row of radio-button tabs from titles and swaps the matching list fragment into the
 * content area when a tab is checked. Subclasses may replace titles and cids in their constructors
 * and override newItemFragment or showTab to show other lists.
 */
package com.nordato.insuining;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nordato.insuining.fragment.NewsItemFragment;

/**
 * 新闻：每个栏目一个标签，标签下是该栏目的新闻列表
 */
public class NewsActivity extends FragmentActivity {
	protected String[] titles = {"遂宁", "时政", "民生", "文旅", "区县"};
	/**
	 * Parallel to titles: tab i loads channel cids[i], so both arrays need the same length.
	 */
	protected int[] cids = {1081, 1082, 1083, 1084, 1085};

	protected Fragment newItemFragment() {
		return new NewsItemFragment();
	}

	/** Shows the list of the channel at index. */
	protected void showTab(int index) {
		Bundle args = new Bundle();
		args.putInt("cid", cids[index]);
		Fragment fragment = newItemFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.tabs_content, fragment).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_activity);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.tabs_group);
		for (int i = 0; i < titles.length; i++) {
			RadioButton tab = new RadioButton(this);
			tab.setText(titles[i]);
			// Ids start at 1, not 0; the listener subtracts 1 to get back the array index.
			tab.setId(i + 1);
			tabs.addView(tab);
		}
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId - 1);
			}
		});
		// Checking the first tab fires the listener, which shows tab index 0 at start.
		tabs.check(1);
		findViewById(R.id.tabs_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
