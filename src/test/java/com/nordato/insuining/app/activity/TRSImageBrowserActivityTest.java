/*
 * Checks the full-screen picture browser, opened both from a picture-set item and from an
 * article's picture list. The tests read the caption, page through the pictures, tap the shown
 * PhotoView to toggle the surrounding controls, and save the shown picture. DownloadService is
 * started by the test itself, because Robolectric only records started services. The saved bytes
 * are compared with what the test server serves for the same name.
 */
package com.nordato.insuining.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.nordato.insuining.R;
import com.nordato.insuining.app.utils.ClickNaviUtil;
import com.nordato.insuining.library.download.DownloadService;
import com.nordato.insuining.library.type.TRSImage;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.testing.ServerRule;
import com.nordato.insuining.testing.WenlvItems;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TRSImageBrowserActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static TRSImageBrowserActivity open(Intent intent) {
        return Robolectric.buildActivity(TRSImageBrowserActivity.class, intent).setup().get();
    }

    private static String caption(TRSImageBrowserActivity browser) {
        return ((TextView) browser.findViewById(R.id.tv_img_description)).getText().toString();
    }

    /** Taps the save button and runs the download it starts; returns the saved file. */
    private File save(TRSImageBrowserActivity browser) throws InterruptedException {
        browser.findViewById(R.id.iv_save_img).performClick();
        // Robolectric records startService without running it, so the service is built here and
        // given the recorded intent as its command, with flags 0 and start id 1.
        Intent download = shadowOf(browser).getNextStartedService();
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        String url = download.getStringExtra(DownloadService.DOWNLOAD_URL);
        // The expected file is the URL's last path segment inside the app's download folder; a URL
        // ending /img/4007p1.png gives download/4007p1.png.
        File file = new File(browser.getExternalFilesDir("download"), url.substring(url.lastIndexOf('/') + 1));
        // Waiting on the toast that names the file, rather than on the file appearing, means the
        // write has finished.
        ServerRule.waitFor(() -> ("已下载到 " + file).equals(ShadowToast.getTextOfLatestToast()));
        return file;
    }

    private byte[] served(String name) throws Exception {
        // Fetches the same image straight from the test server for a byte-for-byte comparison.
        try (InputStream in = new URL(server.server.url() + "/img/" + name).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void thePictureSetPagesTurnsTheLightsOffAndSavesTheShownPicture() throws Exception {
        Activity list = Robolectric.setupActivity(Activity.class);
        // Goes through the app's click navigation so the browser gets the intent that a real tap
        // on a list item builds.
        ClickNaviUtil.click(list, WenlvItems.get("4007"));
        TRSImageBrowserActivity browser = open(shadowOf(list).getNextStartedActivity());
        // The caption is index/total followed by the set's title.
        assertEquals("1/4  图集：遂宁灯会夜色", caption(browser));
        ViewPager pager = browser.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        assertEquals("2/4  图集：遂宁灯会夜色", caption(browser));
        PhotoView shown = (PhotoView) pager.getChildAt(1);
        // Waits for the server's image so the taps act on a loaded page.
        ServerRule.waitFor(() -> shown.getDrawable() != null);

        // The first tap hides the caption, back button and comment bar and shows the save button;
        // the second tap reverses this.
        shown.performClick();
        assertEquals(View.GONE, browser.findViewById(R.id.sl_description).getVisibility());
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.iv_img_browser_back).getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.layout_comment).getVisibility());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.iv_save_img).getVisibility());
        File saved = save(browser);
        // The second page saves as 4007p1.png, and the third page (index 2) later saves as
        // 4007p2.png.
        assertEquals("4007p1.png", saved.getName());
        assertArrayEquals(served("4007p1.png"), Files.readAllBytes(saved.toPath()));

        shown.performClick();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.sl_description).getVisibility());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.layout_comment).getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.iv_save_img).getVisibility());
    }

    @Test
    public void anArticlesPicturesOpenAtTheTappedOneWithoutACommentBar() throws Exception {
        TRSNewsItem set = WenlvItems.get("4007");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TRSImageBrowserActivity.class);
        // The starting picture is chosen by its URL; index 2 gives the caption 3/4.
        intent.putExtra(TRSImageBrowserActivity.IMAGE_BROWSER_INIT_SRC, set.getImg().get(2).url);
        intent.putParcelableArrayListExtra(TRSImageBrowserActivity.IMAGE_BROWSER_LIST, new ArrayList<TRSImage>(set.getImg()));
        TRSImageBrowserActivity browser = open(intent);
        assertEquals("3/4  图集：遂宁灯会夜色", caption(browser));
        View comments = browser.findViewById(R.id.layout_comment);
        // Opened from a plain picture list, the browser shows no comment bar.
        assertEquals(View.GONE, comments.getVisibility());

        ViewPager pager = browser.findViewById(R.id.view_pager);
        PhotoView shown = (PhotoView) pager.getChildAt(pager.getChildCount() - 1);
        shown.performClick();
        assertEquals("4007p2.png", save(browser).getName());
        shown.performClick();
        // Toggling the controls back still leaves the comment bar hidden.
        assertEquals(View.GONE, comments.getVisibility());
    }
}
