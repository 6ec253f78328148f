package net.jalvinex.wansviewplus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** A8: the token refresh Home runs on coming to the front; a refusal (1008) signs out to sign-in. */
public class RefreshRefusedTest extends AppTestBase {

    @Test
    public void aRefusedRefreshSignsOutToTheSignInScreen() {
        server.addAccount("refresh@home.example", "pw123456");
        UserApiUnit api = new UserApiUnit(app);
        AtomicInteger outcome = new AtomicInteger();
        api.signin("refresh@home.example", "pw123456", new ResultCallback<SigninBean>() {
            @Override
            public void onSuccess(SigninBean result) {
                outcome.set(1);
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                outcome.set(-1);
            }
        });
        idleUntil(() -> outcome.get() != 0);
        assertEquals(1, outcome.get());

        PreferenceStore.getInstance(app, "ACCOUNT").put("ISLOGIN", true); // as HomeActivity.initData
        AtomicReference<Intent> next = new AtomicReference<>();
        server.setRefreshRefusal("1008");
        try {
            api.refreshLogin(new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onFail(int errcode, String errmsg) {
                }
            });
            idleUntil(() -> {
                next.compareAndSet(null, shadowOf(app).getNextStartedActivity());
                return next.get() != null;
            });
        } finally {
            server.setRefreshRefusal(null);
        }
        assertEquals("/uac/v1/refresh-token", server.lastRequest("refresh-token").path);
        assertNull(AccountManager.getInstance().getAccessToken());
        assertEquals("net.jalvinex.wansviewplus.main.account.SigninActivity", next.get().getComponent().getClassName());
        assertEquals("refresh@home.example", next.get().getStringExtra("account"));
    }
}
