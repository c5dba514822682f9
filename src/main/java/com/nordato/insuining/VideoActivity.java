/*
 * Reuses the news tab screen with a single video channel, filling the tab with a VideoItemFragment
 * instead of a news list.
 */
package com.nordato.insuining;

import android.support.v4.app.Fragment;

import com.nordato.insuining.fragment.VideoItemFragment;

/**
 * 视频：每个栏目一个标签，标签下是该栏目的视频列表
 */
public class VideoActivity extends NewsActivity {

	public VideoActivity() {
		titles = new String[] {"视频"};
		cids = new int[] {3410};
	}

	@Override
	protected Fragment newItemFragment() {
		return new VideoItemFragment();
	}
}
