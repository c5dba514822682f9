/*
 * Robolectric test of MainActivity's read tab, driven through the WebView that its
 * TRSWebViewFragment holds. It finds the fragment among the activity's fragments and checks the
 * URL loaded into the nested WebView. It then calls the shadow WebChromeClient and WebViewClient
 * directly, checking the progress bar, the script injected when a page finishes, the share intent
 * sent by the JSObject bridge, and how outside links and the app's own links are loaded.
 */
package com.nordato.insuining.app.fragment;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nordato.insuining.R;
import com.nordato.insuining.app.JSObject;
import com.nordato.insuining.app.activity.MainActivity;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TRSWebViewFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void theReadTabLoadsTheReadPageOpensItsLinksInsideAndItsShareLinkShares() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bnb_bottom)).setSelectedItemId(R.id.main_menu_read);
        shadowOf(main.getMainLooper()).idle();
        // Stays null if no TRSWebViewFragment is attached, and the next lookup then fails with a
        // NullPointerException; if several match, the last one wins.
        View tab = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TRSWebViewFragment) tab = fragment.getView();
        }
        // The layout's trs_web_view is a container, and the WebView is its first child.
        WebView page = (WebView) ((ViewGroup) tab.findViewById(R.id.trs_web_view)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The read page's address ends in a query made only of digits.
        assertTrue(url, url.matches("https://news\\.example/h5/\\?\\d+"));

        // Any progress below 100 keeps the bar shown, and 100 hides it.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.progress).getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, tab.findViewById(R.id.progress).getVisibility());
        // the page's fourth #operate link shares it
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // The script injected after loading sets an onclick handler on the element at index 3, the
        // fourth link.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("as[3].onclick"));
        JSObject js = (JSObject) shadowOf(page).getJavascriptInterface("JSObject");
        // The bridge method is called from a separate thread, as a WebView calls it off the main
        // thread, and join makes sure the share has run before the started activity is read.
        Thread bridge = new Thread(() -> js.shareOnWeb("阅读", url), "JavaBridge");
        bridge.start();
        bridge.join();
        // The started activity is a chooser that carries the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("阅读", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));

        // an outside link opens without the interface, the app's pages with it
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/"));
        assertNull(shadowOf(page).getJavascriptInterface("JSObject"));
        String article = "https://appapp.nordato.com/article/1001.html";
        // An app article is loaded into the same page, and the same JSObject instance is attached
        // to it again.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, article));
        assertEquals(article, shadowOf(page).getLastLoadedUrl());
        assertEquals(js, shadowOf(page).getJavascriptInterface("JSObject"));
    }
}
