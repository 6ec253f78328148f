package net.jalvinex.wansviewplus.main.application;

import java.util.Map;

/**
 * Base of the screen that Alibaba push notifications open: the push SDK hands a notification's
 * title, summary and extras to onSysNoticeOpened.
 */
public class AliPermissionBaseActivity extends PermissionBaseActivity {

    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
    }
}
