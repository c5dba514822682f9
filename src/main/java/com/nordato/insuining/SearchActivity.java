/*
 * The tag extra picks, once at creation, which result fragment to use. Each press of the search
 * button replaces the content area with a new fragment given the trimmed keyword.
 */
package com.nordato.insuining;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.nordato.insuining.fragment.SearchInfoFragment;
import com.nordato.insuining.fragment.SearchNewsFragment;

/**
 * 搜索：tag 为 info 时搜便民信息，否则搜新闻
 */
public class SearchActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		// Any tag other than "info", including a missing one, selects news search.
		final boolean info = "info".equals(getIntent().getStringExtra("tag"));
		final EditText keyword = (EditText) findViewById(R.id.search_keyword);
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				// An empty keyword is passed on as is; no check is made at this point.
				args.putString("searchKeyword", keyword.getText().toString().trim());
				Fragment fragment = info ? new SearchInfoFragment() : new SearchNewsFragment();
				fragment.setArguments(args);
				getSupportFragmentManager().beginTransaction().replace(R.id.search_content, fragment).commit();
			}
		});
		findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
