/*
 * Lets the user set a lock gesture by drawing it twice on a LockGestureLayout, with the step field
 * tracking progress. The first successful drawing is passed to the layout with setTmpPassword,
 * shown as lit dots on the GestureIndicatorView, and step moves to 2. A successful second drawing
 * stores the gesture through AccountManager, turns gesture login on and biometric login off for
 * the current account, and closes the screen. A failure at either step clears the temporary
 * gesture and the indicator and returns to step 1.
 */
package net.jalvinex.wansviewplus.main.mine.security;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.support.customview.lockgesture.GestureIndicatorView;
import net.jalvinex.wansviewplus.support.customview.lockgesture.LockGestureLayout;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.BiometricUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

public class ModifyGestureActivity extends BaseTittleActivity {

    /**
     * Opens this screen with a plain intent; SecurityActivity calls it from the set-gesture row.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyGestureActivity.class);
        context.startActivity(intent);
    }

    private TextView hintView;
    private LockGestureLayout gestureLayout;
    private GestureIndicatorView indicatorView;
    /**
     * 1 while waiting for the first drawing and 2 while waiting for the confirming one; onSuccess
     * raises it from 1 to 2 and onFail puts it back to 1.
     */
    private int step = 1;

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.me_security_set_gesture));
        getToolbar().setLeftImg(R.mipmap.ic_back);

        hintView = (TextView) findViewById(R.id.tv_gesture_hint);
        gestureLayout = (LockGestureLayout) findViewById(R.id.lockGestureLayout);
        indicatorView = (GestureIndicatorView) findViewById(R.id.iv_gesture_hint);
    }

    @Override
    protected void initData() {
        gestureLayout.setTimes(1000);
        gestureLayout.setFirst(true);
    }

    @Override
    protected void initListener() {
        gestureLayout.setLockGestureResultListenner(new LockGestureLayout.LockGestureListener() {
            @Override
            public void onSuccess(String gesture) {
                // step only ever holds 1 or 2, so the else branch handles the second drawing.
                if (step == 1) {
                    // 第一次绘制结束
                    gestureLayout.setTmpPassword(gesture);
                    showIndicator(gesture);
                    hintView.setText(R.string.me_set_gesture_again);
                    step++;
                } else {
                    // 第二次绘制结束
                    // 验证成功
                    PreferenceStore.getInstance(ModifyGestureActivity.this,"ACCOUNT").put("USE_GESTURE"+AccountManager.getInstance().getAccount(),true);

                    // 是否使用指纹登录
                    BiometricUtils.INSTANCE.setBiometricEnabled(ModifyGestureActivity.this,AccountManager.getInstance().getAccount(),false);

                    AccountManager.getInstance().setGesturePassword(gesture);
                    ToastUtils.show(R.string.common_success);
                    finish();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFail(int times) {
                // Both failure branches reset the same state and differ only in the snackbar
                // string.
                if (step == 1) {
                    // 第一次验证失败
                    ToastUtils.showSnackbar(getContentView(),R.string.me_security_set_gesture_min);
                    gestureLayout.setTmpPassword("");
                    resetIndicator();
                    hintView.setText(R.string.me_set_gesture);
                    // setFirst(true) repeats the initData setup, so the layout and step are back
                    // where they were before the first drawing.
                    gestureLayout.setFirst(true);
                    step = 1;
                } else if (step == 2) {
                    // 第二次验证失败
                    ToastUtils.showSnackbar(getContentView(),R.string.me_security_set_gesture_fail);
                    gestureLayout.setTmpPassword("");
                    resetIndicator();
                    hintView.setText(R.string.me_set_gesture);
                    gestureLayout.setFirst(true);
                    step = 1;
                }
            }
        });
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_gesture;
    }

    /**
     * Nine unselected points clear every dot on the indicator.
     */
    private void resetIndicator() {
        List<GestureIndicatorView.IndicatorPoint> points = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            GestureIndicatorView.IndicatorPoint indicatorPoint
                    = new GestureIndicatorView.IndicatorPoint(false);
            points.add(indicatorPoint);
        }
        indicatorView.setPoints(points);
    }

    /**
     * Point i is lit when the gesture string contains the digit i + 1, so "1478" selects indices
     * 0, 3, 6 and 7; only which digits appear matters, not their order or repeats.
     */
    private void showIndicator(String gesture) {
        List<GestureIndicatorView.IndicatorPoint> points = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            GestureIndicatorView.IndicatorPoint indicatorPoint
                    = new GestureIndicatorView.IndicatorPoint(false);
            if (gesture.contains(String.valueOf(i + 1))) {
                indicatorPoint.setSelected(true);
            }
            points.add(indicatorPoint);
        }
        indicatorView.setPoints(points);
    }
}
