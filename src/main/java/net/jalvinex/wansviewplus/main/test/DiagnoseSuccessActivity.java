/*
 * Shows the diagnose success screen under a toolbar titled from login_diagnose; pressing ok closes
 * it.
 */
package net.jalvinex.wansviewplus.main.test;

import android.view.View;
import android.widget.Button;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;

public class DiagnoseSuccessActivity extends BaseTittleActivity {
    private Button okButton;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_diagnose_success;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }


    @Override
    protected void initView() {
        super.initView();
        getToolbar().setTittle(getString(R.string.login_diagnose));
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        // Matched by view id rather than by reference; any other id falls through with only the
        // superclass handling.
        switch (v.getId()){
            case R.id.btn_ok:
                finish();
                break;
        }
    }

}
