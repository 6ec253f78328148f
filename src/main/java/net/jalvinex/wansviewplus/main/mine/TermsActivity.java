/*
 * Shows the terms page in the base web screen and can return RESULT_OK to its caller. start opens
 * it for a result, and with hasRight the toolbar shows an agree button. Tapping that button sets
 * RESULT_OK and closes the page.
 */
package net.jalvinex.wansviewplus.main.mine;

import android.app.Activity;
import android.content.Intent;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseH5Activity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;

/** The terms of service page (the start-up config's agreementUrl); hasRight offers "agree". */
public class TermsActivity extends BaseH5Activity {

    public static void start(Activity activity, boolean hasRight) {
        Intent intent = new Intent(activity, TermsActivity.class);
        intent.putExtra("hasRight", hasRight);
        // Request code 0; the caller's onActivityResult sees RESULT_OK only after agree is tapped.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public String getUrl() {
        return ApiConfig.agreementUrl;
    }

    @Override
    protected void initView() {
        super.initView();
        getToolbar().setTittle(R.string.me_about_terms);
        if (getIntent().getBooleanExtra("hasRight", false)) {
            getToolbar().setRightText(getString(R.string.common_agree));
        }
    }

    @Override
    public void onClickView(android.view.View v) {
        if (v.getId() == R.id.rl_right) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Any other view keeps the base screen's handling.
            super.onClickView(v);
        }
    }
}
