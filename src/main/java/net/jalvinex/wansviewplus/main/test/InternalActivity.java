/*
 * Switches the API base URL between two fixed hosts from a debug screen. Each button writes the
 * chosen URL under CHANGE_BASE_URL in the APP preference store and then calls refreshAppConfig,
 * which clears the loaded flag, restores the startup URL and fetches startup config again; the
 * screen closes only after that fetch succeeds.
 */
package net.jalvinex.wansviewplus.main.test;

import android.view.View;
import android.widget.Button;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.start.AppStartUpBean;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

public class InternalActivity extends BaseTittleActivity {
    private Button devButton;
    private Button formalButton;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_internal;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    private void refreshAppConfig(){
        ApiConfig.configLoaded = false;
        ApiConfig.restoreStartupUrl();

        UserApiUnit userApi = new UserApiUnit(this);
        userApi.fetchAppStartup(new ResultCallback<AppStartUpBean>() {
            @Override
            public void onSuccess(AppStartUpBean t) {
                // The fetched appConfig is applied to the API settings before the screen closes.
                ApiConfig.applyAppConfig(t.appConfig);
                finish();
            }

            // On failure nothing is applied and the screen stays open, so a button can be pressed
            // again.
            @Override
            public void onFail(int code, String error) {
            }
        });
    }

    @Override
    protected void initView() {
        getToolbar().setTittle("Internal");
        getToolbar().setLeftImg(R.mipmap.ic_back);

        devButton = findViewById(R.id.btn_dev);
        formalButton = findViewById(R.id.btn_formal);

        devButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two handlers differ only in the URL stored; the value is written before
                // refreshAppConfig runs.
                PreferenceStore store = PreferenceStore.getInstance(MainApplication.getInstance(), "APP");
                store.put("CHANGE_BASE_URL", "https://dev.api.example");
                refreshAppConfig();
            }
        });

        formalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore store = PreferenceStore.getInstance(MainApplication.getInstance(), "APP");
                store.put("CHANGE_BASE_URL", "https://api.example");
                refreshAppConfig();
            }
        });
    }

}
