/*
 * Debug screen with one switch that shows and sets a per-account web store flag in the APP
 * preference store. initView reads the flag, defaulting to true, and initData attaches the
 * listener that writes each toggle back.
 */
package net.jalvinex.wansviewplus.main.test;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

public class TestActivity extends BaseTittleActivity {
    SwitchCompat webStoreSwitch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected void initData() {
        // Relies on initView having bound webStoreSwitch.
        this.webStoreSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onWebStoreToggled(buttonView, isChecked));
    }

    @Override
    protected void initView() {
        getToolbar().setTittle("Test");
        getToolbar().setLeftImg(R.mipmap.ic_back);

        webStoreSwitch = findViewById(R.id.switch_web_store);

        // The account id is appended with no separator, so account 7 gives WEB_STORE_ENABLE7; the
        // same key is rebuilt in onWebStoreToggled.
        String enableKey = String.format("WEB_STORE_ENABLE%1$s", AccountManager.getInstance().getAccountId());
        boolean enabled = (Boolean) PreferenceStore.getInstance(TestActivity.this, "APP").get(enableKey, Boolean.TRUE);
        this.webStoreSwitch.setChecked(enabled);
    }

    private void onWebStoreToggled(CompoundButton buttonView, boolean isChecked) {
        PreferenceStore.getInstance(this, "APP").put(String.format("WEB_STORE_ENABLE%1$s", AccountManager.getInstance().getAccountId()), isChecked);
    }
}
