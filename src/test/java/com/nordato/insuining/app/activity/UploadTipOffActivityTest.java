/*
 * Drives the tip-off form with a logged-in user and with recording, storage and location
 * permissions granted. The tests cover text and phone validation, gallery pictures up to nine, one
 * voice note recorded through RecordButton touch events, and an address from the location SDK.
 * record advances both the real clock, by sleeping, and the main looper's clock. The location is
 * fed through the insuining.location system property, which tearDown clears after each test. Saved
 * tip-offs are read back from the test server through UploadForms.saved.
 */
package com.nordato.insuining.app.activity;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordato.insuining.R;
import com.nordato.insuining.app.widget.RecordButton;
import com.nordato.insuining.testing.ServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.nordato.insuining.app.activity.UploadForms.done;
import static com.nordato.insuining.app.activity.UploadForms.idle;
import static com.nordato.insuining.app.activity.UploadForms.isSavedFile;
import static com.nordato.insuining.app.activity.UploadForms.pickFromGallery;
import static com.nordato.insuining.app.activity.UploadForms.saved;
import static com.nordato.insuining.app.activity.UploadForms.shownItems;
import static com.nordato.insuining.app.activity.UploadForms.tapAddPicture;
import static com.nordato.insuining.app.activity.UploadForms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTipOffActivityTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        UploadForms.logIn();
    }

    @After
    public void tearDown() {
        System.clearProperty("insuining.location");
    }

    /** Holds the voice button for the given time (on the clock and the looper), then lets go moveY higher. */
    private static void record(RecordButton button, long millis, int moveY) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The hold runs in 50 ms steps: 1200 ms gives 24 steps, about 1.2 s on both clocks, while
        // millis 0 skips the loop and releases at once.
        for (long held = 0; held < millis; held += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The up event keeps the original down time and lands moveY pixels above the press point;
        // the cancel case passes more than the button's height.
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10 - moveY, 0));
        // Lets the release handling and up to 100 ms of posted work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The device finds where it is, at the address as the location SDK gives it. */
    private static void locate(String address) {
        // The property carries the city, district and address the located device reports.
        System.setProperty("insuining.location", "遂宁市|船山区|" + address);
        LocationClient device = new LocationClient(RuntimeEnvironment.getApplication());
        LocationClientOption option = new LocationClientOption();
        // An address is requested because the form shows a street address, not coordinates.
        option.setIsNeedAddress(true);
        device.setLocOption(option);
        device.start();
        idle();
    }

    @Test
    public void aTipoffIsSavedWithItsPicturesVoiceNoteAndLocation() throws Exception {
        UploadForms.galleryPictures(2);
        locate("中国四川省遂宁市船山区遂州中路1号");

        UploadTipOffActivity form = Robolectric.setupActivity(UploadTipOffActivity.class);
        type(form, R.id.et_content, "路口的红绿灯坏了");
        type(form, R.id.et_phone, "13912345678");
        pickFromGallery(form);
        // Both gallery pictures are picked in one go.
        assertEquals(2, form.mImageAdd.getImages().size());
        record(form.findViewById(R.id.rb_voice_add), 1200, 0);
        // Two pictures plus the voice-note row make three items.
        assertEquals(3, shownItems(form));
        RecyclerView items = (RecyclerView) form.mImageAdd.getChildAt(0);
        // The voice row comes third, after the pictures.
        String held = ((TextView) items.getChildAt(2).findViewById(R.id.tv_duration)).getText().toString();
        // A 1.2 s hold must show a nonzero whole-second time under ten, which the pattern allows.
        assertTrue(held, held.matches("00:0[1-9]"));
        ((CheckBox) form.findViewById(R.id.cbx_location)).setChecked(true);
        idle();
        // The shown address drops the 中国四川省 prefix from the address the SDK gave.
        assertEquals("遂宁市船山区遂州中路1号", ((TextView) form.findViewById(R.id.tv_location)).getText().toString());
        form.findViewById(R.id.rb_category_2).performClick();
        done(form);
        ServerRule.waitFor(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        AVObject tipoff = saved("Tipoff").get(0);
        assertEquals("路口的红绿灯坏了", tipoff.getString("content"));
        assertEquals("13912345678", tipoff.getString("phone"));
        // On this form rb_category_2 is saved as tag 交通, while on the sports form it saves as 健身.
        assertEquals("交通", tipoff.getString("tag"));
        assertEquals("遂宁市船山区遂州中路1号", tipoff.getString("location"));
        // The saved duration equals the text shown in the voice row.
        assertEquals(held, tipoff.getString("duration"));
        assertTrue(isSavedFile(tipoff.getString("record")));
        List<?> images = tipoff.getList("images");
        assertEquals(2, images.size());
        assertTrue(isSavedFile(images.get(0)) && isSavedFile(images.get(1)));
        // The owner is the user that setUp logged in.
        assertEquals(AVUser.getCurrentUser().getObjectId(), tipoff.getAVUser("user").getObjectId());
    }

    @Test
    @Config(shadows = UploadForms.LostUpload.class, instrumentedPackages = "com.avos.avoscloud")
    public void sentAgainAfterALostPictureTheTipoffHoldsTheNewPictures() throws Exception {
        UploadTipOffActivity form = Robolectric.setupActivity(UploadTipOffActivity.class);
        type(form, R.id.et_content, "路口的红绿灯坏了");
        type(form, R.id.et_phone, "13912345678");
        UploadForms.sendAgainAfterALostPicture(form, "Tipoff");
    }

    @Test
    public void anAddressTooShortForItsCountryAndProvinceIsNotShown() {
        // 四川 is shorter than the country-and-province prefix, so nothing is left to show and the
        // field stays empty.
        locate("四川");
        UploadTipOffActivity form = Robolectric.setupActivity(UploadTipOffActivity.class);
        ((CheckBox) form.findViewById(R.id.cbx_location)).setChecked(true);
        idle();
        assertEquals("", ((TextView) form.findViewById(R.id.tv_location)).getText().toString());
    }

    @Test
    public void emptyTextOrAWrongPhoneIsRefused() {
        UploadTipOffActivity form = Robolectric.setupActivity(UploadTipOffActivity.class);
        type(form, R.id.et_phone, "13912345678");
        done(form);
        // Missing text is reported first, even though the phone is valid.
        assertEquals("爆料内容必填", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_content, "路口的红绿灯坏了");
        // Empty, ten digits, and eleven digits starting with 12 are each rejected.
        for (String phone : new String[]{"", "1391234567", "12912345678"}) {
            type(form, R.id.et_phone, phone);
            done(form);
            assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        }
        // After idling the form is still open and nothing was saved on the server.
        idle();
        assertFalse(form.isFinishing());
        assertTrue(saved("Tipoff").isEmpty());
    }

    @Test
    public void theGalleryFillsNineSlotsAtMost() throws Exception {
        // The gallery holds eleven pictures, but picking stops at nine.
        UploadForms.galleryPictures(11);
        UploadTipOffActivity form = Robolectric.setupActivity(UploadTipOffActivity.class);
        pickFromGallery(form);
        assertEquals(9, form.mImageAdd.getImages().size());
        // With nine pictures, tapping add shows a toast instead of opening the chooser.
        tapAddPicture(form);
        assertEquals("当前照片已经达到最大可选数量", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVoiceNoteTakesASecondAndThereIsOneAtMost() throws Exception {
        UploadTipOffActivity form = Robolectric.setupActivity(UploadTipOffActivity.class);
        RecordButton button = form.findViewById(R.id.rb_voice_add);
        // A zero-length hold is rejected as too short.
        record(button, 0, 0);
        assertEquals(form.getString(R.string.zeffect_recordbutton_time_too_short), ShadowToast.getTextOfLatestToast());
        // letting go higher than the button cancels
        record(button, 1200, button.getHeight() + 10);
        // The cancelled recording adds no row.
        assertEquals(0, shownItems(form));

        record(button, 1200, 0);
        assertEquals(1, shownItems(form));
        record(button, 1200, 0);
        // A second voice note is refused and the count stays at one.
        assertEquals("只能上传一条音频哦~", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shownItems(form));
    }

    @Test
    public void aVoiceNoteHeldPastItsLongestIsHandedOnOnce() throws Exception {
        RecordButton button = Robolectric.setupActivity(UploadTipOffActivity.class).findViewById(R.id.rb_voice_add);
        List<String> notes = new ArrayList<>();
        button.setOnFinishedRecordListener(notes::add);
        // A hold of 16500 ms passes the 16 limit: the recording ends at its limit and is handed on
        // once, and the later release adds no second note.
        button.setMaxIntervalTime(16);
        record(button, 16500, 0);
        assertEquals(1, notes.size());
    }

    @Test
    public void withoutStorageNoVoiceNoteIsAdded() throws Exception {
        UploadTipOffActivity form = Robolectric.setupActivity(UploadTipOffActivity.class);
        // delete returns true only if the external storage directory is removed, leaving the
        // recording nowhere to be written.
        assertTrue(Environment.getExternalStorageDirectory().delete());
        record(form.findViewById(R.id.rb_voice_add), 1200, 0);
        assertEquals(0, shownItems(form));
    }
}
