/*
 * Shows a full-screen advertisement image with a countdown on a skip button, then hands off to the
 * screen that fits the saved account state and closes itself. start packs the AdvertisementBean
 * into the intent, and onMyCreate wires the two clickable views. showAdvertisement reads the bean,
 * loads its image with Glide and starts countdownRunnable on the handler. The countdown ending, a
 * tap on skip, or an OK result from the ad web page each lead to goToNextPage. A tap on the image
 * stops the countdown and opens AdvWebActivity instead, and onDestroy drops any pending countdown
 * tick.
 */
package net.jalvinex.wansviewplus.main.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.account.SigninActivity;
import net.jalvinex.wansviewplus.main.account.SigninBiometricActivity;
import net.jalvinex.wansviewplus.main.account.SigninGestureActivity;
import net.jalvinex.wansviewplus.main.account.SigninPhoneActivity;
import net.jalvinex.wansviewplus.main.account.SigninTwiceActivity;
import net.jalvinex.wansviewplus.main.application.BaseAppActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.bean.advertise.AdvertisementBean;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.BiometricUtils;

public class AdvActivity extends BaseAppActivity implements View.OnClickListener{
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity, where the runnable may touch views.
     */
    private Handler handler = new Handler();

    private int countdownSec ;

    private ImageView adImageView;
    private TextView skipButton;

    private AdvertisementBean advertisement;

    /**
     * The extra key DATA_ADV must match the one showAdvertisement reads back with
     * getSerializableExtra.
     */
    public static void start(Context context, AdvertisementBean advertisement) {
        Intent intent = new Intent(context, AdvActivity.class);
        intent.putExtra("DATA_ADV", advertisement);
        context.startActivity(intent);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_adv);

        adImageView = (ImageView) findViewById(R.id.iv_adv);
        skipButton = (TextView) findViewById(R.id.btn_skip);

        skipButton.setOnClickListener(this);
        adImageView.setOnClickListener(this);

        showAdvertisement();
    }

    private void showAdvertisement() {
        // Any failure here, such as a missing extra or a null androidAdvUrls, lands in the catch
        // and goes straight to the next page instead of leaving the ad screen without a countdown.
        try {
            advertisement =
                    (AdvertisementBean) getIntent().getSerializableExtra("DATA_ADV");
            countdownSec = advertisement.durationSec;
            // An empty or null large URL leaves the image view as the layout defines it, while the
            // countdown still runs.
            if (!TextUtils.isEmpty(advertisement.androidAdvUrls.large)) {
                Glide.with(this)
                        .load(advertisement.androidAdvUrls.large)
                        .into(adImageView);
            }

            // Posted with no delay, so the first tick shows the full duration at once.
            handler.post(countdownRunnable);
        } catch (Exception e) {
            e.printStackTrace();
            goToNextPage();
        }
    }

    //倒计时
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts down to 0 inclusive, then waits one more second. With durationSec 3 the
            // button shows 3, 2, 1, 0, and the fifth run, about 4 seconds after the first, sees -1
            // and moves on. A negative durationSec routes on the first run.
            if (countdownSec >= 0) {
                skipButton.setText(getString(R.string.common_skip) + "(" + countdownSec + ")");
                countdownSec--;
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                goToNextPage();
            }
        }
    };

    private void goToNextPage() {
        // With no stored account, goes to sign-in, which is phone sign-in on the vendor beta CN
        // flavor. A logged-in account goes to gesture unlock, else biometric, else HomeActivity. A
        // stored but not logged-in account goes to SigninTwiceActivity unless it is signed out.
        String account = AccountManager.getInstance().getAccount();
        if (TextUtils.isEmpty(account)) {
            if (ApiConfig.isVendorBetaCnFlavor()) {
                SigninPhoneActivity.Companion.start(this, null, null, null, true);
            } else {
                SigninActivity.Companion.start(this, null, true);
            }
        } else {
            boolean isLogin = AccountManager.getInstance().isLoggedIn();
            if (isLogin) {
                // check if gesture password is enabled
                boolean isUseGesture = (Boolean) PreferenceStore.getInstance(MainApplication.getInstance(), "ACCOUNT")
                        .get("USE_GESTURE" + AccountManager.getInstance().getAccount(), Boolean.FALSE);
                // The flag is kept per account in the ACCOUNT store under USE_GESTURE followed by
                // the account string, and reads as false when absent.
                if (isUseGesture) {
                    SigninGestureActivity.start(this, AccountManager.getInstance().getAccount());
                } else {
                    // get support of biometric and its state
                    if (BiometricUtils.INSTANCE.canUseBiometric(this) && BiometricUtils.INSTANCE.isBiometricEnabled(this, account)) { // also checked biometric is enabled noted by current account
                        // sign in biometric
                        SigninBiometricActivity.Companion.start(this, account);
                    } else {
                        // main:
                        Intent intent = new Intent(this, HomeActivity.class);
                        startActivity(intent);
                    }
                }
            } else {
                if (ApiConfig.isVendorBetaCnFlavor()) {
                    if (!TextUtils.isEmpty(AccountManager.getInstance().getAccount()) && !AccountManager.getInstance().isSignedOut()) {
                        SigninTwiceActivity.start(this, AccountManager.getInstance().getAccount());
                    } else {
                        SigninPhoneActivity.Companion.start(this, null, null, null, true);
                    }
                } else {
                    if (!TextUtils.isEmpty(AccountManager.getInstance().getAccount()) && !AccountManager.getInstance().isSignedOut()) {
                        SigninTwiceActivity.start(this, AccountManager.getInstance().getAccount());
                    } else {
                        SigninActivity.Companion.start(this, null, true);
                    }
                }
            }
        }
        // Runs on every branch, so this screen is removed from the back stack and Back from the
        // next screen does not return to the ad.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one AdvWebActivity.start uses; only an OK result continues
        // routing, since the countdown was already stopped when the page opened.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            goToNextPage();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == skipButton) {
            // Removing the pending tick first keeps the countdown from calling goToNextPage a
            // second time and starting another screen.
            handler.removeCallbacks(countdownRunnable);
            goToNextPage();
        } else if (v == adImageView) {
            handler.removeCallbacks(countdownRunnable);
            // Opened for a result, so returning from the page reaches onActivityResult.
            AdvWebActivity.start(this, advertisement.clickUrlTitle, advertisement.clickUrl);
        }
    }


    @Override
    public boolean enableSwipeBack() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Keeps a queued tick from running after destruction and calling goToNextPage on a
        // finished activity.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }
}
