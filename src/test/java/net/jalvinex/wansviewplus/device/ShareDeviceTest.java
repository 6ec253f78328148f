/*
 * Follows camera sharing across two server accounts. The owner signs in, caches both cameras,
 * opens K91's settings and follows the share row into ShareDeviceActivity, then enters an e-mail
 * address. clickText finds rows by their visible text, since the test reaches them without ids.
 * After a second share of K92 is made through the API, reopening the share screen for K91 lists
 * that receiver. Finally the friend signs in and reads K91 as a pending share.
 */
package net.jalvinex.wansviewplus.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.DeviceSettingActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share.ShareDeviceActivity;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.core.bean.device.DeviceListBean;
import net.jalvinex.wansviewplus.support.core.bean.device.ShareDeviceBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The owner shares a camera from its settings screen by e-mail; the invitee finds it pending. */
public class ShareDeviceTest extends AppTestBase {

    private void signIn(String user) {
        // Waits for the sign-in callback, so later API calls run as this user.
        this.<SigninBean>await(cb -> new UserApiUnit(app).signin(user, "Secret123", cb));
    }

    /** Opens the camera's settings, taps "Share device" and starts the screen that opens. */
    private Activity openShare(String deviceId) {
        Activity settings = Robolectric.buildActivity(DeviceSettingActivity.class,
                new Intent(app, DeviceSettingActivity.class).putExtra("deviceId", deviceId)).setup().get();
        // Searches the whole content view, because the share row is found by text alone.
        ViewGroup rows = (ViewGroup) settings.findViewById(android.R.id.content);
        clickText(rows, settings.getString(R.string.set_share_device));
        Intent next = shadowOf(settings).getNextStartedActivity();
        // Checks that the started intent targets ShareDeviceActivity before building it.
        assertEquals(ShareDeviceActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ShareDeviceActivity.class, next).setup().get();
    }

    /**
     * Searches depth first and takes the first TextView whose text matches. contentEquals also
     * accepts styled text.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // If the TextView itself handles no click, its parent is tried. When neither handles
            // it, false is returned and the search goes on to the siblings.
            return view.performClick() || ((View) view.getParent()).performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void sharesByEmailFromTheSettingsScreen() throws Exception {
        server.addAccount("owner@share9.example", "Secret123");
        server.addAccount("friend@share9.example", "Secret123");
        server.addDevice("owner@share9.example", "{deviceId:'K91', aliasName:'Hall', deviceType:1, deviceMode:'K9', prodName:'K9'}");
        server.addDevice("owner@share9.example", "{deviceId:'K92', aliasName:'Yard', deviceType:1, deviceMode:'K9', prodName:'K9'}");
        signIn("owner@share9.example");
        DeviceListBean list = new Gson().fromJson(server.deviceList("owner@share9.example"), DeviceListBean.class);
        app.getDeviceCache().upDate(list.conDevices, list.devGenerals);

        Activity share = openShare("K91");
        clickText(share.findViewById(R.id.ll_1), share.getString(R.string.set_share_email_account));
        TextView account = share.findViewById(R.id.editText_userName);
        View confirm = share.findViewById(R.id.btn_confirm);
        account.setText("friend@share9");
        // An address without a full domain keeps the confirm button disabled.
        assertTrue(!confirm.isEnabled());
        account.setText("friend@share9.example");
        confirm.performClick();
        // Waits until the server logs the share request.
        idleUntil(() -> server.lastRequest("/add-share-entry") != null);
        assertEquals("email", server.lastRequest("/add-share-entry").data().get("receiverType").getAsString());

        // Shown again for K91, the receivers of the account's other shares are offered, not K91's own;
        // a tap fills in the address.
        this.<ShareDeviceBean>await(cb -> new UserApiUnit(app).shareDeviceWithName("K92", "pal@share9.example", "email", "K9", cb));
        Activity again = openShare("K91");
        RecyclerView receivers = again.findViewById(R.id.rv_recycler);
        // Measured again on every poll because the receiver list fills asynchronously; measure(0,
        // 0) passes UNSPECIFIED for both sizes.
        idleUntil(() -> { receivers.measure(0, 0); receivers.layout(0, 0, 1080, 2000); return receivers.getChildCount() > 0; });
        // Only pal, the receiver of the K92 share, is listed. friend, who already received K91, is
        // left out.
        assertEquals(1, receivers.getChildCount());
        TextView row = receivers.getChildAt(0).findViewById(R.id.tv_user_name);
        // The row text ends with a colon and the address.
        assertTrue(row.getText().toString().endsWith(":pal@share9.example"));
        receivers.getChildAt(0).performClick();
        assertEquals("pal@share9.example", ((TextView) again.findViewById(R.id.editText_userName)).getText().toString());

        signIn("friend@share9.example");
        // Runs as the friend, since signIn has switched the session.
        List<ShareDeviceBean> pending = await(new UserApiUnit(app)::listSharedDevices);
        assertEquals(1, pending.size());
        assertEquals("K91", pending.get(0).deviceId);
        // The invitee has not accepted the share, and its status reads "0".
        assertEquals("0", pending.get(0).rcvStatus);
    }
}
