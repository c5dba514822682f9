// Stand-in for the QR library's scanner screen: there is no camera here, so it only says so and,
// however it is closed, returns RESULT_CANCELED with the "failed" result type.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("此设备没有可用的相机，无法扫描二维码");
        setContentView(text);

        Intent data = new Intent();
        data.putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
        data.putExtra(CodeUtils.RESULT_STRING, "");
        setResult(RESULT_CANCELED, data);
    }
}
