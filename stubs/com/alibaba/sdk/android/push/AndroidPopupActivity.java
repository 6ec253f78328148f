// Stand-in for the Alibaba push SDK's notification-opened screen base: the SDK would call
// onSysNoticeOpened when a push notification opens it; with no push service here none arrives.
package com.alibaba.sdk.android.push;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

public abstract class AndroidPopupActivity extends AppCompatActivity {
    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
