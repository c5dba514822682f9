/*
 * Runs the app's main screen. A bottom navigation bar switches among five tab fragments held in an
 * array; all of them are added once to one container and then shown or hidden, and mOldFragment
 * tracks the visible one. The fragments and the chosen tab are saved with the instance state, so a
 * recreated activity reuses them and opens the same tab. A left drawer holds a location fragment,
 * and RxBus events unlock the drawer and fill in the location label. A settings night-mode flag
 * makes onResume restart the activity and onCreate open the mine tab, while another RxBus
 * subscription turns install events into package installs through AndPermission.
 */
package com.nordato.insuining.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.nordato.insuining.R;
import com.nordato.insuining.app.fragment.LocationFragment;
import com.nordato.insuining.app.fragment.TRSServiceV2Fragment;
import com.nordato.insuining.app.fragment.TRSUserFragment;
import com.nordato.insuining.app.fragment.TRSWebViewFragment;
import com.nordato.insuining.app.fragment.TipoffFragment;
import com.nordato.insuining.app.fragment.base.TRSTabFragment;
import com.nordato.insuining.app.utils.BaiduLocationUtil;
import com.nordato.insuining.app.utils.SNLocationChildChannelSelector;
import com.nordato.insuining.app.utils.SuiNingMenuItem;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.InstallEvEnt;
import com.nordato.insuining.library.type.TRSChannel;
import com.nordato.insuining.library.util.SettingUtil;
import com.nordato.insuining.library.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.util.Calendar;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * APP主页
 */
public class MainActivity extends TRSFragmentActivity {
    // 各Fragment保存状态用的tag
    private static final String[] FRAGMENT_TAGS = new String[]{"mHomeFramgnet", "mReadFragment",
            "mTipoffFragment", "mServiceFragment", "mUserFragment"};
    /**
     * Bundle key under which the last selected tab, as a serializable menu item, is saved and read
     * back in onCreate.
     */
    private static final String KEY_MY_FIRST_MENU = "key_my_first_menu";
    /**
     * Longest gap in milliseconds between two back presses that still counts as a double press and
     * closes the screen.
     */
    private static final long MAX_DOUBLE_BACK_DURATION = 1500;
    private TextView tvLocation;
    private BottomNavigationView mBottomNavigationBar;
    private RelativeLayout mSearch;
    private ImageView mLogoView;
    private TextView mTitle;
    private Toolbar mToolBar;

    private FragmentManager mFragmentManager;
    /**
     * Fragment currently shown in the content container; it is null until the first
     * transactionFragment call, which only shows and does not hide.
     */
    private Fragment mOldFragment;
    /**
     * Tab fragments indexed 0 home, 1 read, 2 tipoff, 3 service, 4 mine; the order must match
     * FRAGMENT_TAGS and the indexes used in dealBottomClick.
     */
    private Fragment[] fragments;
    /**
     * Set once the parent location channel is known; until then showToolBar leaves tvLocation
     * alone so it stays hidden.
     */
    private boolean mLocationGetReady;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long lastBackKeyDownTick = 0;
    private DrawerLayout drawerLayout;
    /**
     * Defaults to home and is replaced on every tab change, so the saved state records the last
     * tab.
     */
    private SuiNingMenuItem mFirstMenuItem = new SuiNingMenuItem(R.id.main_menu_home, "首页");
    private View top_holder, top_bg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaiduLocationUtil.getInstance().init(this);
        // initBottomView must run before the night-mode branch, which selects an item on
        // mBottomNavigationBar.
        mFragmentManager = getSupportFragmentManager();
        initBottomView();
        // On re-creation the fragment manager has already restored the tab fragments, so they are
        // looked up by tag instead of being created twice.
        if (savedInstanceState != null) {
            fragments = new Fragment[FRAGMENT_TAGS.length];
            for (int i = 0; i < FRAGMENT_TAGS.length; i++) {
                fragments[i] = getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_TAGS[i]);
            }
            mFirstMenuItem = (SuiNingMenuItem) savedInstanceState.getSerializable(KEY_MY_FIRST_MENU);
        } else {
            initFragments();
        }

        // Night-mode switch path: every restored fragment is removed, fresh tabs take their places
        // and the mine tab is shown. The flag is cleared so that the next creation takes the
        // normal route.
        if (SettingUtil.getChangeNightMode(this)) {
            mToolBar.setVisibility(View.GONE);
            for (Fragment fragment : mFragmentManager.getFragments()) {
                mFragmentManager.beginTransaction().remove(fragment).commit();
            }
            if (savedInstanceState != null) {
                // The removals run first, so initView also finds the menu empty and adds a
                // location fragment again.
                mFragmentManager.executePendingTransactions();
                initFragments();
            }
            // mOldFragment is still null here, so transactionFragment only shows the mine
            // fragment.
            transactionFragment(fragments[4]);
            SettingUtil.setChangeNightMode(this, false);
            // Selecting the item fires the bar's listener, which calls dealBottomClick for the
            // mine tab; transactionFragment then does nothing because that fragment is already
            // current.
            mBottomNavigationBar.setSelectedItemId(R.id.main_menu_mine);
        } else {
            // This runs before initView, so tvLocation is still null; showToolBar only touches it
            // once mLocationGetReady is true, and that cannot happen before initView subscribes.
            dealBottomClick(mFirstMenuItem);
            SettingUtil.checkUpdate(this);
        }
        initView();
        // Runs again after any tab setup so that top_holder is hooked to ImmersionBar whichever
        // branch was taken.
        initTopbarColor();

        //检测更新安装
        mCompositeSubscription.add(RxBus.getDefault().toObserverable(InstallEvEnt.class)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InstallEvEnt>() {
                    @Override
                    public void call(InstallEvEnt n) {
                        // On API levels above 26 the installer is started directly; on lower
                        // levels the REQUEST_INSTALL_PACKAGES runtime permission is requested
                        // first and the install starts from onGranted.
                        if (Build.VERSION.SDK_INT > 26) {
                            AndPermission.with(MainActivity.this)
                                    .install()
                                    .file(new File(n.path))
                                    .start();
                        } else {
                            AndPermission.with(MainActivity.this.getApplicationContext())
                                    .runtime()
                                    .permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                                    .rationale((context, permissions, executor) -> {
                                        // The rationale step goes straight on with the request and
                                        // shows no explanation.
                                        executor.execute();
                                    })
                                    .onGranted(permissions -> {
                                        ToastUtil.getInstance().showToast("没有安装应用的权限，请到设置页面设置2");
                                        AndPermission.with(MainActivity.this)
                                                .install()
                                                .file(new File(n.path))
                                                .start();
                                    })
                                    .onDenied(permissions -> {
                                        // 用户勾选了“不再提醒”
                                        if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this.getApplicationContext(), permissions)) {
                                            // 将用户带到设置页
                                            AndPermission.permissionSetting(MainActivity.this.getApplicationContext())
                                                    .execute();
                                        }
                                    })
                                    .start();

                        }
                    }
                }));
    }

    /**
     * Instance field that requestAllPermissions overwrites with the list for the running API
     * level.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Does nothing below API 25. On API 27 and up it first opens the unknown-sources settings page
     * with request code 2 if the app cannot yet install packages, and it leaves
     * REQUEST_INSTALL_PACKAGES out of the runtime list; on API 25 and 26 that permission is in the
     * list. If the user denies with "don't ask again", a dialog points them to the settings page.
     */
    private void requestAllPermissions() {
        if (Build.VERSION.SDK_INT > 24) {
            if (Build.VERSION.SDK_INT > 26) {
                if (!getPackageManager().canRequestPackageInstalls()) {
                    Uri packageUri = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                    startActivityForResult(intent, 2);
                }
                permissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION};
            } else {
                permissions = new String[]{
                        Manifest.permission.REQUEST_INSTALL_PACKAGES,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION};
            }
            AndPermission.with(this)
                    .runtime()
                    .permission(permissions)
                    .rationale((context, permissions1, executor) -> {
                        executor.execute();
                    })
                    .onGranted(permissions1 -> {
                    })
                    .onDenied(permissions1 -> {
                        // 用户勾选了“不再提醒”
                        if (AndPermission.hasAlwaysDeniedPermission(this, permissions1)) {
                            showPermissionDeniedDialog(this,
                                    "本应用需要存储，位置，照相，录音，应用内安装等相关重要权限，您还没有授予相关权限，请到设置页面授予。"
                            );
                        }
                    })
                    .start();
        }
    }


    /**
     * Builds a dialog that cannot be dismissed by back or an outside tap; "不授予" only closes it,
     * and "立即授予" opens the app's permission settings through AndPermission.
     */
    public void showPermissionDeniedDialog(Context context, String permission) {
        new AlertDialog.Builder(context)
                .setTitle("重要权限授予提示")
                .setMessage(permission)
                .setCancelable(false)
                .setNegativeButton("不授予", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("立即授予", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndPermission.permissionSetting(context)
                                .execute();
                    }
                })
                .create()
                .show();
    }

    /**
     * 在指定日期区间内使用特殊的顶部背景，并设置状态栏
     */
    private void initTopbarColor() {
        top_holder = findViewById(R.id.top_holder);
        top_bg = findViewById(R.id.top_bg);

        // The window is rebuilt on every call in the current year; the begin calendar also keeps
        // its current milliseconds.
        long currentTime = System.currentTimeMillis();
        Calendar beginCal = Calendar.getInstance();
        beginCal.set(Calendar.MONTH, Calendar.SEPTEMBER);
        beginCal.set(Calendar.DAY_OF_MONTH, 24);
        beginCal.set(Calendar.HOUR_OF_DAY, 0);
        beginCal.set(Calendar.MINUTE, 0);
        beginCal.set(Calendar.SECOND, 0);
        Calendar endCal = Calendar.getInstance();
        endCal.set(Calendar.MONTH, Calendar.OCTOBER);
        endCal.set(Calendar.DAY_OF_MONTH, 10);
        // Calendar is lenient by default, so hour 24 rolls over to 00:00 of the next day. The
        // window therefore runs from Sep 24 00:00 to Oct 11 00:00 of the current year, with the
        // bounds inclusive.
        // Milliseconds are not reset and keep the current value.
        endCal.set(Calendar.HOUR_OF_DAY, 24);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        long beginTime = beginCal.getTimeInMillis();
        long endTime = endCal.getTimeInMillis();
        // For example, a call on Oct 5 sets the special background. Outside the window top_bg
        // keeps whatever it had before, such as the colorPrimary the mine tab set.
        if (currentTime >= beginTime && currentTime <= endTime) {
            top_bg.setBackgroundResource(R.drawable.ic_top_bg);
        }
        // ImmersionBar takes top_holder as the view standing in for the status bar area.
        ImmersionBar.with(this)
                .statusBarView(top_holder)
                .init();
    }

    private void initView() {
        tvLocation = findViewById(R.id.tv_location);
        drawerLayout = findViewById(R.id.drawerLayout);
        tvLocation.setOnClickListener(view -> {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // The label stays hidden and the drawer locked until the location parent channel is ready.
        tvLocation.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // When the location channel becomes ready, the label is shown with the parent channel
        // title, the flag lets showToolBar toggle the label, and the drawer is unlocked.
        Subscription rxSubscription = RxBus.getDefault().toObserverable(SNLocationChildChannelSelector.OnLocationParentChannelGetReadyEvent.class).subscribe(cat -> {
            tvLocation.setVisibility(View.VISIBLE);
            mLocationGetReady = true;
            tvLocation.setText(cat.getParentChannel().getTitle());
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        });
        mCompositeSubscription.add(rxSubscription);

        // A location fragment restored from saved state stays; only a missing one is added.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_left_menu) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_left_menu, new LocationFragment()).commit();
        }

        // Choosing a channel in the location fragment closes the drawer.
        Subscription rxSubscription2 = RxBus.getDefault().toObserverable(LocationFragment.ChannelClickEvent.class).subscribe(cat -> {
            drawerLayout.closeDrawer(Gravity.LEFT);
        });
        mCompositeSubscription.add(rxSubscription2);

        // Keeps the label in step when the child channel changes to one under another parent.
        Subscription rxSubscription1 = RxBus.getDefault().toObserverable(TRSChannel.ChildChanelChangeEvent.class).subscribe(cat -> {
            tvLocation.setText(cat.getParentChannel().getTitle());
        });
        mCompositeSubscription.add(rxSubscription1);
    }

    /**
     * 底部菜单初始化
     */
    private void initBottomView() {
        mBottomNavigationBar = findViewById(R.id.bnb_bottom);
        // Returning true tells the bar to show the tapped item as selected.
        mBottomNavigationBar.setOnNavigationItemSelectedListener(item -> {
            dealBottomClick(item);
            return true;
        });
    }

    /**
     * 处理底部菜单点击事件
     *
     * @param item
     */
    private void dealBottomClick(MenuItem item) {
        // Stored before switching so onSaveInstanceState can save the tab and onCreate can replay
        // it through this method.
        mFirstMenuItem = new SuiNingMenuItem(item.getItemId(), item.getTitle().toString());
        switch (item.getItemId()) {
            case R.id.main_menu_home:
                initTopbarColor();
                showToolBar(true, item.getTitle().toString());
                transactionFragment(fragments[0]);
                break;
            case R.id.main_menu_mine:
                // The mine tab can be chosen before initTopbarColor has run, as in the night-mode
                // branch, so the view is looked up here when needed.
                if (top_bg == null) {
                    top_bg = findViewById(R.id.top_bg);
                }
                top_bg.setBackgroundResource(R.color.colorPrimary);
                mToolBar.setVisibility(View.GONE);
                transactionFragment(fragments[4]);
                break;
            case R.id.main_menu_read:
                initTopbarColor();
                showToolBar(false, item.getTitle().toString());
                transactionFragment(fragments[1]);
                break;
            case R.id.main_menu_service:
                initTopbarColor();
                showToolBar(false, item.getTitle().toString());
                transactionFragment(fragments[3]);
                break;
            case R.id.main_menu_tipoff:
                initTopbarColor();
                showToolBar(false, item.getTitle().toString());
                transactionFragment(fragments[2]);
                break;
            // Unknown ids fall back to the home fragment but leave the top background as it was.
            default:
                showToolBar(true, item.getTitle().toString());
                transactionFragment(fragments[0]);
                break;
        }
    }

    /**
     * showSearch true gives the home layout with logo and search box; false gives a centred title.
     * The title text is set in both cases.
     */
    private void showToolBar(boolean showSearch, String title) {
        mToolBar.setVisibility(View.VISIBLE);
        if (showSearch) {
            mSearch.setVisibility(View.VISIBLE);
            mLogoView.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
            if (mLocationGetReady) {
                tvLocation.setVisibility(View.VISIBLE);
            }
        } else {
            mLogoView.setVisibility(View.GONE);
            mSearch.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
            if (mLocationGetReady) {
                tvLocation.setVisibility(View.GONE);
            }
            // New centred layout params replace the title's params each time the title mode is
            // used.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTitle.setLayoutParams(params);
        }
        mTitle.setText(title);
    }

    /**
     * 切换Fragment
     *
     * @param newFragment 新的页面
     */
    private void transactionFragment(Fragment newFragment) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // On the first call every tab fragment is already added, by initFragments or from restored
        // state, so showing it is enough; nothing else is visible yet.
        if (mOldFragment == null) {
            fragmentTransaction.show(newFragment).commit();
            mOldFragment = newFragment;
            return;
        }
        // Choosing the current tab again leaves the begun transaction uncommitted and changes
        // nothing.
        if (mOldFragment != newFragment) {
            //不同才处理
            if (newFragment.isAdded()) {
                fragmentTransaction.hide(mOldFragment).show(newFragment);
            } else {
                // Only reached for a fragment that is not attached yet; it is added to the same
                // container the others use.
                fragmentTransaction.hide(mOldFragment).add(R.id.fragment_content, newFragment);
            }
            fragmentTransaction.commit();
            mOldFragment = newFragment;
        }
    }

    /**
     * 初始化各页面Fragment，全部添加并隐藏
     */
    private void initFragments() {

        // Creates fresh tab fragments in index order; their count must equal FRAGMENT_TAGS.length
        // for saving and restoring.
        fragments = new Fragment[]{
                new TRSTabFragment(),
                new TRSWebViewFragment(),
                new TipoffFragment(),
                new TRSServiceV2Fragment(),
                new TRSUserFragment(),
        };
        for (int i = 0; i < fragments.length; i++) {
            // Each fragment is added and hidden in its own transaction, so none is visible until
            // transactionFragment shows one.
            mFragmentManager.beginTransaction().add(R.id.fragment_content, fragments[i]).hide(fragments[i]).commit();
        }
    }

    /**
     * Shows the fragment, or adds it if it is not attached, and records it as current; other
     * fragments are not hidden.
     */
    private void initFirstFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (fragment.isAdded()) {
            fragmentTransaction.show(fragment).commit();
        } else {
            fragmentTransaction.add(R.id.fragment_content, fragment).commit();
        }
        this.mOldFragment = fragment;
    }

    /**
     * 初始化ToolBar
     */
    @Override
    protected void initToolBar() {
        mToolBar = findViewById(R.id.tb_main);
        // An empty title keeps the action bar from drawing text over the custom title, logo and
        // search views.
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);
        mTitle = findViewById(R.id.tv_main_title);
        mSearch = findViewById(R.id.ll_search);
        mLogoView = findViewById(R.id.iv_main_logo);
        // Tapping the search box opens SearchActivity.
        mSearch.setOnClickListener((view) -> startActivity(new Intent(this, SearchActivity.class)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置里切换了日夜间模式：重新打开主页，新主页走 onCreate 的切换分支显示“我的”
        if (SettingUtil.getChangeNightMode(this)) {
            // The flag is still set, so the new instance takes the night-mode branch in onCreate,
            // which clears it; that stops the new instance from restarting again.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void onBackPressed() {
        // A full-screen video gets the back press first, then a landscape screen is turned back to
        // portrait, and only after that does the double-press exit logic run.
        if (JCVideoPlayer.backPress()) {
            return;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        long currentTime = System.currentTimeMillis();
        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11200 is 1200
        // apart, within 1500, and finishes; a press at 11600 instead shows the toast again and
        // resets the tick.
        if (currentTime - lastBackKeyDownTick > MAX_DOUBLE_BACK_DURATION) {
            ToastUtil.getInstance().showToast(getResources().getString(R.string.exit_app));
            lastBackKeyDownTick = currentTime;
        } else {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only fragments that are attached are saved, each under the tag for its index, and
        // onCreate reads them back by the same tags.
        for (int i = 0; i < fragments.length; i++) {
            Fragment f = fragments[i];
            String text = FRAGMENT_TAGS[i];
            if (f != null && f.isAdded()) {
                getSupportFragmentManager().putFragment(outState, text, f);
            }
        }
        // Saved so that onCreate can reopen the same tab after the activity is re-created.
        outState.putSerializable(KEY_MY_FIRST_MENU, mFirstMenuItem);
        super.onSaveInstanceState(outState);
    }

}
