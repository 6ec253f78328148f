/*
 * Builds the country list from stored codes, flags the row whose code equals the passed one, and
 * finishes with the tapped row as the result.
 */
package net.jalvinex.wansviewplus.main.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.account.adapter.CountryCodeAdapter;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.support.core.bean.CountryCodesBean;
import net.jalvinex.wansviewplus.support.utils.cloud.StorageManager;

/**
 * Country calling-code picker. Started for request code 1; a pick returns RESULT_OK with the
 * country's English name in "currentName" and its code in "currentCode".
 */
public class CountryCodeActivity extends BaseTittleActivity {

    /** currentCode marks the row picked before; the flag is passed as false by every caller. */
    public static void start(Activity activity, String currentCode, boolean flag) {
        Intent intent = new Intent(activity, CountryCodeActivity.class);
        intent.putExtra("currentCode", currentCode);
        // The request code is always 1, and callers test for it in onActivityResult.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country_code;
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(R.string.login_region);
        String currentCode = getIntent().getStringExtra("currentCode");
        List<CountryCodesBean> codes = StorageManager.loadCountryCodes(this);
        // Sets the flag on every bean, not only the match. TextUtils.equals allows nulls, so a
        // null currentCode flags only beans whose code is also null.
        for (CountryCodesBean bean : codes) {
            bean.isSelected = TextUtils.equals(bean.code, currentCode);
        }
        CountryCodeAdapter adapter = new CountryCodeAdapter(this);
        // A tap sets RESULT_OK with the row's English name and code, then closes the picker.
        adapter.setListener((position, itemData) -> {
            Intent data = new Intent();
            data.putExtra("currentName", itemData.en);
            data.putExtra("currentCode", itemData.code);
            setResult(RESULT_OK, data);
            finish();
        });
        // The listener is attached before the items, so every row is clickable from its first
        // bind.
        adapter.setItems(codes);
        RecyclerView recyclerView = findViewById(R.id.rv_country_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
