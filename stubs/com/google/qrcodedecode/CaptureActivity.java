// Small working replacement for com.google.qrcodedecode.CaptureActivity (a copy of ZXing's Android
// scanner screen, not served anywhere). Scanning needs a camera, which only a device has: this is a
// plain screen that says so; back closes it with RESULT_CANCELED.
package com.google.qrcodedecode;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("扫描二维码需要相机，此设备无法扫描");
        setContentView(message);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
