/*
 * Shows three swipeable intro pages with images picked by language, then routes the user on to
 * sign-in or the home screen the same way AdvActivity does. onMyCreate inflates the pages,
 * attaches them to a ViewPager with a dot indicator and tracks the current page; on the last page,
 * a next button takes the indicator's place. The user leaves either through that button or through
 * a leftward fling on the last page of at least a third of the screen width, which a
 * GestureDetector spots in dispatchTouchEvent. Either way, routeAfterGuide starts the next
 * activity and finishes this one.
 */
package net.jalvinex.wansviewplus.main.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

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
import net.jalvinex.wansviewplus.support.customview.viewpagerindicator.CirclePageIndicator;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.BiometricUtils;
import net.jalvinex.wansviewplus.support.utils.LocaleUtils;

public class GuideActivity extends BaseAppActivity {

    /**
     * Starts at 0, the first page, and is updated by onPageSelected; onFling reads it so that only
     * the last page reacts to the fling.
     */
    private int currentPage = 0;

    private ViewPager viewPager;
    private final List<View> pageViews = new ArrayList<>();
    private CirclePageIndicator pageIndicator;
    private Button nextButton;

    public GestureDetector gestureDetector;

    /**
     * Minimum leftward travel in pixels for a fling on the last page to leave the guide; set to a
     * third of the display width in onMyCreate.
     */
    private int swipeThreshold;
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch passes through the detector before the views. When it reports a handled
        // fling, the event is turned into ACTION_CANCEL, so the ViewPager and its children get a
        // cancel instead of acting on it. Needs gestureDetector to be set in onMyCreate before
        // touches arrive.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Same decision tree as AdvActivity.goToNextPage: an empty account goes to sign-in; a
     * logged-in account goes to gesture, biometric or home; otherwise SigninTwiceActivity unless
     * signed out.
     */
    private void routeAfterGuide() {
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
        // Finishing on every branch keeps the guide off the back stack once the user has moved on.
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Also feeds events that no view consumed to the detector, before the default handling.
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean enableSwipeBack() {
        return false;
    }

    /**
     * Serves the prebuilt page views directly; each view is its own key object, which is why
     * isViewFromObject compares by identity.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        private final List<View> views;

        public GuidePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view by position, which matches what instantiateItem added, since
            // pageViews is filled once before the adapter is built.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return (views != null) ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same View instance is added to the container and returned as the page's key.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Builds the three pages in display order, so index 2 is the last page that onPageSelected and
     * onFling test for; adding a page means changing those checks too.
     */
    private void addGuidePages() {
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout view1 = (FrameLayout) inflater.inflate(R.layout.guide_viewpage_one, null);
        ImageView img1 = (ImageView) view1.findViewById(R.id.image);

        FrameLayout view2 = (FrameLayout) inflater.inflate(R.layout.guide_viewpage_two, null);
        ImageView img2 = (ImageView) view2.findViewById(R.id.image);

        FrameLayout view3 = (FrameLayout) inflater.inflate(R.layout.guide_viewpage_three, null);
        ImageView img3 = (ImageView) view3.findViewById(R.id.image);

        // Default images are set first, then overwritten for French, German, Italian or Japanese;
        // the checks run in that order, and any other language keeps the defaults.
        img1.setImageResource(R.mipmap.ic_guide_page_1);
        img2.setImageResource(R.mipmap.ic_guide_page_2);
        img3.setImageResource(R.mipmap.ic_guide_page_3);

        if (LocaleUtils.isFrench()) {
            img1.setImageResource(R.mipmap.ic_guide_page_1_fr);
            img2.setImageResource(R.mipmap.ic_guide_page_2_fr);
            img3.setImageResource(R.mipmap.ic_guide_page_3_fr);
        } else if (LocaleUtils.isGerman()) {
            img1.setImageResource(R.mipmap.ic_guide_page_1_de);
            img2.setImageResource(R.mipmap.ic_guide_page_2_de);
            img3.setImageResource(R.mipmap.ic_guide_page_3_de);
        } else if (LocaleUtils.isItalian()) {
            img1.setImageResource(R.mipmap.ic_guide_page_1_it);
            img2.setImageResource(R.mipmap.ic_guide_page_2_it);
            img3.setImageResource(R.mipmap.ic_guide_page_3_it);
        } else if (LocaleUtils.isJapanese()) {
            img1.setImageResource(R.mipmap.ic_guide_page_1_ja);
            img2.setImageResource(R.mipmap.ic_guide_page_2_ja);
            img3.setImageResource(R.mipmap.ic_guide_page_3_ja);
        }

        // List order sets page order, with view1 at position 0.
        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division: on a 1080-pixel-wide display this gives 360, so the finger must travel
        // at least 360 pixels leftward.
        swipeThreshold = displayMetrics.widthPixels / 3;

        addGuidePages();

        viewPager = (ViewPager) findViewById(R.id.home_viewPager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.home_indicator);

        nextButton = (Button) findViewById(R.id.btn_next);
        // Hidden at start because the first page shown is not the last; onPageSelected shows it on
        // page 2.
        nextButton.setVisibility(View.GONE);

        // Pages must already be in pageViews here, since getCount reads the list size.
        viewPager.setAdapter(new GuidePagerAdapter(pageViews));

        pageIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Position 2 is the third and last page, where the button replaces the indicator;
                // swiping back to an earlier page swaps them again.
                if (position == 2) {
                    nextButton.setVisibility(View.VISIBLE);
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.GONE);
                    pageIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 is the down event and e2 the event that ended the fling, so a positive
                // difference means the finger moved left. For example, 900 to 500 gives 400, which
                // meets a 360 threshold and leaves the guide. Returning true makes
                // dispatchTouchEvent cancel the event.
                if (currentPage == 2 && e1.getRawX() - e2.getRawX() >= swipeThreshold) {
                    routeAfterGuide();
                    return true;
                }

                return false;
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit as the fling, so both paths share routeAfterGuide.
                routeAfterGuide();
            }
        });
    }
}
