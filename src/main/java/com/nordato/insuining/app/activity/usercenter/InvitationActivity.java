/*
 * Reads an invitation code from the input field and, when it is not blank, stores it on the
 * current user and saves in the background. On success it posts a LoginEvent carrying the updated
 * user on RxBus and closes the screen; on failure it shows the error message and stays open so the
 * user can retry.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.LoginEvent;
import com.nordato.insuining.library.util.ToastUtil;

/**
 * 填写邀请码，保存到当前用户的 "invitationCode"
 */
public class InvitationActivity extends TRSFragmentActivity {
    private EditText mEtInvitation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEtInvitation = (EditText) findViewById(R.id.et_invitation);
        findViewById(R.id.btn_done).setOnClickListener(v -> doSave());
    }

    @Override
    protected int setContentLayout() {
        return R.layout.prj_activity_invitation;
    }

    @Override
    public String setTitle() {
        return "邀请码";
    }

    private void doSave() {
        // Trimmed first, so input of only spaces counts as empty and shows the prompt instead of
        // saving.
        String code = mEtInvitation.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.getInstance().showToast("请填写邀请码");
            return;
        }
        final AVUser user = AVUser.getCurrentUser();
        user.put("invitationCode", code);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // Subscribers to LoginEvent receive the same user object, now holding the new
                    // code.
                    RxBus.getDefault().post(new LoginEvent(user));
                    finish();
                } else {
                    ToastUtil.getInstance().showToast(e.getMessage());
                }
            }
        });
    }
}
