/*
 * Hosts the diagnose flow, swapping step fragments into one container with slide animations. start
 * passes a from code that initData turns into wifiCheckSkipped, which the first fragment reads;
 * that fragment calls back showCheckFragment to move on. The toolbar's right button closes the
 * activity.
 */
package net.jalvinex.wansviewplus.main.test;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.support.tools.Logger;

public class DiagnosedActivity extends BaseTittleActivity {
    private DiagnoseOneFragment oneFragment;
    private DiagnoseCheckFragment checkFragment;

    /**
     * Public so the hosted fragments can read it; set from the launch extra in initData.
     */
    public boolean wifiCheckSkipped = false;

    public static void start(Context context, int from){
        Intent intent = new Intent(context, DiagnosedActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_left_in, R.anim.slide_right_out);
        transaction.replace(R.id.diagnose_fragment, fragment);
        try{
            // Commits at once, even after state is saved; any exception is only logged, leaving
            // the current fragment in place.
            transaction.commitNowAllowingStateLoss();
        }catch (Exception e){
            Logger.log(e.getMessage());
        }
    }

    /**
     * Codes 0 and 2 skip the Wi-Fi check; any other, including -1 when no extra was passed, keeps
     * it. For example from 1 leaves wifiCheckSkipped false.
     */
    private void setFromSource(int from){
        switch (from){
            case 0:
            case 2:
                wifiCheckSkipped = true;
                break;
            default:
                wifiCheckSkipped = false;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        int from = intent.getIntExtra("from",-1);
        setFromSource(from);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diagnosed;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        getToolbar().setLeftImg(R.mipmap.ic_back);
        getToolbar().setRightImg(R.mipmap.ic_home);
        getToolbar().setTittle(R.string.login_diagnose);
        showOneFragment();
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        switch (v.getId()) {
            case R.id.fl_right: {
                finish();
                break;
            }
        }
    }

    public void showOneFragment() {
        if (oneFragment == null) {
            oneFragment = new DiagnoseOneFragment();
        }
        showFragment(oneFragment);
    }


    public void showCheckFragment() {
        // Dropping the first fragment means a later showOneFragment builds a fresh instance
        // instead of reusing the old one.
        oneFragment = null;
        if (checkFragment == null) {
            checkFragment = new DiagnoseCheckFragment();
        }
        showFragment(checkFragment);
    }

}
