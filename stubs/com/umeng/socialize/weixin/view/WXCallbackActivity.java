// Stand-in for the share/sign-in SDK's WeChat callback screen (a share and sign-in service, not
// rebuilt here): it takes the intent WeChat sends and finishes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only finishes, where the SDK's screen first hands the intent to its WeChat handler.
     */
    protected void handleIntent(Intent intent) {
        finish();
    }
}
