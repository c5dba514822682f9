package com.nordato.insuining.app.activity;

import android.os.Bundle;

import com.nordato.insuining.R;
import com.nordato.insuining.app.fragment.SportsFragment;
import com.nordato.insuining.library.activity.TRSFragmentActivity;

public class SportsActivity extends TRSFragmentActivity {
    @Override
    protected int setContentLayout() {
        return R.layout.activity_play;
    }

    /**
     * The fragment is added after the base class has set up activity_play, which supplies
     * R.id.fl_content. A recreated activity gets its fragment back from the saved state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle("运动社区");
        if (savedInstanceState == null) {
            SportsFragment sportsFragment = new SportsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content,sportsFragment).commit();
        }
    }
}
