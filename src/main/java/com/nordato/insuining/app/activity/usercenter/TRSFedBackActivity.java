/*
 * Sends free-text user feedback. onSubmitClick reads the text box and rejects empty input with a
 * toast. Otherwise it saves a new Feedback object with a content field in the background. On
 * success it toasts and closes; on failure it toasts and stays open with the text kept.
 */
package com.nordato.insuining.app.activity.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.library.activity.TRSFragmentActivity;
import com.nordato.insuining.library.util.ToastUtil;

/**
 * 用户反馈Activity
 */
public class TRSFedBackActivity extends TRSFragmentActivity {

    private EditText mFedText;

    @Override
    protected int setContentLayout() {
        return R.layout.activity_suining_fed_back;
    }

    @Override
    public String setTitle() {
        return "用户反馈";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFedText = (EditText) findViewById(R.id.tv_fed_back);
    }

    public void onSubmitClick(View view) {
        String content = mFedText.getText().toString();
        // Only the empty string is rejected; text of just spaces passes and is saved.
        if (content.isEmpty()) {
            ToastUtil.getInstance().showToast("反馈内容不能为空哦");
            return;
        }

        AVObject feedback = new AVObject("Feedback");// 构建对象
        feedback.put("content", content);
        feedback.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // A null exception means the save succeeded.
                if (e == null) {
                    ToastUtil.getInstance().showToast("提交成功");
                    finish();
                } else {
                    ToastUtil.getInstance().showToast("提交失败");
                }
            }
        });
    }
}
