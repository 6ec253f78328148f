package net.jalvinex.wansviewplus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.event.ShareSuccessEvent;
import net.jalvinex.wansviewplus.main.account.ActiveSuccessActivity;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.core.bean.device.ShareDeviceBean;
import net.jalvinex.wansviewplus.support.customview.dialog.SharedDeviceDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** H2: a share waiting for this account is listed, offered in SharedDeviceDialog and accepted. */
public class ShareTest extends AppTestBase {

    public static class Listener {
        int accepted;

        @Subscribe
        public void onShareSuccess(ShareSuccessEvent event) {
            accepted++;
        }
    }

    private <T> T await(java.util.function.Consumer<ResultCallback<T>> call) {
        AtomicReference<T> got = new AtomicReference<>();
        call.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                got.set(result);
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                throw new AssertionError(errmsg);
            }
        });
        idleUntil(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void aPendingShareIsAcceptedFromItsDialog() throws Exception {
        server.addAccount("owner@share.example", "pw123456");
        server.addAccount("friend@share.example", "pw123456");
        server.addDevice("owner@share.example", "{\"deviceId\":\"K300\",\"deviceType\":1}");
        UserApiUnit api = new UserApiUnit(app);
        await((ResultCallback<SigninBean> cb) -> api.signin("owner@share.example", "pw123456", cb));
        await((ResultCallback<ShareDeviceBean> cb) -> api.shareDeviceWithName("K300", "friend@share.example", "email", "Hall", cb));
        await((ResultCallback<SigninBean> cb) -> api.signin("friend@share.example", "pw123456", cb));
        List<ShareDeviceBean> pending = await(api::listSharedDevices);
        assertEquals("0", pending.get(0).rcvStatus);

        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            SharedDeviceDialog dialog = new SharedDeviceDialog(Robolectric.setupActivity(ActiveSuccessActivity.class), pending.get(0));
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(() -> listener.accepted == 1);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertTrue(server.deviceList("friend@share.example").toString().contains("K300"));
        assertTrue(((List<?>) await(api::listSharedDevices)).isEmpty());
    }
}
