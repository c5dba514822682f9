/*
 * Robolectric tests of the personal info screen and the edit screens it opens (nickname, gender,
 * signature, invitation code), plus the avatar, logout, and what happens with nobody logged in or
 * with empty input. A user is logged in by SMS first. Each edit screen is built from the intent
 * the info screen records, filled in, and awaited until it finishes. The info screen's controller
 * is then paused and resumed so it shows the values now saved on AVUser.getCurrentUser(). Avatar
 * tests register OnePicture as the MediaStore provider and open the chooser popup from the avatar
 * row.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.MainActivity;
import com.nordato.insuining.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** The mine tab of a started app. */
    static MainActivity mineTab() {
        // Package-visible because FeedbackAndAboutTest also opens the mine tab through it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bnb_bottom)).setSelectedItemId(R.id.main_menu_mine);
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    /** Starts the screen that the given one asked for, checking which it is. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theMineTabOpensPersonalInfoWhoseNicknameScreenSavesTheName() throws InterruptedException {
        PhoneAccounts.logInBySms("13900000101");
        MainActivity main = mineTab();
        main.findViewById(R.id.layout_personal).performClick();
        ActivityController<TRSPersonalInfoActivity> controller = Robolectric.buildActivity(
                TRSPersonalInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TRSPersonalInfoActivity info = controller.get();
        // The mobile row shows the phone number used to log in.
        assertEquals("13900000101", text(info, R.id.tv_mobile_value));

        info.findViewById(R.id.layout_nickname).performClick();
        TRSNickNameActivity nick = next(info, TRSNickNameActivity.class);
        ((EditText) nick.findViewById(R.id.et_nick_name)).setText("小遂");
        nick.findViewById(R.id.btn_done).performClick();
        ServerRule.waitFor(nick::isFinishing);
        // Pausing and resuming the info screen makes it show the nickname that was saved on
        // another screen.
        controller.pause().resume();
        assertEquals("小遂", text(info, R.id.tv_nickname_value));
        // The mine tab header shows the new name too, without being resumed itself.
        assertEquals("小遂", text(main, R.id.tv_login_right_now));
    }

    @Test
    public void theGenderSignatureAndInvitationScreensSaveAndComeBack() throws InterruptedException {
        PhoneAccounts.logInBySms("13900000102");
        ActivityController<TRSPersonalInfoActivity> controller =
                Robolectric.buildActivity(TRSPersonalInfoActivity.class).setup();
        TRSPersonalInfoActivity info = controller.get();
        // Before any edit, the signature and invitation rows show their placeholder texts.
        assertEquals("未设置", text(info, R.id.tv_sign_value));
        assertEquals("请填写邀请码", text(info, R.id.tv_invitation_text));

        info.findViewById(R.id.layout_gender).performClick();
        TRSGenderActivity gender = next(info, TRSGenderActivity.class);
        // Tapping female saves at once and finishes the gender screen; there is no done button to
        // press.
        gender.findViewById(R.id.layout_female).performClick();
        ServerRule.waitFor(gender::isFinishing);

        info.findViewById(R.id.layout_sign).performClick();
        TRSSignatureActivity sign = next(info, TRSSignatureActivity.class);
        ((EditText) sign.findViewById(R.id.et_signature)).setText("慢慢走");
        sign.findViewById(R.id.btn_done).performClick();
        ServerRule.waitFor(sign::isFinishing);

        info.findViewById(R.id.layout_invitation).performClick();
        InvitationActivity invitation = next(info, InvitationActivity.class);
        ((EditText) invitation.findViewById(R.id.et_invitation)).setText(" SN2024 ");
        invitation.findViewById(R.id.btn_done).performClick();
        ServerRule.waitFor(invitation::isFinishing);

        controller.pause().resume();
        assertEquals("女", text(info, R.id.tv_gender_value));
        assertEquals("慢慢走", text(info, R.id.tv_sign_value));
        assertEquals("SN2024", AVUser.getCurrentUser().getString("invitationCode"));
        // a checked code is not asked for again
        info.findViewById(R.id.layout_invitation).performClick();
        assertEquals("邀请码已经验证", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    /** The device's MediaStore, holding one picture. */
    public static class OnePicture extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider instance.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Each call taps the avatar row again, opening a new popup, and looks up the row in that
     * popup's content view.
     */
    private static View chooserRow(TRSPersonalInfoActivity info, int id) {
        info.findViewById(R.id.layout_avatar).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void anAvatarFromTheGalleryIsUploadedAsAFile() throws Exception {
        PhoneAccounts.logInBySms("13900000103");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.png");
        // A real 30 by 20 PNG is written so the uploaded copy can be compared with it byte for
        // byte.
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        OnePicture.path = picture.getPath();
        // Registering under MediaStore.AUTHORITY sends the gallery's image query to OnePicture.
        Robolectric.setupContentProvider(OnePicture.class, MediaStore.AUTHORITY);
        MainActivity main = mineTab();
        ImageView shown = main.findViewById(R.id.img_avatar);
        TRSPersonalInfoActivity info = Robolectric.buildActivity(TRSPersonalInfoActivity.class).setup().get();
        chooserRow(info, R.id.layout_open_gallery).performClick();
        ServerRule.waitFor(info::isFinishing);
        String avatar = AVUser.getCurrentUser().getString("avatar");
        // The saved avatar is a file: URI pointing to a copy whose bytes equal the original
        // picture.
        assertTrue(avatar.startsWith("file:"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(Uri.parse(avatar).getPath()).toPath()));
        // the mine tab fades from the placeholder to the loaded picture
        ServerRule.waitFor(() -> shown.getDrawable() instanceof TransitionDrawable);
    }

    @Test
    public void theCameraOpensOnlyWithItsPermissionsAndReportsThatThereIsNone() throws InterruptedException {
        PhoneAccounts.logInBySms("13900000104");
        TRSPersonalInfoActivity info = Robolectric.buildActivity(TRSPersonalInfoActivity.class).setup().get();
        chooserRow(info, R.id.layout_take_photo).performClick();
        // Idling lets the work posted by the tap run before the started intent is read.
        shadowOf(info.getMainLooper()).idle();
        // denied: the system settings page is opened
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(info).getNextStartedActivity().getAction());

        // With both permissions granted, the second tap gets past the permission check; with no
        // camera app to handle the capture, the screen shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooserRow(info, R.id.layout_take_photo).performClick();
        shadowOf(info.getMainLooper()).idle();
        assertEquals("没有可用的相机", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggingOutBringsTheMineTabBackToLogIn() throws InterruptedException {
        PhoneAccounts.logInBySms("13900000105");
        MainActivity main = mineTab();
        TRSPersonalInfoActivity info = Robolectric.buildActivity(TRSPersonalInfoActivity.class).setup().get();
        info.findViewById(R.id.btn_logout).performClick();
        // Logout finishes the screen at once, so no wait is needed before checking the user and
        // the tab.
        assertTrue(info.isFinishing());
        assertNull(AVUser.getCurrentUser());
        assertEquals("立即登录", text(main, R.id.tv_login_right_now));
    }

    @Test
    public void withNobodyLoggedInThePersonalRowOpensLogIn() {
        MainActivity main = mineTab();
        assertEquals("立即登录", text(main, R.id.tv_login_right_now));
        main.findViewById(R.id.layout_personal).performClick();
        assertEquals(TRSLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNobodyLoggedInTheNicknameGenderAndSignatureScreensOpenLogIn() {
        // With nobody logged in, each screen's save action starts the login screen instead of
        // saving; next fails if anything else is started.
        TRSNickNameActivity nick = Robolectric.buildActivity(TRSNickNameActivity.class).setup().get();
        ((EditText) nick.findViewById(R.id.et_nick_name)).setText("小遂");
        nick.findViewById(R.id.btn_done).performClick();
        next(nick, TRSLoginActivity.class);
        TRSGenderActivity gender = Robolectric.buildActivity(TRSGenderActivity.class).setup().get();
        gender.findViewById(R.id.layout_male).performClick();
        next(gender, TRSLoginActivity.class);
        TRSSignatureActivity sign = Robolectric.buildActivity(TRSSignatureActivity.class).setup().get();
        ((EditText) sign.findViewById(R.id.et_signature)).setText("你好");
        sign.findViewById(R.id.btn_done).performClick();
        next(sign, TRSLoginActivity.class);
    }

    @Test
    public void anEmptyNicknameSignatureOrInvitationCodeIsNotSaved() throws InterruptedException {
        PhoneAccounts.logInBySms("13900000106");
        TRSNickNameActivity nick = Robolectric.buildActivity(TRSNickNameActivity.class).setup().get();
        // An empty nickname only shows a toast.
        nick.findViewById(R.id.btn_done).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        ((EditText) invitation.findViewById(R.id.et_invitation)).setText("  ");
        invitation.findViewById(R.id.btn_done).performClick();
        assertEquals("请填写邀请码", ShadowToast.getTextOfLatestToast());

        TRSSignatureActivity sign = Robolectric.buildActivity(TRSSignatureActivity.class).setup().get();
        sign.findViewById(R.id.btn_done).performClick();
        // No toast is checked for the empty signature, so the looper is idled before checking that
        // all three screens stay open and none of the user's fields were set.
        shadowOf(sign.getMainLooper()).idle();
        assertFalse(nick.isFinishing() || invitation.isFinishing() || sign.isFinishing());
        AVUser user = AVUser.getCurrentUser();
        assertNull(user.getString("nickName"));
        assertNull(user.getString("invitationCode"));
        assertNull(user.getString("signature"));
    }
}
