/*
 * Sets a gesture layout to the stored pattern and a limited number of tries. A match opens Home.
 * Each failure shows the remaining count, and when the tries run out the same account goes to
 * password sign-in.
 */
package net.jalvinex.wansviewplus.main.account;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.customview.lockgesture.LockGestureLayout;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

/**
 * Quick sign-in of an account that set a gesture lock (ModifyGestureActivity): drawing the stored
 * pattern opens Home. After the last wrong try the account password is asked instead.
 */
public class SigninGestureActivity extends BaseTittleActivity {
    /**
     * The number of tries given to the gesture layout before it falls back to the password.
     */
    private static final int TIMES = 5;

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, SigninGestureActivity.class);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signin_gesture;
    }

    @Override
    protected boolean hasTittle() {
        return false;
    }

    @Override
    protected void initView() {
        String account = getIntent().getStringExtra("account");
        ((TextView) findViewById(R.id.tv_account)).setText(getString(R.string.login_gesture_hint, account));
        TextView hintView = findViewById(R.id.tv_gesture_hint);
        LockGestureLayout gestureLayout = findViewById(R.id.lockGestureLayout);
        // The try limit and the stored pattern are set before the listener, so the first gesture
        // is checked against them.
        gestureLayout.setTimes(TIMES);
        gestureLayout.setTmpPassword(AccountManager.getInstance().getGesturePassword());
        gestureLayout.setLockGestureResultListenner(new LockGestureLayout.LockGestureListener() {
            @Override
            public void onSuccess(String gesture) {
                // finish() removes this screen, so Back from Home does not return to the gesture
                // pad.
                startActivity(new Intent(SigninGestureActivity.this, HomeActivity.class));
                finish();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFail(int times) {
                // A positive count goes into the hint. Zero or less opens SigninTwiceActivity for
                // the same account and closes this screen.
                if (times > 0) {
                    hintView.setText(getString(R.string.login_gesture_wrong, times));
                } else {
                    SigninTwiceActivity.start(SigninGestureActivity.this, account);
                    finish();
                }
            }
        });
    }
}
