/*
 * Exercises the main screen's service tab and the screens its entries start: a web page, the
 * affairs screen with server channels as tabs, the subscription-account lists, the sports screen,
 * and the QR scanner. serviceTab() opens the main screen on that tab and waits for the server's
 * list. texts, find and tap walk the view tree so tests can read rows and click them by their
 * text. A started screen is checked through the intent the main screen fired, and where its
 * content matters it is built from that intent.
 */
package com.nordato.insuining.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.AffairActivity;
import com.nordato.insuining.app.activity.CommonFragmentActivity;
import com.nordato.insuining.app.activity.MainActivity;
import com.nordato.insuining.app.activity.NormalWebViewActivity;
import com.nordato.insuining.app.activity.SportsActivity;
import com.nordato.insuining.app.activity.WebViewActivity;
import com.nordato.insuining.testing.ServerRule;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {
    /**
     * Base address of the test server's pages; expected URLs and the affairs extra are built from
     * it.
     */
    private static final String HOST = "https://app.example";

    @Rule
    public ServerRule server = new ServerRule();

    /** The main screen on its 服务 tab, with the server's services shown. */
    private static MainActivity serviceTab() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bnb_bottom)).setSelectedItemId(R.id.main_menu_service);
        RecyclerView services = main.findViewById(R.id.rv_service);
        // The last entry showing means the whole list from the server is bound.
        ServerRule.waitFor(() -> texts(services).contains("微信订阅号"));
        return main;
    }

    /** The texts shown in a view tree, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects depth-first, each view before its children, so the list follows layout order.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Taps the list row showing the text. */
    private static void tap(View root, String text) {
        // The text must be on screen: find returns null otherwise.
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        // Matches the whole text exactly; the first match in depth-first order wins, and null
        // means none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a service on the 服务 tab and returns the screen it starts. */
    private static Intent open(String service) throws InterruptedException {
        MainActivity main = serviceTab();
        tap(main.findViewById(R.id.rv_service), service);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theServiceTabShowsTheGroupsAndEachServiceOpensItsScreen() throws InterruptedException {
        MainActivity main = serviceTab();
        View services = main.findViewById(R.id.rv_service);
        // Every text in the list is expected, group headers as well as service names, in display
        // order.
        assertEquals(Arrays.asList("便民服务", "扫一扫", "运动社区", "文旅资讯", "政务公开", "政务在线", "微信订阅号"), texts(services));

        tap(services, "文旅资讯");
        // getNextStartedActivity takes the intent off the queue, so each later tap is checked
        // against its own start.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HOST + "/article/4001.html", page.getStringExtra(NormalWebViewActivity.WEB_VIEW_URL));
        assertEquals("文旅资讯", page.getStringExtra(NormalWebViewActivity.WEB_VIEW_TITLE));
        tap(services, "政务在线");
        assertEquals(AffairActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(services, "微信订阅号");
        assertEquals(CommonFragmentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(services, "运动社区");
        Intent sports = shadowOf(main).getNextStartedActivity();
        assertEquals(SportsActivity.class.getName(), sports.getComponent().getClassName());
        // Building the sports screen from its intent checks that it starts without throwing.
        Robolectric.buildActivity(SportsActivity.class, sports).setup();
    }

    @Test
    public void affairsShowTheServersChannelsAsTabsWithTheirNews() throws InterruptedException {
        AffairActivity affairs = Robolectric.buildActivity(AffairActivity.class, open("政务在线")).setup().get();
        assertEquals("政务在线", ((TextView) affairs.findViewById(R.id.tv_title_content)).getText().toString());
        TabLayout tabs = affairs.findViewById(R.id.tab_affair);
        // The server's two channels become two tabs.
        ServerRule.waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("时政", tabs.getTabAt(0).getText().toString());
        assertEquals("民生", tabs.getTabAt(1).getText().toString());
        View list = affairs.findViewById(R.id.vp_affair);
        ServerRule.waitFor(() -> texts(list).contains("市政府召开常务会议研究防汛工作"));
    }

    @Test
    public void affairsThatFailToLoadOfferAReload() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AffairActivity.class)
                .putExtra(AffairActivity.EXTRA_URL, HOST + "/affair/none.json");
        AffairActivity affairs = Robolectric.buildActivity(AffairActivity.class, intent).setup().get();
        View reload = affairs.findViewById(R.id.prj_layout_reload);
        ServerRule.waitFor(() -> reload.getVisibility() == View.VISIBLE);
        // A failed load adds no tabs.
        assertEquals(0, ((TabLayout) affairs.findViewById(R.id.tab_affair)).getTabCount());
    }

    @Test
    public void wechatListsTheAccountsAndAnAccountsArticlesNewestFirst() throws InterruptedException {
        CommonFragmentActivity accounts = Robolectric.buildActivity(CommonFragmentActivity.class, open("微信订阅号")).setup().get();
        assertEquals("微信订阅号", ((TextView) accounts.findViewById(R.id.tv_title_content)).getText().toString());
        View list = accounts.findViewById(R.id.rv_wechat);
        // Three accounts with two texts each, a name and a description, make six.
        ServerRule.waitFor(() -> texts(list).size() == 6);
        assertEquals(Arrays.asList("遂宁日报", "遂宁日报官方订阅号", "遂宁新闻网", "遂宁新闻网官方订阅号", "遂宁文旅", "遂宁文化旅游资讯"),
                texts(list));

        tap(list, "遂宁日报");
        CommonFragmentActivity articles = Robolectric.buildActivity(CommonFragmentActivity.class,
                shadowOf(accounts).getNextStartedActivity()).setup().get();
        assertEquals("微信圈", ((TextView) articles.findViewById(R.id.tv_title_content)).getText().toString());
        // One second of looper time lets main-thread work posted with a delay run before the list
        // is awaited.
        shadowOf(articles.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView news = articles.findViewById(R.id.recycleView);
        // the account's twelve articles, ten a page
        ServerRule.waitFor(() -> news.getAdapter().getItemCount() >= 10);
        // Newest first: the top row is the latest article.
        assertEquals("涪江两岸夜景亮化工程完工", texts(news).get(0));
        tap(news, "涪江两岸夜景亮化工程完工");
        assertEquals(WebViewActivity.class.getName(), shadowOf(articles).getNextStartedActivity().getComponent().getClassName());
        // the end of the list brings the next page
        int firstPage = news.getAdapter().getItemCount();
        // Scrolling far past the end reaches the bottom, which asks for the next page.
        news.scrollBy(0, 100000);
        ServerRule.waitFor(() -> news.getAdapter().getItemCount() == firstPage + 2);
    }

    @Test
    public void aTopicListShowsItsNews() throws InterruptedException {
        // Any started activity can open the topic list through openActivity.
        Activity from = Robolectric.setupActivity(Activity.class);
        CommonFragmentActivity.openActivity(from, HOST + "/list/shizheng.json", "专题");
        CommonFragmentActivity topic = Robolectric.buildActivity(CommonFragmentActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("专题", ((TextView) topic.findViewById(R.id.tv_title_content)).getText().toString());
        shadowOf(topic.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View news = topic.findViewById(R.id.recycleView);
        ServerRule.waitFor(() -> texts(news).contains("市政府召开常务会议研究防汛工作"));
    }

    @Test
    public void scanningOpensALinkAndSaysWhenItFails() throws InterruptedException {
        // Granting the camera up front lets the permission check pass when the scanner entry is
        // tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = serviceTab();
        View services = main.findViewById(R.id.rv_service);
        tap(services, "扫一扫");
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // a scanned link opens as a web page
        String link = "https://appapp.nordato.com/article/4002.html";
        // A result_type of 1 with a result_string is the success result, and the link is opened as
        // a web page.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", link));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra(NormalWebViewActivity.WEB_VIEW_URL));

        // this device has no camera: the scanner returns a failure
        tap(services, "扫一扫");
        scan = shadowOf(main).getNextStartedActivity();
        // The scanner itself is built and finished, and its own result code and intent are handed
        // back, so the failure comes from the scanner.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        capture.finish();
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        // A failed scan starts nothing and only shows the toast.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
