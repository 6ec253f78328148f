/*
 * Creates a share on the server through the API. The owner signs in and shares K300 with the
 * friend by email under the name Hall. The test then signs in as the friend and opens Home. Home
 * must show SharedDeviceDialog while the friend's list is still empty. Accepting it adds the
 * camera to the list and to the friend's server-side device list, and leaves no pending shares.
 */
package net.jalvinex.wansviewplus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.core.bean.device.ShareDeviceBean;
import net.jalvinex.wansviewplus.support.customview.dialog.SharedDeviceDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A share waiting for this account is offered by Home in SharedDeviceDialog, accepted, then listed. */
public class ShareTest extends AppTestBase {

    /**
     * Returns the first SharedDeviceDialog still showing among all dialogs shown so far, or null
     * if there is none.
     */
    private static SharedDeviceDialog shareDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SharedDeviceDialog && dialog.isShowing()) {
                return (SharedDeviceDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void aPendingShareIsAcceptedOnHomeAndThenListed() throws Exception {
        server.addAccount("owner@share.example", "pw123456");
        server.addAccount("friend@share.example", "pw123456");
        server.addDevice("owner@share.example", "{deviceId:'K300', deviceType:1, deviceMode:'K3C', networkConfig:{netLinkType:'wifi', wifiRssi:'-40', wifiSignal:'80'}}");
        UserApiUnit api = new UserApiUnit(app);
        await((ResultCallback<SigninBean> cb) -> api.signin("owner@share.example", "pw123456", cb));
        await((ResultCallback<ShareDeviceBean> cb) -> api.shareDeviceWithName("K300", "friend@share.example", "email", "Hall", cb));
        // The last sign-in leaves the friend as the current account that Home loads.
        await((ResultCallback<SigninBean> cb) -> api.signin("friend@share.example", "pw123456", cb));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_device_list);
        SwipeRefreshLayout refresh = home.findViewById(R.id.sfl_devices);
        // Waits for both the offer and the end of the list refresh, so the zero count below is
        // final and not taken mid-load.
        idleUntil(() -> shareDialog() != null && !refresh.isRefreshing());
        assertEquals(0, list.getAdapter().getItemCount());
        shareDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting leads to a reload that lists exactly the one shared camera.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(server.deviceList("friend@share.example").toString().contains("K300"));
        // No pending shares remain for the friend after accepting.
        assertTrue(((List<?>) await(api::listSharedDevices)).isEmpty());
    }
}
