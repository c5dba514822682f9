/*
 * Robolectric test of the long-press scan that runs through the JSObject bridge inside
 * WebViewActivity. The scan helper calls scanCode on a JavaBridge thread and waits for a new
 * MaterialDialog. The test checks the three results: a picture holding text shows that text with a
 * 确定 button, a picture holding a link asks before opening it in NormalWebViewActivity, and a
 * picture with no code shows the failure dialog.
 */
package com.nordato.insuining.app.utils.web;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nordato.insuining.R;
import com.nordato.insuining.app.JSObject;
import com.nordato.insuining.app.activity.NormalWebViewActivity;
import com.nordato.insuining.app.activity.WebViewActivity;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YBScanListenerTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when the latest dialog is not a MaterialDialog.
        return dialog instanceof MaterialDialog ? (MaterialDialog) dialog : null;
    }

    /** A long press on a picture of the page scans it, called from the WebView's bridge thread; returns the result dialog. */
    private static MaterialDialog scan(JSObject js, String picture) throws InterruptedException {
        // The dialog before the scan is remembered, so that only a dialog shown afterwards counts
        // as the result.
        MaterialDialog before = dialog();
        Thread bridge = new Thread(() -> js.scanCode(picture), "JavaBridge");
        bridge.start();
        bridge.join();
        // The result dialog shows up later on the main looper, so the helper polls until a
        // different MaterialDialog is the latest one.
        ServerRule.waitFor(() -> dialog() != null && dialog() != before);
        return dialog();
    }

    @Test
    public void theReadersLongPressScanShowsTextOffersLinksAndSaysWhenNothingIsFound() throws InterruptedException {
        TRSNewsItem item = new TRSNewsItem();
        item.setId("4002");
        item.setTitle("龙凤古镇周末游客增多");
        item.setUrl("https://appapp.nordato.com/article/4002.html");
        // The reader is opened with a news item under "item", as the list would pass it.
        WebViewActivity reader = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("item", item)).setup().get();
        WebView page = (WebView) ((ViewGroup) reader.findViewById(R.id.trs_web_view)).getChildAt(0);
        // The bridge is taken from the WebView shadow under the name the page uses.
        JSObject js = (JSObject) shadowOf(page).getJavascriptInterface("JSObject");

        MaterialDialog text = scan(js, "https://app.example/qr/4003_title.png");
        assertEquals("识别成功", text.getTitleView().getText().toString());
        assertEquals("遂宁非遗展演走进社区", text.getContentView().getText().toString());
        assertEquals("确定", text.getActionButton(DialogAction.POSITIVE).getText().toString());
        // Confirming a text result closes it without starting anything.
        text.getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(shadowOf(reader).getNextStartedActivity());

        MaterialDialog link = scan(js, "https://app.example/qr/4003.png");
        assertEquals("是否跳转到链接:https://appapp.nordato.com/article/4003.html", link.getContentView().getText().toString());
        // Confirming a link result opens the link in NormalWebViewActivity, passed under
        // WEB_VIEW_URL.
        link.getActionButton(DialogAction.POSITIVE).performClick();
        Intent opened = shadowOf(reader).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://appapp.nordato.com/article/4003.html", opened.getStringExtra(NormalWebViewActivity.WEB_VIEW_URL));

        MaterialDialog failed = scan(js, "https://app.example/img/4003.png");
        assertEquals("识别失败", failed.getTitleView().getText().toString());
        assertEquals("未找到二维码", failed.getContentView().getText().toString());
    }
}
