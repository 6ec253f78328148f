/*
 * Opens an advertisement's click URL in the shared H5 page, with a titled toolbar and a back icon.
 * start passes the URL and title as extras and launches for result with request code 0, which
 * AdvActivity checks. initView reads the title back and getUrl reads the URL back under the same
 * keys.
 */
package net.jalvinex.wansviewplus.main.welcome;

import android.app.Activity;
import android.content.Intent;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseH5Activity;
import net.jalvinex.wansviewplus.support.customview.MyToolbar;

public class AdvWebActivity extends BaseH5Activity {

    private String title;

    public static void start(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, AdvWebActivity.class);
        intent.putExtra("url", url);
        // The key string tittle must match the one initView reads.
        intent.putExtra("tittle", title);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void initView() {
        super.initView();
        if (getIntent() != null) {
            // Without an intent the title stays null and the toolbar gets null.
            title = getIntent().getStringExtra("tittle");
        }

        MyToolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setTittle(title);
            toolbar.setLeftImg(R.mipmap.ic_back);
        }
    }

    @Override
    public String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }
}
