/*
 * Builds the contact page by choosing, per build flavor, which children of the content layout stay
 * visible. It then walks the whole tree to make tagged text views tappable. A TextView tagged
 * "email" opens a mail composer for its text. One tagged "phone" opens the dialer with its number.
 * A separate row opens the in-app customer service chat.
 */
package net.jalvinex.wansviewplus.main.mine;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;

public class ContactActivity extends BaseTittleActivity {
    private LinearLayout contentLayout;
    private LinearLayout cameraServiceLayout;
    private LinearLayout guardServiceLayout;
    private LinearLayout supportLayout;
    private TextView emailText;
    private LinearLayout otherEmailLayout;
    private LinearLayout partnerServiceLayout;
    /**
     * The tag is read without a null check. That holds because bindClickListeners attaches this
     * listener only to views whose tag is non-null.
     */
    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.equals(v.getTag().toString(), "email")) {
                // The view's own text becomes the address, for example "support@host" gives the
                // URI "mailto:support@host".
                Uri uri = Uri.parse("mailto:" + ((TextView) v).getText().toString());
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.setData(uri); // data=email
                startActivity(intent);
            } else {
                TextView textView = (TextView) v;
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + textView.getText()));
                startActivity(i);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.me_contact_us));
        getToolbar().setLeftImg(R.mipmap.ic_back);

        contentLayout = findViewById(R.id.ll_content);
        cameraServiceLayout = findViewById(R.id.ll_wvc_serve);
        guardServiceLayout = findViewById(R.id.ll_home_guard_serve);
        supportLayout = findViewById(R.id.ll_spt_serve);
        partnerServiceLayout = findViewById(R.id.ll_hug_server);
        emailText = findViewById(R.id.tv_cloud_email);
        otherEmailLayout = findViewById(R.id.ll_hy_email);

        // Default flavors hide every child except the last one. With five children, indices 0 to 3
        // are hidden and index 4 stays visible.
        if (ApiConfig.isDefaultFlavor() || ApiConfig.isDefaultCnFlavor()) {
            if (contentLayout.getChildCount() > 0) {
                for (int i = 0; i < contentLayout.getChildCount() - 1; i++) { // 获取小孩的数目
                    contentLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }

        // The other flavors hide every child, then show their own section. If several flavor
        // checks were true, each later one would hide the sections shown by the earlier ones.
        if (ApiConfig.isCameraServiceFlavor()) {
            if (contentLayout.getChildCount() > 0) {
                for (int i = 0; i < contentLayout.getChildCount(); i++) { // 获取小孩的数目
                    contentLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
            cameraServiceLayout.setVisibility(View.VISIBLE);

            TextView email1 = findViewById(R.id.us_email_1);
            TextView email2 = findViewById(R.id.us_email_2);
            // Both labels come from one string resource, with a suffix of " 1" and " 2".
            email1.setText(getString(R.string.me_bound_email) + " 1");
            email2.setText(getString(R.string.me_bound_email) + " 2");
        }

        if (ApiConfig.isGuardServiceFlavor()) {
            if (contentLayout.getChildCount() > 0) {
                for (int i = 0; i < contentLayout.getChildCount(); i++) { // 获取小孩的数目
                    contentLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
            guardServiceLayout.setVisibility(View.VISIBLE);
        }

        if (ApiConfig.isSupportServiceFlavor()) {
            if (contentLayout.getChildCount() > 0) {
                for (int i = 0; i < contentLayout.getChildCount(); i++) { // 获取小孩的数目
                    contentLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
            supportLayout.setVisibility(View.VISIBLE);
        }

        if (ApiConfig.isPartnerServiceFlavor()) {
            if (contentLayout.getChildCount() > 0) {
                for (int i = 0; i < contentLayout.getChildCount(); i++) { // 获取小孩的数目
                    contentLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
            partnerServiceLayout.setVisibility(View.VISIBLE);
        }
        // This runs after the visibility changes, but it walks hidden children too, so their links
        // get listeners as well.
        bindClickListeners(contentLayout);

        findViewById(R.id.ll_contact_online).setOnClickListener(this::openCustomerService);
    }

    private void openCustomerService(View v) {
        Intent intent = new Intent(this, CustomerServiceActivity.class);
        startActivity(intent);
    }

    /**
     * Walks the tree depth-first. Each TextView tagged exactly "email" or "phone" gets the shared
     * link listener. Untagged views and other tags are left alone.
     */
    private void bindClickListeners(View v) {
        if (v == null) return;
        if (v instanceof TextView) {
            if (v.getTag() != null) {
                if (TextUtils.equals(v.getTag().toString(), "email")) {
                    v.setOnClickListener(linkClickListener);
                } else if (TextUtils.equals(v.getTag().toString(), "phone")){
                    v.setOnClickListener(linkClickListener);
                }
            }
        }

        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            if (group.getChildCount() > 0) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    bindClickListeners(child);
                }
            }
        }
    }

}
