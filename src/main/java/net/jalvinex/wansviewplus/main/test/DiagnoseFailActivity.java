/*
 * Shows the diagnose failure screen under a toolbar titled from login_diagnose; both buttons route
 * clicks to onClickView, which closes the activity when ok is pressed.
 */
package net.jalvinex.wansviewplus.main.test;

import android.view.View;
import android.widget.Button;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;

public class DiagnoseFailActivity extends BaseTittleActivity {

    private Button reUpButton;
    private Button okButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diagnose_fail;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        getToolbar().setTittle(getString(R.string.login_diagnose));
        reUpButton = findViewById(R.id.btn_re_up);
        okButton = findViewById(R.id.btn_ok);

        reUpButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        // Buttons are matched by reference, so this works only after initView has stored them.
        if (v == okButton) {
            finish();
        }
    }
}
