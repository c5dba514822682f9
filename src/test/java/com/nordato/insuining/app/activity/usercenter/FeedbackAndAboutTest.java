/*
 * Robolectric tests of the feedback and about-us rows of the mine tab. openFeedback reaches the
 * feedback screen from the intent the tab records. submit types the text and clicks the send
 * button. savedFeedback queries every Feedback object on the AVOSCloud backend and collects their
 * content. The tests compare that stored list before and after a submit, check the toast and
 * whether the screen finishes, and check that the about page loads its web view with the expected
 * address.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.MainActivity;
import com.nordato.insuining.app.activity.NormalWebViewActivity;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndAboutTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static TRSFedBackActivity openFeedback() {
        MainActivity main = PersonalInfoTest.mineTab();
        main.findViewById(R.id.layout_feed_back).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checking the component name first means a tap that opened some other screen fails here,
        // not later with a confusing cast or view lookup.
        assertEquals(TRSFedBackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TRSFedBackActivity.class, intent).setup().get();
    }

    private static void submit(TRSFedBackActivity feedback, String text) {
        ((EditText) feedback.findViewById(R.id.tv_fed_back)).setText(text);
        // The send button is found by position, as the last child of the layout under
        // android.R.id.content, so moving it in that layout breaks this helper.
        ViewGroup content = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(content.getChildCount() - 1).performClick();
    }

    private static List<String> savedFeedback() throws InterruptedException {
        List<String> contents = new ArrayList<>();
        // A one-element array lets the callback, which runs later, set a flag that the lambda
        // given to waitFor can read, since captured locals must be effectively final.
        boolean[] done = {false};
        new AVQuery<>("Feedback").findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                for (AVObject o : list) contents.add(o.getString("content"));
                done[0] = true;
            }
        });
        ServerRule.waitFor(() -> done[0]);
        return contents;
    }

    @Test
    public void feedbackFromTheMineTabIsSaved() throws InterruptedException {
        TRSFedBackActivity feedback = openFeedback();
        submit(feedback, "字体再大一点");
        // The screen finishing is the sign that the save completed; the toast and the stored list
        // are only checked after that.
        ServerRule.waitFor(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(savedFeedback().contains("字体再大一点"));
    }

    @Test
    public void emptyFeedbackIsNotSent() throws InterruptedException {
        // The count is taken before the screen opens, so the last assertion shows that the empty
        // submit added no Feedback object at all.
        int saved = savedFeedback().size();
        TRSFedBackActivity feedback = openFeedback();
        submit(feedback, "");
        assertEquals("反馈内容不能为空哦", ShadowToast.getTextOfLatestToast());
        // An empty text keeps the screen open with a toast instead of finishing it.
        assertFalse(feedback.isFinishing());
        assertEquals(saved, savedFeedback().size());
    }

    @Test
    public void aboutUsOpensTheAboutPage() {
        MainActivity main = PersonalInfoTest.mineTab();
        main.findViewById(R.id.layout_about_us).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), intent.getComponent().getClassName());
        NormalWebViewActivity about = Robolectric.buildActivity(NormalWebViewActivity.class, intent).setup().get();
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_title_content)).getText().toString());
        // trs_web_view is a container; the WebView is its first child, and its shadow records the
        // last URL it was asked to load.
        WebView page = (WebView) ((ViewGroup) about.findViewById(R.id.trs_web_view)).getChildAt(0);
        assertEquals("https://api.portal.example/jtym/gywm/", shadowOf(page).getLastLoadedUrl());
    }
}
