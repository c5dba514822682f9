/*
 * Tests the settings screen. The checks cover the version and image cache size summaries, clearing
 * the cache, the push switch logging stop and start, the market row opening the common web screen,
 * and the update check's up-to-date toast. tap() clicks a row by finding its Preference object in
 * the screen's ListView. The log check here needs an exact message.
 */
package com.nordato.insuining;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.nordato.insuining.lazyload.FileCache;
import com.nordato.insuining.lazyload.ImageLoader;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Taps the preference row with that key. */
    private static void tap(SettingActivity settings, String key) {
        // android.R.id.list is the ListView in which a PreferenceActivity shows its preferences.
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are compared by identity. A key with no row clicks nothing and throws nothing.
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) list.performItemClick(null, i, i);
        }
    }

    private static boolean logged(String tag, String message) {
        // Uses exact equality, unlike the prefix match in MainActivityTest.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.equals(message)) return true;
        return false;
    }

    @Test
    public void theVersionAndTheImageCacheSizeShowAndClearingEmptiesTheCache() throws IOException, InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The ImageLoader is constructed before anything is written to FileCache.cacheDir.
        new ImageLoader(app);
        try (FileOutputStream out = new FileOutputStream(new File(FileCache.cacheDir, "picture"))) {
            // 3 * 1024 = 3072 bytes, which the summary must show as 3KB.
            out.write(new byte[3 * 1024]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("当前版本号: V1.0", settings.findPreference("set_version").getSummary().toString());
        assertEquals("当前缓存文件大小：3KB", settings.findPreference("set_clearcache").getSummary().toString());

        tap(settings, "set_clearcache");
        // The summary reads 0KB at once, while the files are only awaited after the toast check.
        assertEquals("当前缓存文件大小：0KB", settings.findPreference("set_clearcache").getSummary().toString());
        assertEquals("缓存已经删除", ShadowToast.getTextOfLatestToast());
        ServerRule.waitFor(() -> FileCache.cacheDir.listFiles().length == 0);
    }

    @Test
    public void thePushSwitchStopsAndStartsPush() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBoxPreference push = (CheckBoxPreference) settings.findPreference("set_push");
        // The push switch starts checked by default.
        assertTrue(push.isChecked());
        tap(settings, "set_push");
        assertFalse(push.isChecked());
        // Unchecking logs "stopwork" under "push"; checking again logs "startwork".
        assertTrue(logged("push", "stopwork"));
        tap(settings, "set_push");
        assertTrue(logged("push", "startwork"));
    }

    @Test
    public void theMarketRowOpensThePromotionPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, "market");
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewCommonActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("市场推广", web.getStringExtra("title"));
    }

    @Test
    public void theUpdateCheckSaysWhenTheVersionIsCurrent() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Alters the package info the PackageManager returns before the activity starts, so the
        // app reports version 1.1 with code 2.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 2;
        info.versionName = "1.1";
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, "set_version");
        // The toast depends on the server's answer, so the test waits for it.
        ServerRule.waitFor(() -> "当前版本为最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
