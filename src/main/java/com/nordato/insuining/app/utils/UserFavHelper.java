/*
 * Keeps a per-user tally of how often each channel and tag has been read, stored as one "UserFav"
 * record per user through the AVOSCloud SDK, and pings a read-count URL for the opened document.
 * updateUserFav starts both steps asynchronously. loadFav looks up the current user's record and
 * then either builds fresh lists and creates the record, or bumps counts with updateCount and
 * overwrites the existing record by its objectId. The two lists and objectId are fields of the
 * single enum instance, so every caller shares them and each query callback replaces them.
 */
package com.nordato.insuining.app.utils;

import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.nordato.insuining.library.util.TRSHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

//用户爱好分析
public enum UserFavHelper {

  /**
   * The only instance; all state below lives here for the whole process.
   */
  instance;

  /**
   * Each element is a single-entry map of channel name to read count, e.g. [{news=3},{sport=1}],
   * rather than one map of all channels.
   */
  private ArrayList<Map<String, Integer>> mUserChannelsList;
  private ArrayList<Map<String, Integer>> mUserTagList;

  private String objectId;

  /**
   * Both calls return at once; neither waits for the other nor reports failure to the caller.
   */
  public void updateUserFav(String channel, String tag,String docId) {
    loadFav(channel, tag);
    updateClickNum(docId);
  }

  //通过新闻id刷新该新闻阅读量
  private void updateClickNum(String docId){
    // docId follows the path directly, with no separator. A failed request is dropped.
    String url="https://app.news.example/readcount"+docId;
    TRSHttpUtil.getInstance().loadString(url)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<String>() {
          @Override
          public void call(String s) {
            Log.d("http","call: clickNum");
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
          }
        });
  }


  private void loadFav(String channel, String tag) {

    AVQuery<AVObject> query = new AVQuery<>("UserFav");
    query.include("user");
    query.whereEqualTo("user", AVUser.getCurrentUser());

    query.findInBackground(new FindCallback<AVObject>() {
          @Override
          public void done(List<AVObject> list, AVException e) {
            // An empty result means this user has no record yet, so both lists start with one
            // entry of count 1. The exception argument is not checked; when list is null neither
            // branch runs and nothing is counted or saved.
            if (list!=null&&list.size()==0){//如果没有查询到
              mUserTagList=new ArrayList<>();
              mUserChannelsList=new ArrayList<>();
              Map<String,Integer> map=new HashMap<>();
              map.put(channel,1);
              Map<String,Integer> map1=new HashMap<>();
              map1.put(tag,1);
              mUserChannelsList.add(map);
              mUserTagList.add(map1);
              createMessage();
            }else if(list!=null&&list.size()>0){
              // Only the first matching record is read and later saved back; the cast requires the
              // stored lists to hold maps of name to integer.
              mUserChannelsList= (ArrayList<Map<String,Integer>>) list.get(0).getList("channels");
              mUserTagList=(ArrayList<Map<String,Integer>>) list.get(0).getList("tags");
              updateCount(channel, mUserChannelsList);
              updateCount(tag, mUserTagList);
              objectId = list.get(0).getObjectId();
              uploadMessage(objectId);
            }



          }
        }

    );

  }

  /**
   * createWithoutData addresses the existing record by id, so the save replaces its channels and
   * tags with the whole in-memory lists.
   */
  private void uploadMessage(String objectId) {
    AVObject favDataUpload = AVObject.createWithoutData("UserFav", objectId);
    favDataUpload.put("channels", mUserChannelsList);
    favDataUpload.put("tags", mUserTagList);
    favDataUpload.put("user", AVUser.getCurrentUser());

    favDataUpload.saveInBackground(new SaveCallback() {
      @Override
      public void done(AVException e) {
      }
    });
  }

  private void createMessage() {
    AVObject favDataUpload = new AVObject("UserFav");
    favDataUpload.put("channels", mUserChannelsList);
    favDataUpload.put("tags", mUserTagList);
    favDataUpload.put("user", AVUser.getCurrentUser());

    favDataUpload.saveInBackground(new SaveCallback() {
      @Override
      public void done(AVException e) {
      }
    });
  }

  /**
   * Walks every map and adds one to each entry whose key matches; a key present in two maps is
   * incremented in both. With [{news=2},{sport=1}], key "news" gives {news=3}; key "tech" matches
   * nothing and appends {tech=1}. The parameter shadows the field and receives the tag list too.
   */
  private void updateCount(String key, ArrayList<Map<String, Integer>> mUserChannelsList) {

    boolean isContainKey = false;

    Iterator<Map<String, Integer>> iterator = mUserChannelsList.iterator();

    while (iterator.hasNext()) {
      Map<String, Integer> channelItemMap = iterator.next();
      Iterator<Map.Entry<String, Integer>> entryIterator = channelItemMap.entrySet().iterator();
      while (entryIterator.hasNext()) {
        Map.Entry<String, Integer> entry = entryIterator.next();
        if (entry.getKey().equals(key)) {
          isContainKey = true;
          entry.setValue(entry.getValue()+1);
        }
      }
    }
    if (!isContainKey){
      Map<String,Integer> value=new HashMap<>();
      value.put(key,1);
      mUserChannelsList.add(value);
    }

  }


}
