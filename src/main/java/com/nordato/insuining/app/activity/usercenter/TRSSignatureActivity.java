/*
 * Lets the logged-in user edit a "signature" string kept on the current AVUser. initView fills the
 * text field from the current user when one exists. The done button calls doModify, which saves
 * the field in the background. On success it posts a LoginEvent carrying the user on RxBus and
 * closes the screen; on failure the error message appears as a toast.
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

public class TRSSignatureActivity extends TRSFragmentActivity implements View.OnClickListener{
    private EditText mEtSignature;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.prj_activity_signature;
    }

    @Override
    public String setTitle(){
        return "修改签名";
    }

    private void initView() {
        mEtSignature = (EditText) findViewById(R.id.et_signature);
        Button btnDone = (Button) findViewById(R.id.btn_done);
        btnDone.setOnClickListener(this);
        if(AVUser.getCurrentUser() != null) {
            loadInfo();
        }
    }

    private void loadInfo(){
        AVUser user = AVUser.getCurrentUser();
        // Only reached after initView has confirmed a current user, so user is not null here.
        mEtSignature.setText(user.getString("signature"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                doModify();
                break;
        }
    }

    private void doModify() {
        // Without a logged-in user there is nobody to save to; the login page opens instead.
        if (LoginUtil.isNeedLogin(this)) {
            return;
        }
        // An empty field is ignored: nothing is saved, no toast appears and the screen stays open.
        if(!TextUtils.isEmpty(mEtSignature.getText().toString())) {
            final AVUser user = AVUser.getCurrentUser();
            user.put("signature", mEtSignature.getText().toString());
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        // The updated user is posted as a LoginEvent before finishing, so RxBus
                        // subscribers receive the object carrying the new signature.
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
