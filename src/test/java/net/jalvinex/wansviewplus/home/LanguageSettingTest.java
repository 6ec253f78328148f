package net.jalvinex.wansviewplus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.event.LanguageChangeEvent;
import net.jalvinex.wansviewplus.main.mine.setting.GeneralSettingActivity;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

/** H4: the "me" tab's language screen saves the choice and asks open screens to rebuild. */
public class LanguageSettingTest extends AppTestBase {

    public static class Listener {
        int changes;

        @Subscribe
        public void onLanguageChange(LanguageChangeEvent event) {
            changes++;
        }
    }

    @Test
    public void choosingALanguageSavesItAndPostsTheChange() {
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            GeneralSettingActivity activity = Robolectric.setupActivity(GeneralSettingActivity.class);
            RecyclerView list = activity.findViewById(R.id.rv_list);
            idleUntil(() -> list.getChildCount() > 1);
            View german = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.tv_language);
                if (title.getText().toString().equals(activity.getString(R.string.me_language_de))) {
                    german = list.getChildAt(i);
                }
            }
            german.performClick();
            activity.findViewById(R.id.rl_right).performClick();

            assertEquals("de", PreferenceStore.getInstance(app, "APP").get("LANGUAGE", ""));
            assertEquals(false, PreferenceStore.getInstance(app, "APP").get("LANGUAGE_AUTO", true));
            assertEquals(1, listener.changes);
            assertTrue(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }
}
