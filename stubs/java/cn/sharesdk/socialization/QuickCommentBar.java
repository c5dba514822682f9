/*
 * Stand-in for the comment bar cn.sharesdk.socialization.QuickCommentBar: the comment service is
 * not rebuilt, so the bar holds a back button, the topic title and a share button (which opens
 * the OnekeyShare given to it).
 */
package cn.sharesdk.socialization;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class QuickCommentBar extends LinearLayout {
    private final ImageView backButton;
    private final TextView topicView;
    private OnekeyShare share;

    public QuickCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        topicView = new TextView(context);
        topicView.setSingleLine(true);
        topicView.setEllipsize(TextUtils.TruncateAt.END);
        addView(topicView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView shareButton = new ImageView(context);
        shareButton.setImageResource(android.R.drawable.ic_menu_share);
        shareButton.setOnClickListener(v -> {
            if (share != null) share.show(getContext());
        });
        addView(shareButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTopic(String topicId, String topicTitle, String publishTime, String author) {
        topicView.setText(topicTitle);
    }

    public View getBackButton() {
        return backButton;
    }

    /** No accounts are signed in here, so there is nothing to change. */
    public void setAuthedAccountChangeable(boolean changeable) {
    }

    /** There is no comment input here to filter. */
    public void setCommentFilter(CommentFilter filter) {
    }

    public void setOnekeyShare(OnekeyShare share) {
        this.share = share;
    }
}
