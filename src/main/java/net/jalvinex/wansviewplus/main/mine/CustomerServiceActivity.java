/*
 * Hosts the customer service chat in a WebView, driven by a chat helper. initData signs a
 * per-account token from the vendor code and the account email. It clears web storage when that
 * token differs from the one stored, then starts the helper with the device language. The helper
 * reports page events through onAction: a "url.click" opens the link outside the app, and
 * "chat.ready" pushes the contact details and the token into the page.
 */
package net.jalvinex.wansviewplus.main.mine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebStorage;
import android.webkit.WebView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.security.crypto.password.TokenReader;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.mine.callback.ActionCallback;
import net.jalvinex.wansviewplus.main.mine.callback.JivoChatHelper;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

public class CustomerServiceActivity extends BaseTittleActivity implements ActionCallback {

    private JivoChatHelper chatHelper;

    private String userToken;
    private String accountEmail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected void initData() {
        super.initData();
        accountEmail = AccountManager.getInstance().getEmail();

        // The token must be computed before syncUserToken, which compares against it.
        userToken = TokenReader.sign(ApiConfig.vendorCode + "\\" + accountEmail, "JivoChat");
        syncUserToken();

        String lang;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lang = getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else{
            //noinspection deprecation
            lang = getResources().getConfiguration().locale.getLanguage();
        }

        chatHelper = new JivoChatHelper((WebView) findViewById(R.id.webview), lang);
        chatHelper.actionCallback = this;
        chatHelper.start();
    }

    @Override
    protected void initView() {
        super.initView();

        getToolbar().setTittle(R.string.me_customer_service);
        getToolbar().setLeftImg(R.mipmap.ic_back);
    }

    // 账号变化时清除网页存储
    private void syncUserToken() {
        // When nothing is stored yet, the default "noToken" never matches, so the first run clears
        // web storage and saves the token.
        String token = (String) PreferenceStore.getInstance(this, "ACCOUNT").get("USER_TOKEN", "noToken");
        if (!token.equals(userToken)) {
            WebStorage.getInstance().deleteAllData();
            PreferenceStore.getInstance(this, "ACCOUNT").put("USER_TOKEN", userToken);
        }
    }

    @Override
    public void onAction(String key, String json) {
        Log.i("onEvent", "----" + key);
        if (key.equals("url.click") && json.length() > 2) {
            String url = json.substring(1, json.length() - 1);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Log.w("onEvent", "No activity to open url", e);
            }
        }

        if (key.equals("chat.ready")) {
            // The client name is the part of the email before "@", so "user@host" gives "user".
            // Phone and description are sent as empty strings.
            chatHelper.callMethod("setContactInfo", "{\"client_name\": \"" + accountEmail.split("@")[0] + "\", " +
                    "\"email\": \"" + accountEmail + "\", " +
                    "\"phone\": \"" + "" + "\"," +
                    "\"description\": \"" + "" + "\"}");
            chatHelper.callMethod("setUserToken", "\"" + userToken + "\"");
        }
    }
}
