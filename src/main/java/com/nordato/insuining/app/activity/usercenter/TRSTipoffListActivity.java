/*
 * Lists the current user's "Tipoff" records, newest first, using the same layout and query pattern
 * as the sports list but backed by TipoffAdapter. onCreate prepares the toolbar, adapter and
 * layout manager, then starts the background query, whose callback swaps the results into the
 * adapter.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.app.adapter.TipoffAdapter;
import com.nordato.insuining.library.activity.TRSFragmentActivity;

import java.util.List;

public class TRSTipoffListActivity extends TRSFragmentActivity {
    private TipoffAdapter commentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBar();
        RecyclerView mRvComment = (RecyclerView) findViewById(R.id.rv_tipoff);
        commentAdapter = new TipoffAdapter(this);
        mRvComment.setAdapter(commentAdapter);
        mRvComment.setLayoutManager(new LinearLayoutManager(this));
        loadMyTipoffList();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_tipoff_list;
    }

    @Override
    public String setTitle() {
        return "我的爆料";
    }

    private void loadMyTipoffList() {
        AVQuery<AVObject> query = new AVQuery<>("Tipoff");
        // Pulls each record's linked user object in the same request, so the adapter has user
        // fields at hand.
        query.include("user");
        query.orderByDescending("createdAt");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Only a non-empty result replaces the adapter's data. On a null list, an empty
                // list or an error, the list keeps what it had, which is nothing on first load,
                // and no message is shown.
                if (list != null && list.size() > 0) {
                    commentAdapter.clearData();
                    commentAdapter.addDataAll(list);
                    commentAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
