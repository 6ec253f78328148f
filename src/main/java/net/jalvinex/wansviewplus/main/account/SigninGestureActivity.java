package net.jalvinex.wansviewplus.main.account;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import net.jalvinex.septekon.R;

/**
 * Quick sign-in of an account that set a gesture lock. The gesture pad is not part of this build,
 * so the user confirms with the account password (as SigninTwiceActivity) to continue.
 */
public class SigninGestureActivity extends SigninTwiceActivity {

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, SigninGestureActivity.class);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_account)).setText(getString(R.string.login_gesture_hint, account));
    }
}
