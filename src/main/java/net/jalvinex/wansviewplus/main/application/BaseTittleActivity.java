package net.jalvinex.wansviewplus.main.application;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.customview.MyToolbar;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;

/**
 * A screen with a title bar over the layout of getLayoutId. After the content is set, initView,
 * initData and initListener run in that order. Clicks of views given this activity as listener,
 * and of the bar's rl_left, rl_right and fl_right, arrive in onClickView; rl_left closes.
 */
public abstract class BaseTittleActivity extends PermissionBaseActivity implements View.OnClickListener {
    private MyToolbar toolbar;
    private View contentView;
    private View rootView;

    protected abstract int getLayoutId();

    protected boolean hasTittle() {
        return true;
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    /** The bar put above the content; by default a MyToolbar reporting to this activity. */
    protected View setToolBar() {
        toolbar = new MyToolbar(this);
        toolbar.setOnItemClickListener(this);
        return toolbar;
    }

    protected int setBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        // The content sits 48dp below the top, under a 48dp title bar; screens that go full screen
        // or ring a call move it through its FrameLayout margins.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(setBackgroundColor());
        int barHeight = hasTittle() ? DisplayUtils.dpToPx(this, 48) : 0;
        if (hasTittle()) {
            root.addView(setToolBar(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        }
        contentView = LayoutInflater.from(this).inflate(getLayoutId(), root, false);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.topMargin = barHeight;
        root.addView(contentView, contentParams);
        rootView = root;
        setContentView(root);
        initView();
        initData();
        initListener();
    }

    public MyToolbar getToolbar() {
        return toolbar;
    }

    public View getContentView() {
        return contentView;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        onClickView(v);
    }

    public void onClickView(View v) {
        if (v.getId() == R.id.rl_left) {
            finish();
        }
    }

    /** Starts the app again from its launcher screen in a fresh task. */
    protected void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    protected void exitImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
