/*
 * Shows the current user's "Sports" records, newest first, in a RecyclerView. onCreate sets up the
 * toolbar, title, adapter and linear layout, then loadMySportsList runs a background query
 * filtered to the current user. The query's results are handed to SportsAdapter, which starts
 * empty.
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
import com.nordato.insuining.app.adapter.SportsAdapter;
import com.nordato.insuining.library.activity.TRSFragmentActivity;

import java.util.List;

public class TRSSportsListActivity extends TRSFragmentActivity {
    private SportsAdapter commentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBar();
        setTitle("我的运动");
        RecyclerView mRvComment = (RecyclerView) findViewById(R.id.rv_tipoff);
        commentAdapter = new SportsAdapter(this);
        mRvComment.setAdapter(commentAdapter);
        mRvComment.setLayoutManager(new LinearLayoutManager(this));
        loadMySportsList();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_tipoff_list;
    }

    private void loadMySportsList() {
        AVQuery<AVObject> query = new AVQuery<>("Sports");
        // include brings the linked user object back with each record, so the adapter can read
        // user fields without a second query.
        query.include("user");
        query.orderByDescending("createdAt");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // The adapter is refilled only on a non-empty result. A null list, an empty list
                // or an error leaves its current contents in place and shows no message.
                if (list != null && list.size() > 0) {
                    commentAdapter.clearData();
                    commentAdapter.addDataAll(list);
                    commentAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
