/*
 * Action bar for one news item: opens a bottom comment box, toggles a per-user "Collect" record
 * for the item, shares it, opens its comment list and shows a badge with its approved comment
 * count. setNewsItem supplies the item and starts two queries that set the badge and the star
 * state. A successful comment save posts a CommentPushEvent, which the subscription made in
 * initView turns into a badge refresh. Tap handlers read mItem and isStar, which the async
 * callbacks change.
 */
package com.nordato.insuining.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.usercenter.TRSCommentListActivity;
import com.nordato.insuining.app.utils.ShareUtil;
import com.nordato.insuining.app.zxb.EventType;
import com.nordato.insuining.app.zxb.ZXBUtils;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.CommentPushEvent;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.util.AppUtil;
import com.nordato.insuining.library.util.LoginUtil;
import com.nordato.insuining.library.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class CommentView extends RelativeLayout {

  private ImageView mImgStar;
  /**
   * Whether the current user has a Collect record for mItem; set by setCollectionView and flipped
   * on each star tap.
   */
  private boolean isStar = false;

  /**
   * Badge currently shown, kept so the next count can remove it instead of stacking a second one.
   */
  BadgeView lastBadgeView;

  private Context mContext;
  private TRSNewsItem mItem;
  private RelativeLayout mLayoutComment;

  //分享相关
  private String mTitle="";
  private String mUrl="";
  private String mImageUrl="";
  private String mDescription="";
  /**
   * Created in initView, which every constructor runs, and released in onDetachedFromWindow.
   */
  private Subscription mCommentSubscription;

  public CommentView(Context context) {
    super(context);
    mContext = context;
    initView();
  }

  public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
    initView();
  }

  public CommentView(Context context, AttributeSet attrs) {
    // Delegates with style attribute 0, so initView runs once.
    this(context, attrs, 0);
  }

  private void initView() {
    // Inflating with this view as root lets the later findViewById calls find the layout's
    // children.
    LayoutInflater.from(mContext).inflate(R.layout.prj_layout_comment, this);

    ((RelativeLayout) findViewById(R.id.layout_edit_comment)).setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            showCommentEditBox();
          }
        });
    mLayoutComment = (RelativeLayout) findViewById(R.id.layout_ic_comment);
    mImgStar = (ImageView) findViewById(R.id.ic_star);

    ((RelativeLayout) findViewById(R.id.layout_ic_star)).setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Login is checked before network, so an offline, logged-out user gets the login path.
            if (LoginUtil.isNeedLogin(mContext)) return;
            if (!AppUtil.getInstance().isNetworkConnected()) {
              ToastUtil.getInstance().showToast("当前网络不可用，请连接网络");
              return;
            }

            // Removal path: an AND of "current user" and "this docId" queries finds the record,
            // and only the first match is deleted.
            if (isStar) {
              //先根据当前用户和docId查询已有Collect记录
              AVQuery<AVObject> query = new AVQuery<>("Collect");
              query.whereEqualTo("user", AVUser.getCurrentUser());
              AVQuery<AVObject> query1 = new AVQuery<>("Collect");
              query1.whereEqualTo("docId", Long.parseLong(mItem.getId()));
              List<AVQuery<AVObject>> cts = Arrays.asList(query, query1);
              AVQuery<AVObject> mainQuery = AVQuery.and(cts);
              mainQuery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                  // The error is checked first, so a failed query never reaches list.size().
                  if (e == null && list.size() > 0) {
                    list.get(0).deleteInBackground(new DeleteCallback() {
                      @Override
                      public void done(AVException e) {
                        if (e == null) {
                          mImgStar.setImageResource(R.mipmap.ic_star);
                          ToastUtil.getInstance().showToast("取消收藏");
                        }
                      }
                    });
                  }
                }
              });
            } else {
              // Adding path stores the whole news item under "dictValue" alongside the numeric id.
              AVObject collectData = new AVObject("Collect");
              collectData.put("docId", Integer.parseInt(mItem.getId()));
              collectData.put("user", AVUser.getCurrentUser());
              collectData.put("dictValue", mItem);
              collectData.saveInBackground(new SaveCallback() {
                @Override public void done(AVException e) {
                  if (e==null){
                    mImgStar.setImageResource(R.mipmap.ic_star_solid);
                    ToastUtil.getInstance().showToast("收藏成功");
                  }
                }
              });

            }
            // isStar flips as soon as a request starts, while the icon changes only in a success
            // callback.
            isStar = !isStar;
          }
        });

    ((RelativeLayout) findViewById(R.id.layout_ic_share)).setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Sharing does nothing until setNewsItem has run; the title, description, image and
            // url come from it.
            if (mItem != null) {
                ZXBUtils.recordEvent(mItem, EventType.FORWARD);
                ShareUtil.showShare(mContext, mTitle,mDescription,mImageUrl,mUrl);
            }

          }
        });

    mLayoutComment.setOnClickListener(v ->{
      if (mItem != null) {
        // A commentset of "0" blocks the list; any other value, null included, opens it in "all"
        // mode.
        if ("0".equals(mItem.getCommentset())) {
          ToastUtil.getInstance().showToast("当前新闻评论已关闭");
        } else {
          TRSCommentListActivity.start(mContext, "all", mItem.getId(),  mItem.getCommentset());
        }
      }
    });


    // Subscribed once per view and dropped when the view leaves the screen. The event comes from
    // a successful comment save, so every view showing the same docId refreshes its badge.
    mCommentSubscription = RxBus.getDefault().toObserverable(CommentPushEvent.class)
        .subscribe(new Action1<CommentPushEvent>() {
          @Override
          public void call(CommentPushEvent event) {
            if (mItem != null && event.isNeedRefresh) {
              if (event.docId.equals(mItem.getId())) {
                setBadgeView(mItem.getId());
              }
            }
          }
        });
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    mCommentSubscription.unsubscribe();
  }

  public void setNewsItem(TRSNewsItem item) {
    this.mItem = item;
    mUrl=item.getUrl();
    mTitle=item.getTitle();
    mDescription=item.getContent();
    // Only the first image is shared; no images gives an empty image url.
    if (item.getImages()==null||item.getImages().size()==0){
      mImageUrl="";
    }else {
      mImageUrl=item.getImages().get(0);
    }

    // A null id becomes "0" so the Long.parseLong calls in both queries get a number.
    setBadgeView((item.getId() == null) ? "0" : item.getId());
    setCollectionView((item.getId() != null) ? item.getId() : "0");

  }

  /**
   * Counts Comment records for docId whose status is 1. docId must parse as a long; otherwise
   * parseLong throws before any query runs.
   */
  public void setBadgeView(final String docId) {
    final AVQuery<AVObject> query = new AVQuery<>("Comment");
    query.include("user");
    query.orderByDescending("createdAt");
    query.whereEqualTo("docId", Long.parseLong(docId));
    query.whereEqualTo("status",1);
    query.countInBackground(new CountCallback() {
      @Override public void done(int count, AVException e) {
        //先删除上次的view
        if (lastBadgeView!=null){
          ViewParent parent = lastBadgeView.getParent();
          if (parent!=null){
            ((ViewGroup)parent).removeView(lastBadgeView);
            lastBadgeView = null;
          }
        }
        //初始化BadgeView的总数的数值
        if (e== null&&count>0) {

          BadgeView badgeView = new BadgeView(mContext);
          badgeView.setTargetView(mLayoutComment);
          badgeView.setId(R.id.tv_num);
          badgeView.setBadgeGravity(Gravity.TOP | Gravity.END);
          badgeView.setText(String.valueOf(count));
          // Remembered so the next refresh can take it off its parent.
          lastBadgeView=badgeView;
        }
      }
    });

  }

  public void setBackground(int color) {
    findViewById(R.id.layout_comment).setBackgroundColor(color);
  }

  /**
   * Sets the star icon and isStar from whether any Collect record matches both the current user
   * and docId; a failed query with a null list is treated as not collected.
   */
  private void setCollectionView(String docId) {
    AVQuery<AVObject> query = new AVQuery<>("Collect");
    query.whereEqualTo("user", AVUser.getCurrentUser());
    AVQuery<AVObject> query1 = new AVQuery<>("Collect");
    query1.whereEqualTo("docId", Long.parseLong(docId));
    List<AVQuery<AVObject>> cts = Arrays.asList(query, query1);
    AVQuery<AVObject> mainQuery = AVQuery.and(cts);
    mainQuery.findInBackground(new FindCallback<AVObject>() {
      @Override
      public void done(List<AVObject> list, AVException e) {
        if (list!=null&&list.size()>0){
          mImgStar.setImageResource(R.mipmap.ic_star_solid);
          isStar=true;
        }else {
          mImgStar.setImageResource(R.mipmap.ic_star);
          isStar=false;
        }
      }
    });
  }


  /**
   * Builds a new dialog on each tap, pinned to the bottom of the screen.
   */
  private void showCommentEditBox() {
    final Dialog dialog = new Dialog(mContext, R.style.dialog_comment);

    View contentView = LayoutInflater.from(mContext).inflate(R.layout.prj_dialog_comment, null,false);

    dialog.setContentView(contentView);

    Window win = dialog.getWindow();
    WindowManager.LayoutParams lp = win.getAttributes();
    // -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT, so the box spans the width and
    // fits its content.
    lp.width = -1;
    lp.height = -2;
    win.setGravity(Gravity.BOTTOM);
    win.setAttributes(lp);
    final EditText mEditTextComment=(EditText)contentView.findViewById(R.id.edit_comment);

    ((TextView) contentView.findViewById(R.id.btn_commit)).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checks run in order: login, non-empty text, then network; each failure stops the submit.
        if(LoginUtil.isNeedLogin(mContext))return;
        final String content = mEditTextComment.getText().toString();

        if (TextUtils.isEmpty(content)) {
          ToastUtil.getInstance().showToast("评论内容不能为空");
          return;
        }
        if (!AppUtil.getInstance().isNetworkConnected()) {
          ToastUtil.getInstance().showToast("当前网络不可用，请连接网络");
          return;
        }
        AVObject commentData = new AVObject("Comment");
        // docId is saved as an int, so ids beyond int range throw here.
        commentData.put("docId", Integer.parseInt(mItem.getId()));
        commentData.put("docUrl",mItem.getUrl());
        commentData.put("comment",content);
        commentData.put("user",AVUser.getCurrentUser());
        commentData.put("docValue",mItem);
        commentData.saveInBackground(new SaveCallback() {
          @Override public void done(AVException e) {
            // On failure the dialog stays open with the typed text.
            if (e==null){
                  RxBus.getDefault().post(new CommentPushEvent(mItem.getId(), true));
                  dialog.dismiss();
                  ZXBUtils.recordEvent(mItem, EventType.COMMENT, content);
            }
          }
        });
      }
    });

    // Closing hides the soft keyboard using the input field's window token.
    contentView.findViewById(R.id.btn_close).setOnClickListener(v -> {
      dialog.dismiss();
      InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mEditTextComment.getWindowToken(),0);
    });
    dialog.show();
  }


}
