package net.jalvinex.wansviewplus.main.account;

import android.widget.TextView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;

/** Tells that a confirmation link went to extra "email" (extra "from" names the flow, e.g. "from_bind"). */
public class ActiveSuccessActivity extends BaseTittleActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_active_success;
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(R.string.me_bound_email);
        ((TextView) findViewById(R.id.tv_email)).setText(getString(R.string.home_email_sent, getIntent().getStringExtra("email")));
        findViewById(R.id.btn_ok).setOnClickListener(v -> finish());
    }
}
