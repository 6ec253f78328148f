package net.jalvinex.wansviewplus.main.mine;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;

/**
 * Shows the about screen: a fixed version label and three rows that open the service agreement,
 * the terms and the FAQ.
 */
public class AboutActivity extends BaseTittleActivity {
    private RelativeLayout serviceLayout;
    private RelativeLayout termsLayout;
    private RelativeLayout faqLayout;
    private TextView versionText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    /**
     * This relies on initView having assigned the three rows already; otherwise these calls would
     * dereference null.
     */
    @Override
    protected void initListener() {
        // Only these three rows get this activity as listener, so onClickView receives clicks only
        // from them.
        serviceLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        faqLayout.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.me_about));
        getToolbar().setLeftImg(R.mipmap.ic_back);

        serviceLayout = (RelativeLayout) findViewById(R.id.rl_service);
        termsLayout = (RelativeLayout) findViewById(R.id.rl_terms);
        faqLayout = (RelativeLayout) findViewById(R.id.rl_faq);

        versionText = (TextView) findViewById(R.id.tv_version_name);
        // The version text is a literal in the code, shown with a "V" prefix.
        versionText.setText(String.format("V%s", "2.0.21120106"));
    }

    @Override
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.rl_service:
                // Passing false means the agreement page opens without its agree button.
                AgreementActivity.start(this, false);
                break;
            case R.id.rl_terms:
                TermsActivity.start(this, false);
                break;
            case R.id.rl_faq:
                Intent intent = new Intent(this, FAQActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected int setBackgroundColor() {
        return getResources().getColor(R.color.blue_light);
    }
}
