/*
 * Runs a news search screen with three lists: suggested words in a four-column grid loaded from a
 * remote JSON file, the saved search history, and paged search results. A search can start from
 * the keyboard's search action, the toolbar menu item, or a tap on a suggested or history word.
 * Each of these puts the word at the front of historys, writes the list to SpUtil under
 * TAG_HISTORY, and calls loadList for page 0. When the results list can scroll no further, the
 * scroll listener requests the next page of mCurrentWord, as long as mCurrentPageIndex is below
 * mPageCount minus one. Every network subscription is added to the base class's
 * mCompositeSubscription.
 */
package com.nordato.insuining.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nordato.insuining.R;
import com.nordato.insuining.app.adapter.HomeNewsAdapter;
import com.nordato.insuining.app.adapter.SearchHistoryAdapter;
import com.nordato.insuining.app.adapter.SearchWordsAdapter;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.adapter.recyclerview.MultiItemTypeAdapter;
import com.nordato.insuining.library.gson.ItemJsonDeserializer;
import com.nordato.insuining.library.rx.http.HttpSubscriber;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.type.TRSOldNews;
import com.nordato.insuining.library.util.AppUtil;
import com.nordato.insuining.library.util.SpUtil;
import com.nordato.insuining.library.util.TRSHttpUtil;
import com.nordato.insuining.library.util.ToastUtil;
import com.nordato.insuining.library.view.RecycleViewDivider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchActivity extends TRSFragmentActivity {

  private SearchWordsAdapter           mWordsAdapter;
  private SearchHistoryAdapter         mHistoryAdapter;  // 历史记录
  private RecyclerView mListRecycler;
  private HomeNewsAdapter mListAdapter;
  private TextView mDelete;
  private EditText editText;
  // 数据源
  private ArrayList<String>     strings  = new ArrayList<>();
  /**
   * After initView this holds the filtered history, the same list object the history adapter was
   * built with, so adding to it or clearing it changes that adapter's data.
   */
  private ArrayList<String>     historys;
  private Gson                  mGson;
  /**
   * Index of the last results page requested for mCurrentWord. The scroll listener advances it,
   * and it goes back to 0 when a response starts a fresh list.
   */
  private int                   mCurrentPageIndex = 0;
  /** 总页数 */
  private int                   mPageCount        = 0;

  public static final String TAG_HISTORY = "history";
  /**
   * Updated only when a response has at least one item. The scroll listener uses it for next-page
   * requests.
   */
  private String mCurrentWord             = "";

  @Override protected int setContentLayout() {
    return R.layout.activity_search;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // loadList uses this instance to parse result pages into TRSOldNews, with TRSNewsItem entries
    // built by ItemJsonDeserializer.
    mGson = new GsonBuilder().registerTypeAdapter(TRSNewsItem.class, new ItemJsonDeserializer<TRSNewsItem>())
        .create();

    initView();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  private void initView() {
    mListRecycler = (RecyclerView) findViewById(R.id.rv_search_list);
    mListRecycler.setLayoutManager(new LinearLayoutManager(this));
    mListRecycler.addItemDecoration(
        new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.common_divider)));
    mListAdapter = new HomeNewsAdapter(this);
    mListRecycler.setAdapter(mListAdapter);



    // 一言榜
    RecyclerView wordsRecycler = (RecyclerView) findViewById(R.id.rv_search);
    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
    wordsRecycler.setLayoutManager(gridLayoutManager);
    wordsRecycler.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 2,
        getResources().getColor(R.color.common_bg_light)));
    mWordsAdapter = new SearchWordsAdapter(strings);
    wordsRecycler.setAdapter(mWordsAdapter);

    // 历史记录
    RecyclerView historyRecycler = (RecyclerView) findViewById(R.id.rv_search_history);
    historyRecycler.setLayoutManager(new LinearLayoutManager(this));
    historyRecycler.addItemDecoration(
        new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.common_divider)));

    historys = (ArrayList<String>) SpUtil.getStrListValue(this, TAG_HISTORY);

    // 历史记录去重
    ArrayList<String> list = new ArrayList<>();
    String previous = "";
    // An entry is kept only if it is not empty and differs from the last entry kept, so only
    // adjacent repeats are dropped. Trace: [a, a, "", a, b] becomes [a, b], but [a, b, a] stays as
    // it is.
    for (int i = 0; i < historys.size(); i++) {
      if (!previous.equals(historys.get(i))) {
        if (!TextUtils.isEmpty(historys.get(i))) {
          list.add(historys.get(i));
          previous = historys.get(i);
        }

      }
    }
    // historys now refers to the filtered list, so the next write to SpUtil stores the filtered
    // form.
    historys = list;


    mHistoryAdapter = new SearchHistoryAdapter(list);
    historyRecycler.setAdapter(mHistoryAdapter);

    mDelete = (TextView) findViewById(R.id.btn_delete);
    // The delete control is shown only when at least two entries remain. deleteHistory hides it
    // again.
    if (historys.size() > 1) {
      mDelete.setVisibility(View.VISIBLE);
    }

    editText = (EditText) findViewById(R.id.et_search);
    editText.performClick();

    loadWord();

    // A tapped suggestion fills the box, goes to the front of the history, is saved, and loads
    // page 0. The history handler below does the same, so a tapped history word is stored again at
    // the front.
    mWordsAdapter.setOnTextClickListener(text -> {
      editText.setText(text);
      historys.add(0, text);
      SpUtil.putStrListValue(this, TAG_HISTORY, historys);
      loadList(text, 0);
    });

    mHistoryAdapter.setOnTextClickListener(new SearchHistoryAdapter.OnTextClickListener() {
      @Override public void onTextClick(String text) {
        editText.setText(text);
        historys.add(0, text);
        SpUtil.putStrListValue(SearchActivity.this, TAG_HISTORY, historys);
        loadList(text, 0);
      }
    });

    mListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<TRSNewsItem>() {
      @Override public void onItemClick(View view, RecyclerView.ViewHolder holder, TRSNewsItem item, int position) {
        WebViewActivity.startWebViewActivity(SearchActivity.this, item);
      }

      @Override
      public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, TRSNewsItem caseItem, int position) {
        return false;
      }
    });

    // Only the keyboard's search action is consumed; any other action returns false and gets
    // default handling. The trimmed text is added to history and saved even when it is empty,
    // while loadList then turns it down with a toast.
    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

          AppUtil.hideKkeyboard(SearchActivity.this);
          String keyWords = editText.getText().toString().trim();
          historys.add(0, keyWords);
          SpUtil.putStrListValue(SearchActivity.this, TAG_HISTORY, historys);
          loadList(keyWords, 0);
          return true;
        }
        return false;
      }
    });

    mListRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // With direction 0, canScrollVertical reports whether the list can still move down; once
        // it cannot, the next page is requested. With mPageCount 3, pages 1 and 2 are requested
        // and the check stops at index 2. The index is advanced here, before the response arrives.
        if (!canScrollVertical(0, recyclerView) && mCurrentPageIndex < mPageCount -1) {// 当此控件不能再向下滚动
          loadList(mCurrentWord, mCurrentPageIndex + 1);
          mCurrentPageIndex = mCurrentPageIndex + 1;
        }
      }
    });


  }


  /**
   * range is the total scroll range minus the visible extent; when all content fits, range is 0
   * and the result is false for either direction. A negative direction asks whether the list can
   * move up (offset above 0), and any other value asks about moving down, with range - 1 treated
   * as the end. Example: a range of 1000 and an extent of 600 give 400, so an offset of 399
   * returns false.
   */
  public boolean canScrollVertical(int direction, RecyclerView recyclerView) {
    final int offset = recyclerView.computeVerticalScrollOffset();
    final int range = recyclerView.computeVerticalScrollRange()
        - recyclerView.computeVerticalScrollExtent();
    if (range == 0) return false;
    if (direction < 0) {
      return offset > 0;
    } else {
      return offset < range - 1;
    }

  }


  @Override protected void initToolBar() {
    setSupportActionBar((Toolbar) $(R.id.tb_content));
    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.search, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();

    // Same steps as the keyboard search action: hide the keyboard, save the trimmed text at the
    // front of history, and load page 0. The event is still passed on to the superclass.
    if (id == R.id.action_search) {

      AppUtil.hideKkeyboard(this);
      String keyWords = editText.getText().toString().trim();
      historys.add(0, keyWords);
      SpUtil.putStrListValue(SearchActivity.this, TAG_HISTORY, historys);
      loadList(keyWords, 0);

    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Expects a JSON object whose response array holds strings. Each string is appended to strings,
   * then the grid is refreshed. Request errors are ignored; on a parse failure only a stack trace
   * is printed, and any words appended before the failure stay in the list.
   */
  private void loadWord() {
    Subscription subscription =
        TRSHttpUtil.getInstance().loadStringNormal("https://news.example/js/index.json").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpSubscriber<String>() {
          @Override public void _onError(RuntimeException e) {

          }

          @Override public void onNext(String s) {

            try {
              JSONObject jsonObject = new JSONObject(s);
              JSONArray jsonArray = jsonObject.getJSONArray("response");
              for (int i = 0; i < jsonArray.length(); i++) {

                strings.add(jsonArray.getString(i));
              }
              mWordsAdapter.updateData(strings);
              mWordsAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
              e.printStackTrace();
            }

          }
        });

    mCompositeSubscription.add(subscription);
  }




  /**
   * Requests page pageIndex of results for words. An empty word shows a toast and sends no
   * request, and a failed request shows the no-results toast. When a response's datas list is
   * empty, only mPageCount changes, so the suggestion panel and the old results stay as they were.
   */
  private void loadList(final String words, final int pageIndex) {

    if (!words.isEmpty()) {
      Subscription subscription =
          TRSHttpUtil.getInstance().loadSearchList("https://news.example/appsearch/newsSearch.json", words, pageIndex)
              .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
              .subscribe(new HttpSubscriber<String>() {
                @Override public void _onError(RuntimeException e) {
                  ToastUtil.getInstance().showToast("没有您想搜索的新闻");
                }

                @Override public void onNext(String s) {

                  TRSOldNews trsOldNews = mGson.fromJson(s, TRSOldNews.class);

                  // page_count arrives as a string and is parsed before datas is checked, so an
                  // empty page still updates the page count.
                  mPageCount = Integer.parseInt(trsOldNews.page_info.page_count);

                  if (trsOldNews.datas.size() > 0) {
                    // A non-empty result hides the ll_commend panel and shows the results list.
                    findViewById(R.id.ll_commend).setVisibility(View.GONE);
                    mListRecycler.setVisibility(View.VISIBLE);

                    // A first page or a different word starts a fresh list: old items are cleared
                    // and the page index is reset to 0. A later page of the same word appends.
                    if (pageIndex == 0 || !words.equals(mCurrentWord)) {
                      mCurrentPageIndex = 0;
                      mListAdapter.clearData();
                    }
                    mCurrentWord = words;

                    // New items go after whatever the list still holds, which is nothing if it was
                    // just cleared above.
                    mListAdapter.addDataAll(trsOldNews.datas);
                    mListAdapter.notifyDataSetChanged();
                  }
                }
              });

      mCompositeSubscription.add(subscription);


    } else {
      ToastUtil.getInstance().showToast("搜索内容不能为空");
    }

  }

  /**
   * Empties the shared history list, saves the empty list, refreshes the history view and hides
   * the delete control.
   */
  public void deleteHistory(View view) {

    historys.clear();
    SpUtil.putStrListValue(this, TAG_HISTORY, historys);
    mHistoryAdapter.notifyDataSetChanged();
    mDelete.setVisibility(View.GONE);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }
}
