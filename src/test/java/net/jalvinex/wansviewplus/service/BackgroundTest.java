package net.jalvinex.wansviewplus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.account.SigninActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.device.ShareDeviceBean;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.support.utils.cloud.StorageManager;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Storage folders and the file move; the HTTP client's rule that an expired sign-in on any account call signs out. */
public class BackgroundTest extends AppTestBase {

    /** Once storage is granted, snapshots kept in the old folder move to the album's DCIM folder. */
    @Test
    public void oldSnapshotsMoveIntoTheAlbumFolder() throws Exception {
        StorageManager storage = MainApplication.storageManager;
        String user = "album@storage.example";
        File old = new File(app.getFilesDir(), "Image/" + user.hashCode() + "/snap1.jpg");
        FileUtils.writeStringToFile(old, "jpeg", StandardCharsets.UTF_8);

        // Android names the app's process after its package when the manifest names none (WorkManager runs work there).
        app.getApplicationInfo().processName = app.getPackageName();
        storage.moveFilesIfNeeded(); // as the splash screen does when the permission is granted
        PreferenceStore prefs = PreferenceStore.getInstance(app, "APP");
        idleUntil(() -> Boolean.TRUE.equals(prefs.get("HAS_MOVE_FILE_STEP_2", false)));
        File moved = new File(storage.getImageDirectory(user), "snap1.jpg");
        assertTrue(moved.getPath(), moved.getPath().contains("/DCIM/septekon/Image/"));
        assertEquals("jpeg", FileUtils.readFileToString(moved, StandardCharsets.UTF_8));
    }

    @Test
    public void anExpiredSignInOnAnyAccountCallSignsOut() {
        UserApiUnit api = signInByApi("expired@session.example");

        server.expireSessions("expired@session.example");
        api.listSharedDevices(new ResultCallback<List<ShareDeviceBean>>() {
            @Override
            public void onSuccess(List<ShareDeviceBean> result) {
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SigninActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("expired@session.example", next[0].getStringExtra("account"));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sign-in has expired, please sign in again", ShadowToast.getTextOfLatestToast());
        assertNull(AccountManager.getInstance().getAccessToken());
    }

}
