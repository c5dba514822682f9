/*
 * Lets the logged-in user edit the nickName field of their AVUser. The field is prefilled from the
 * current user, and the done button validates the new name and saves it in the background. A
 * successful save posts a LoginEvent carrying the updated user on RxBus and closes the screen; a
 * failed save shows the error message and keeps the edit.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.rx.bus.event.LoginEvent;
import com.nordato.insuining.library.util.LoginUtil;
import com.nordato.insuining.library.util.ToastUtil;

/**
 * Description: 修改昵称
 */

public class TRSNickNameActivity extends TRSFragmentActivity implements View.OnClickListener {

    private EditText mEtNickName;

    @Override
    protected int setContentLayout() {
        return R.layout.prj_activity_nick_name;
    }

    @Override
    public String setTitle() {
        return "修改昵称";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mEtNickName = (EditText) findViewById(R.id.et_nick_name);
        ((Button) findViewById(R.id.btn_done)).setOnClickListener(this);

        loadInfo();
    }

    private void loadInfo() {
        // With no current user the field is simply left empty.
        if (AVUser.getCurrentUser() != null) {
            mEtNickName.setText(AVUser.getCurrentUser().getString("nickName"));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_done) {
            doModify();
        }
    }

    private void doModify() {
        // Without a logged-in user there is nobody to save to; the login page opens instead.
        if (LoginUtil.isNeedLogin(this)) {
            return;
        }
        // Only an empty string is rejected; a name made only of spaces is saved as typed.
        if (TextUtils.isEmpty(mEtNickName.getText().toString())) {
            ToastUtil.getInstance().showToast("昵称不能为空");
        } else {
            final AVUser user = AVUser.getCurrentUser();

            // The value is set on the local user first, and the save below sends it to the server.
            user.put("nickName", mEtNickName.getText().toString());

            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        // Reposting LoginEvent with the same user object passes the new nickname
                        // to subscribers before the screen closes.
                        RxBus.getDefault().post(new LoginEvent(user));
                        finish();
                    } else {
                        ToastUtil.getInstance().showToast(e.getMessage());
                    }
                    
                }
            });

        }
    }
}
