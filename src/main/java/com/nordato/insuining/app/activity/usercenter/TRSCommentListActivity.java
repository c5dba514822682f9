/*
 * Shows a list of cloud Comment rows in one of two modes, chosen by the type extra: the logged-in
 * user's own comments, or the approved comments of one document. start packs the mode, document id
 * and set name into an intent. onCreate reads them, builds the adapter with the mode and starts
 * the matching background query, then attaches the adapter to the RecyclerView. Each query
 * callback replaces the adapter's rows only when results arrive, and then hides the progress bar.
 * The adapter binds author, text, reply and time for every row; in the own-comments mode it also
 * binds the article the comment points to.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.WebViewActivity;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.adapter.recyclerview.CommonAdapter;
import com.nordato.insuining.library.adapter.recyclerview.base.ViewHolder;
import com.nordato.insuining.library.gson.ItemJsonDeserializer;
import com.nordato.insuining.library.imageloader.TRSImageLoaderUtil;
import com.nordato.insuining.library.imageloader.type.TRSImg;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.util.TimeUtil;
import com.nordato.insuining.library.view.RecycleViewDivider;

import java.util.List;

public class TRSCommentListActivity extends TRSFragmentActivity {

    /**
     * Intent extra keys and mode values; only MINE is ever compared here, so any other TYPE value,
     * or none, selects the per-document query.
     */
    public static final String TYPE = "type";
    public static final String MINE = "mine";
    public static final String ALL = "all";

    public static final String ID = "id";
    public static final String COMMENT_SET = "set";

    /**
     * Created in onCreate before either query starts, so both query callbacks find it set.
     */
    private CommentAdapter commentAdapter;
    private ProgressBar progressBar;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_comment_list;
    }

    @Override
    public String setTitle() {
        return "评论列表";
    }

    /**
     * When type is not MINE, doucumentId must be a decimal string because the per-document query
     * parses it as a long, e.g. "1024" becomes docId 1024.
     */
    public static void start(Context context, String type, String doucumentId, String documentSet) {
        Intent intent = new Intent(context, TRSCommentListActivity.class);
        intent.putExtra(TYPE, type);
        intent.putExtra(ID, doucumentId);
        intent.putExtra(COMMENT_SET, documentSet);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView rvComment = findViewById(R.id.rv_comment);
        progressBar = findViewById(R.id.progress_bar);

        String type = getIntent().getStringExtra(TYPE);
        // The adapter keeps the mode so every bound row knows whether to fill or hide the article
        // block.
        commentAdapter = new CommentAdapter(this, type);

        if (MINE.equals(type)) {
            loadMineCommentList();
        } else {
            loadAllCommentList(getIntent().getStringExtra(ID), getIntent().getStringExtra(COMMENT_SET));
        }

        // The adapter is attached after the query has started; rows appear once a callback
        // notifies it.
        rvComment.setAdapter(commentAdapter);
        rvComment.setLayoutManager(new LinearLayoutManager(this));
        rvComment.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
    }

    private void loadMineCommentList() {
        // Fetches every Comment whose user pointer equals the logged-in user, newest first;
        // include("user") brings the user object with each row so the adapter can read nickname
        // and avatar without another request.
        AVQuery<AVObject> avQuery = new AVQuery<>("Comment");
        avQuery.include("user");
        avQuery.orderByDescending("createdAt");
        avQuery.whereEqualTo("user", AVUser.getCurrentUser());

        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A null or empty result leaves the adapter's current rows as they are. The
                // spinner is hidden on every outcome, a failed query included.
                if (list != null && list.size() > 0) {
                    commentAdapter.clearData();
                    commentAdapter.addDataAll(list);
                    commentAdapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Matches rows whose numeric docId equals the parsed id and whose status is 1, newest first,
     * capped at 1000 rows.
     */
    private void loadAllCommentList(String documentId, String set) {
        AVQuery<AVObject> avQuery = new AVQuery<>("Comment");
        avQuery.include("user");
        avQuery.orderByDescending("createdAt");
        // docId is compared as a number, so the string extra is converted here; a null or
        // non-numeric id throws NumberFormatException before the query is sent.
        avQuery.whereEqualTo("docId", Long.parseLong(documentId));
        avQuery.whereEqualTo("status", 1);
        avQuery.limit(1000);

        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Rows are cleared and refilled only on a non-empty result; the spinner hides
                // either way.
                if (list != null && list.size() > 0) {
                    commentAdapter.clearData();
                    commentAdapter.addDataAll(list);
                    commentAdapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Binds one comment AVObject to item_comment_list_layout; the stored mode decides whether the
     * article block is filled or hidden.
     */
    private class CommentAdapter extends CommonAdapter<AVObject> {

        private String type;

        CommentAdapter(Context context, String type) {
            super(context, R.layout.item_comment_list_layout);
            this.type = type;
        }

        @Override
        protected void convert(ViewHolder holder, final AVObject comment, int position) {
            showComment(holder, comment);
        }

        private void showComment(final ViewHolder holder, AVObject comment) {
            String name, avatar;
            // A comment without a user pointer gets the anonymous-user label and an empty avatar
            // URL; otherwise nickName and avatar come from the included user object.
            if (comment.getAVUser("user") == null) {
                name = "匿名用户";
                avatar = "";
            } else {
                name = comment.getAVUser("user").getString("nickName");
                avatar = comment.getAVUser("user").getString("avatar");
            }
            holder.setText(R.id.tv_com_username, name);

            holder.setText(R.id.tv_com_comment, comment.getString("comment"));

            TextView tvReply = holder.getView(R.id.tv_comment_reply);
            // The reply line shows only when hasReply is 1 and reply is non-empty. For example,
            // hasReply 1 with reply "ok" shows the prefixed text, while hasReply 0 hides the line
            // even if reply text exists. Every branch sets visibility because RecyclerView reuses
            // row views that may still hold the previous row's state.
            if (comment.getInt("hasReply") == 1) {
                String reply = comment.getString("reply");
                if (TextUtils.isEmpty(reply)) {
                    tvReply.setVisibility(View.GONE);
                } else {
                    tvReply.setVisibility(View.VISIBLE);
                    tvReply.setText(String.format("回复: %s", reply));
                }
            } else {
                tvReply.setVisibility(View.GONE);
            }

            // The shown time is the row's last update time, while the list is sorted by creation
            // time.
            holder.setText(R.id.tv_com_time, TimeUtil.format(comment.getUpdatedAt().getTime()));

            ImageView ivAvatar = holder.getView(R.id.iv_com_avatar);
            TRSImg trsImg = new TRSImg.Builder()
                    .url(avatar)
                    .imgView(ivAvatar)
                    .placeHolder(R.mipmap.ic_default_avatar)
                    .build();
            TRSImageLoaderUtil.getInstance().loadImage(mContext, trsImg);


            // A missing type extra reads as the per-document list, as in onCreate.
            if (MINE.equals(type)) {
                //我的评论列表，评论是基于文章的，评论需要指向文章
                GsonBuilder mGsonBuilder = new GsonBuilder().registerTypeAdapter(TRSNewsItem.class, new ItemJsonDeserializer<TRSNewsItem>());
                Gson mJson = mGsonBuilder.create();
                // docValue holds the article as JSON; it is re-parsed through Gson with
                // ItemJsonDeserializer registered for TRSNewsItem. A new builder and Gson are made
                // on every bind.
                final TRSNewsItem item = mJson.fromJson(comment.getJSONObject("docValue").toString(), TRSNewsItem.class);
                //图片
                ImageView ivArticle = holder.getView(R.id.iv_com_article);
                // An article without images shows the empty picture.
                String imgUrl = item.getImages() == null || item.getImages().size() <= 0 ? "" : item.getImages().get(0);
                // The article picture is loaded without a placeholder, unlike the avatar.
                TRSImg trsImg2 = new TRSImg.Builder()
                        .url(imgUrl)
                        .imgView(ivArticle)
                        .build();
                TRSImageLoaderUtil.getInstance().loadImage(mContext, trsImg2);
                //标题
                holder.setText(R.id.tv_com_article, item.getTitle());
                // Tapping the article block opens the parsed item in WebViewActivity; the listener
                // captures this row's item.
                holder.setOnClickListener(R.id.ll_com_article, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.startWebViewActivity(TRSCommentListActivity.this, item);
                    }
                });
            } else {
                // An adapter's mode never changes, so in the per-document mode this block stays
                // hidden on every row.
                holder.getView(R.id.ll_com_article).setVisibility(View.GONE);
            }
        }
    }
}
