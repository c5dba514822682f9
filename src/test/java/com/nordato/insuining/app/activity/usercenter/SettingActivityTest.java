/*
 * Drives the settings screen through Robolectric, mostly reached the way a user reaches it from
 * the main screen's mine tab, and checks what each setting changes elsewhere: font size on the
 * news list and the reader's text zoom, wifi-only pictures, the push switch, night mode restarting
 * the main screen, the cache size and its clearing, and the version check leading to a download
 * and an install intent. Helpers build activities, set the shadowed active network and search the
 * view tree for shown text. Server results are awaited with ServerRule.waitFor, while queued
 * main-looper work is flushed with idle. Some tests set static state such as
 * SettingUtil.isNeedUpdate or Build.VERSION.SDK_INT before building activities.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.MainActivity;
import com.nordato.insuining.app.activity.TRSImageBrowserActivity;
import com.nordato.insuining.app.activity.WebViewActivity;
import com.nordato.insuining.app.fragment.TRSUserFragment;
import com.nordato.insuining.library.download.DownloadService;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.util.SettingUtil;
import com.nordato.insuining.testing.ServerRule;
import com.nordato.insuining.testing.WenlvItems;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.nordato.insuining.app.activity.usercenter.PhoneAccounts.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static void mineTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bnb_bottom)).setSelectedItemId(R.id.main_menu_mine);
        // Flushes whatever main-looper work the selection queued, so the mine tab's rows are in
        // place before callers click them.
        idle();
    }

    /** Opens the settings from the mine tab. */
    private static TRSSettingActivity settings(MainActivity main) {
        mineTab(main);
        main.findViewById(R.id.layout_settings).performClick();
        // Robolectric records a started activity instead of launching it, so the test reads the
        // intent back, checks its target and builds the settings activity from that same intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TRSSettingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TRSSettingActivity.class, next).setup().get();
    }

    private static TRSSettingActivity settings() {
        // For tests that need only the settings screen: a fresh MainActivity is built just to
        // reach it and is not kept.
        return settings(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The shown TextView with the text, anywhere under root, or null. */
    private static TextView find(View root, String text) {
        // Depth-first search that returns the first match in child order; the isShown check skips
        // matching text in hidden or gone views, such as an item in a page that is not on screen.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static float sp(Context context, float sp) {
        // getTextSize returns pixels, so sizes given in sp are converted with the test display's
        // metrics before they are compared.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    @Test
    public void aFontSizeChosenInTheSettingsSizesTheNewsListAndTheReader() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TabLayout tabs = main.findViewById(R.id.tab_strip);
        // The tabs arrive from the server, so the loop below can only find the channel once at
        // least one tab exists; if several tabs match, the last one ends up selected.
        ServerRule.waitFor(() -> tabs.getTabCount() > 0);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("民生".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        View root = main.getWindow().getDecorView();
        ServerRule.waitFor(() -> find(root, "图说：夜市里的烟火气") != null);
        // 16 sp is the size before anything is chosen in the settings; the 0.01 delta absorbs
        // float rounding in the conversion.
        assertEquals(sp(main, 16), find(root, "图说：夜市里的烟火气").getTextSize(), 0.01);

        TRSSettingActivity settings = settings(main);
        settings.findViewById(R.id.layout_font_size).performClick();
        RadioGroup sizes = ShadowDialog.getLatestDialog().findViewById(R.id.rg_font);
        // On a fresh install the first radio button is checked; clicking the fourth child must
        // change the value label on the settings screen itself.
        assertTrue(((RadioButton) sizes.getChildAt(0)).isChecked());
        sizes.getChildAt(3).performClick();
        assertEquals("特大", ((TextView) settings.findViewById(R.id.txt_font_size_value)).getText().toString());

        // back from the settings, the list loads again in the new size
        controller.pause().resume();
        ((BottomNavigationView) main.findViewById(R.id.bnb_bottom)).setSelectedItemId(R.id.main_menu_home);
        // The wait needs both the item and its new 19 sp size, because the item can be present
        // again before it has been resized.
        ServerRule.waitFor(() -> find(root, "图说：夜市里的烟火气") != null
                && find(root, "图说：夜市里的烟火气").getTextSize() == sp(main, 19));

        TRSNewsItem item = WenlvItems.get("4002");
        WebViewActivity reader = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("item", item)).setup().get();
        // The WebView is the first child of the trs_web_view container, not the container itself.
        WebView page = (WebView) ((ViewGroup) reader.findViewById(R.id.trs_web_view)).getChildAt(0);
        // In the reader the same choice becomes a WebView text zoom of 175 percent instead of an
        // sp size.
        assertEquals(175, page.getSettings().getTextZoom());
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network in the shadowed ConnectivityManager with a connected one of
        // the given type, so code that asks for the active network sees that type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ImageView firstPicture(String id) throws Exception {
        TRSImageBrowserActivity browser = Robolectric.buildActivity(TRSImageBrowserActivity.class,
                new Intent().putExtra("item", WenlvItems.get(id))).setup().get();
        // Returns the pager's first child, the view that shows the item's first picture.
        return (ImageView) ((ViewGroup) browser.findViewById(R.id.view_pager)).getChildAt(0);
    }

    @Test
    public void imagesOnWifiOnlyLoadNoPicturesOverTheMobileNetwork() throws Exception {
        CheckBox wifiOnly = settings().findViewById(R.id.cbx_wifi);
        // Wifi-only starts unticked; the click stores the choice for the rest of the test.
        assertFalse(wifiOnly.isChecked());
        wifiOnly.performClick();

        network(ConnectivityManager.TYPE_MOBILE);
        // The same picture is opened over a mobile network and then over wifi; only the wifi copy
        // is awaited, so by then the mobile copy has had at least as long to load and must still
        // be empty.
        ImageView overMobile = firstPicture("4007");
        network(ConnectivityManager.TYPE_WIFI);
        ImageView overWifi = firstPicture("4007");
        ServerRule.waitFor(() -> overWifi.getDrawable() != null);
        assertNull(overMobile.getDrawable());
        // A newly built settings screen reads the stored choice back, so the box is still ticked.
        assertTrue(settings().<CheckBox>findViewById(R.id.cbx_wifi).isChecked());
    }

    private static String lastPushCall() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JPushInterface");
        // The latest message under the push library's log tag, or null if nothing was logged; the
        // tests check only its prefix.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void thePushSwitchStopsAndResumesPush() {
        CheckBox push = settings().findViewById(R.id.cbx_push);
        // Push starts switched on.
        assertTrue(push.isChecked());
        push.performClick();
        assertTrue(lastPushCall().startsWith("stopPush"));
        // opened again, the switch shows push stopped
        push = settings().findViewById(R.id.cbx_push);
        // The newly built settings screen reads the stopped state back.
        assertFalse(push.isChecked());
        push.performClick();
        assertTrue(lastPushCall().startsWith("resumePush"));
    }

    private static Fragment shownTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Tabs that are added but hidden share the content container's id, so only the one
            // that is not hidden counts as shown.
            if (fragment.getId() == R.id.fragment_content && !fragment.isHidden()) return fragment;
        }
        return null;
    }

    @Test
    public void nightModeBringsTheMainScreenBackOnTheMineTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TRSSettingActivity settings = settings(controller.get());
        settings.<CheckBox>findViewById(R.id.cbx_daynight).performClick();
        idle();
        // The mode is already saved through SettingUtil before the main screen is resumed.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, SettingUtil.getNightMode(settings));

        // back from the settings, the main screen opens anew
        controller.pause().resume();
        // On resume, the main activity finishes itself and starts a new MainActivity instead of
        // recreating in place; the test builds that next activity from the recorded intent.
        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        // The restarted screen lands on the mine tab, with the mine fragment shown, the bottom bar
        // on the mine item and the main toolbar gone.
        assertTrue(shownTab(main) instanceof TRSUserFragment);
        assertEquals(R.id.main_menu_mine, ((BottomNavigationView) main.findViewById(R.id.bnb_bottom)).getSelectedItemId());
        assertEquals(View.GONE, main.findViewById(R.id.tb_main).getVisibility());
        assertTrue(settings(main).<CheckBox>findViewById(R.id.cbx_daynight).isChecked());

        // the next start is a normal one
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A plain launch without the restart intent neither finishes nor hides the toolbar, so
        // landing on the mine tab applies only to the restart.
        assertFalse(later.isFinishing());
        assertEquals(View.VISIBLE, later.findViewById(R.id.tb_main).getVisibility());
    }

    @Test
    public void theCacheSizeIsShownAndCleared() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Emptying the cache directory first makes the shown size exactly the one 2048-byte file:
        // 2048 / 1024 = 2.00KB.
        for (File file : cache.listFiles()) file.delete();
        File cached = new File(cache, "page.html");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        TRSSettingActivity settings = settings();
        TextView size = settings.findViewById(R.id.txt_cache_count);
        // The label is awaited because it need not be filled in when setup returns.
        ServerRule.waitFor(() -> "2.00KB".equals(size.getText().toString()));

        settings.findViewById(R.id.layout_cache).performClick();
        ServerRule.waitFor(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the label falls back to the no-cache string, and the file is
        // gone from disk.
        assertEquals(settings.getString(R.string.no_cache), size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The download writes to external storage, so the permission is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The flag is static and can outlive an earlier test, so it is reset before the launch
        // decides again whether an update is offered.
        SettingUtil.isNeedUpdate = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the launch check offers it first, and the settings then show the badge
        ServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TRSSettingActivity settings = settings(main);
        // The settings screen shows the "new" badge once the launch check has found the newer
        // version.
        assertTrue(find(settings.getWindow().getDecorView(), "new") != null);

        // Clears the recorded dialogs so the wait below sees only the dialog opened by the version
        // row, not the launch one.
        ShadowDialog.reset();
        settings.findViewById(R.id.rl_version).performClick();
        ServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message carries the newer version's release notes from the server.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("订阅排序"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // Robolectric records started services without running them, so the test builds
        // DownloadService from the recorded intent and delivers one start command with start id 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

        List<Intent> installs = new ArrayList<>();
        // Started activities are taken one by one until one with ACTION_VIEW appears; any others
        // are dropped.
        ServerRule.waitFor(() -> {
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) installs.add(started);
            return !installs.isEmpty();
        });
        assertEquals("application/vnd.android.package-archive", installs.get(0).getType());
        // The installer gets the APK MIME type and a content URI under the app's own file
        // authority, and the file it points to is non-empty in the external download folder.
        assertEquals("content://com.nordato.insuining.file.path/download/app.apk", installs.get(0).getData().toString());
        assertTrue(new File(app.getExternalFilesDir("download"), "app.apk").length() > 0);
    }

    @Test
    public void onAndroid5And7TheUpdateIsDownloadedToo() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TRSSettingActivity settings = Robolectric.buildActivity(TRSSettingActivity.class).setup().get();
        // API levels 22 and 24 run in turn; SDK_INT is changed by reflection and restored in
        // finally, so a failing click cannot leave later code on an old level.
        for (int sdk : new int[]{22, 24}) {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            try {
                // The dialog is opened directly with release notes and a URL, so no server version
                // check is involved.
                SettingUtil.showUpdateDialog(settings, "修复问题", "https://app.example/download/app.apk");
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
            }
            // At both levels the positive button must start DownloadService.
            assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void anUpToDateVersionSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Sets the installed version in the shadowed package manager, which gives the v 1.1 label
        // and lets the version check find nothing newer.
        info.versionCode = 2;
        info.versionName = "1.1";
        SettingUtil.isNeedUpdate = false;
        TRSSettingActivity settings = settings();
        assertEquals("当前版本: v 1.1", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());

        settings.findViewById(R.id.rl_version).performClick();
        // An up-to-date version gets a toast instead of a dialog, and no "new" badge is shown.
        assertEquals("当前版本为最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(find(settings.getWindow().getDecorView(), "new"));
    }
}
