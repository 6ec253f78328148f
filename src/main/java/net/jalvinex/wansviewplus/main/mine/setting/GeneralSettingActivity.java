/*
 * Lists the app languages with an auto row first and applies the chosen one on Done. initData
 * builds the rows from LANGUAGE_AUTO in the APP preference store and from
 * LocaleUtils.supportedLanguages, checking either auto or the current language. onClickView reads
 * the adapter's selection and stores whether it is auto. It then resolves auto to a concrete
 * language and passes that to LocaleUtils.setLanguage before closing.
 */
package net.jalvinex.wansviewplus.main.mine.setting;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.mine.adapter.LanguageAdapter;
import net.jalvinex.wansviewplus.support.core.bean.LanguageBean;
import net.jalvinex.wansviewplus.support.utils.LocaleUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

/**
 * The app language: "auto" follows the phone, any other row fixes that language. Done applies
 * it through LocaleUtils.setLanguage, whose LanguageChangeEvent makes the home screen rebuild.
 */
public class GeneralSettingActivity extends BaseTittleActivity {
    private LanguageAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(R.string.me_language);
        getToolbar().setRightText(getString(R.string.common_done));
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LanguageAdapter(this);
        list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // With nothing stored, the screen starts on auto.
        boolean auto = (boolean) PreferenceStore.getInstance(this, "APP").get("LANGUAGE_AUTO", true);
        List<LanguageBean> languages = new ArrayList<>();
        languages.add(new LanguageBean("auto", auto));
        // The TreeSet sorts the languages alphabetically and drops duplicates, so the order is
        // stable.
        for (String language : new TreeSet<>(LocaleUtils.supportedLanguages)) {
            // While auto is on, none of these rows is checked; otherwise only the row equal to
            // LocaleUtils.getLanguage3() is checked.
            languages.add(new LanguageBean(language, !auto && language.equals(LocaleUtils.getLanguage3())));
        }
        adapter.setLanguages(languages);
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        // Either id counts as Done.
        if (v.getId() == R.id.rl_right || v.getId() == R.id.fl_right) {
            String language = adapter.getSelectedLanguage();
            boolean auto = "auto".equals(language);
            // Stored before the language is applied, so the next visit checks the auto row again.
            PreferenceStore.getInstance(this, "APP").put("LANGUAGE_AUTO", auto);
            if (auto) {
                String system = LocaleUtils.getSystemLocale().getLanguage();
                // A phone language missing from supportedLanguages falls back to defaultLanguage.
                language = LocaleUtils.supportedLanguages.contains(system) ? system : LocaleUtils.defaultLanguage;
            }
            LocaleUtils.setLanguage(language, this);
            finish();
        }
    }
}
