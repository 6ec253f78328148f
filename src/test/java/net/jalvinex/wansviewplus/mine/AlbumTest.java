/*
 * Drives the album screens through Robolectric: each test signs in against the test server, writes
 * small files with chosen modification times into the account's image or video directory, opens
 * the album from the me tab, then checks rows, taps and deletions. The helpers work as one flow:
 * openFromMeTab clicks a row in a hosted MineFragment, started turns the intent that click queued
 * into a running activity and drains the main looper, and row lays the list out so a position's
 * view exists before it is read or clicked.
 */
package net.jalvinex.wansviewplus.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.mine.MineFragment;
import net.jalvinex.wansviewplus.main.mine.local.MultimediaActivity;
import net.jalvinex.wansviewplus.main.mine.local.image.ui.ImagePagerActivity;
import net.jalvinex.wansviewplus.main.mine.local.video.VideoPagerActivity;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The me tab opens the album of saved snapshots/recordings by day; select+delete removes files; a tap opens the pager. */
public class AlbumTest extends AppTestBase {
    /**
     * DAY2 is exactly one day (86,400,000 ms) after DAY1, so files stamped with them fall into two
     * separate day groups.
     */
    private static final long DAY1 = 1796000000000L, DAY2 = DAY1 + 86400000L;

    private void signIn() {
        server.addAccount("album@example.com", "Secret123");
        // Set by either callback, so the wait below ends on success or on failure alike.
        AtomicReference<Object> got = new AtomicReference<>();
        new UserApiUnit(app).signin("album@example.com", "Secret123", new ResultCallback<SigninBean>() {
            @Override
            public void onSuccess(SigninBean result) {
                got.set(result);
            }

            @Override
            public void onFail(int code, String message) {
                got.set(message);
            }
        });
        idleUntil(() -> got.get() != null);
    }

    private File save(String dir, String name, long time) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The modification time decides which day the file is shown under, as the day assertions
        // in the tests rely on; the three bytes only make it a non-empty file.
        file.setLastModified(time);
        return file;
    }

    /** Clicks the me-tab row and starts the screen it asks for. */
    private <T extends BaseTittleActivity> T openFromMeTab(int row, Class<T> screen) {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // The theme is applied before the fragment is added so its views inflate with the app
        // theme; commitNow attaches it synchronously so the row can be found and clicked at once.
        host.setTheme(R.style.AppTheme);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        host.findViewById(row).performClick();
        return started(host, screen);
    }

    private <T extends BaseTittleActivity> T started(android.app.Activity from, Class<T> screen) {
        // Takes the intent the click queued on the shadow; if the click started nothing this is
        // null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs work the new screen posted during setup, such as filling its list, before the
        // caller reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View row(RecyclerView list, int position) {
        // A fixed 480x1600 measure and layout makes the RecyclerView bind its holders; without it
        // findViewHolderForAdapterPosition returns null for every position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void snapshotsAreListedByDaySelectedAndDeleted() throws Exception {
        signIn();
        String dir = MainApplication.storageManager.getImageDirectory(AccountManager.getInstance().getAccountId());
        // c.jpg is one minute after b.jpg, so b and c share DAY2 while a is alone on DAY1.
        File older = save(dir, "a.jpg", DAY1), newer = save(dir, "b.jpg", DAY2), newest = save(dir, "c.jpg", DAY2 + 60000);

        MultimediaActivity album = openFromMeTab(R.id.item_photo, MultimediaActivity.class);
        RecyclerView list = album.findViewById(R.id.rv_multimedia);
        // per day: a title pair, the bodies, a placeholder for an odd count; newest day first
        assertEquals(8, list.getAdapter().getItemCount());
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        // Worked positions: DAY2 gives its title pair at 0-1 and b, c at 2-3; DAY1 gives its title
        // pair at 4-5, a at 6 and the odd-count placeholder at 7, so the titles sit at 0 and 4.
        assertEquals(day.format(new java.util.Date(DAY2)), ((TextView) row(list, 0)).getText().toString());
        assertEquals(day.format(new java.util.Date(DAY1)), ((TextView) row(list, 4)).getText().toString());
        // Equal left edges show both day titles start in the same column.
        assertEquals(row(list, 0).getLeft(), row(list, 4).getLeft());

        // Position 6 is a.jpg; the pager opens on it at index 0 and shows the file name as its
        // title.
        row(list, 6).performClick();
        ImagePagerActivity pager = started(album, ImagePagerActivity.class);
        assertEquals(0, ((ViewPager2) pager.findViewById(R.id.vp_pager)).getCurrentItem());
        assertEquals("a.jpg", ((TextView) pager.getToolbar().findViewById(R.id.tv_tittle)).getText().toString());

        // The title bar's right button switches the list to selection; positions 2 and 3 then
        // select b.jpg and c.jpg.
        album.findViewById(R.id.rl_right).performClick();
        row(list, 2).performClick();
        row(list, 3).performClick();
        album.findViewById(R.id.tv_delete).performClick();
        assertFalse(newer.exists() || newest.exists());
        assertTrue(older.exists());
        // With DAY2 emptied only DAY1's four items remain: its title pair, a.jpg and the
        // placeholder.
        assertEquals(4, list.getAdapter().getItemCount());

        // Selection is entered again before select-all, which now covers only a.jpg; once that is
        // deleted the empty view shows.
        album.findViewById(R.id.rl_right).performClick();
        album.findViewById(R.id.tv_select_all).performClick();
        album.findViewById(R.id.tv_delete).performClick();
        assertFalse(older.exists());
        assertEquals(View.VISIBLE, album.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void aRecordingOpensInTheVideoPager() throws Exception {
        signIn();
        File clip = save(MainApplication.storageManager.getVideoDirectory(AccountManager.getInstance().getAccountId()), "c.mp4", DAY1);

        MultimediaActivity album = openFromMeTab(R.id.item_video, MultimediaActivity.class);
        RecyclerView list = album.findViewById(R.id.rv_multimedia);
        // With one clip the list holds a title pair at 0-1, so position 2 is the clip.
        row(list, 2).performClick();
        VideoPagerActivity pager = started(album, VideoPagerActivity.class);
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0; page 0's first child is
        // the VideoView whose shadow records the path it was given.
        RecyclerView pages = (RecyclerView) ((ViewPager2) pager.findViewById(R.id.vp_pager)).getChildAt(0);
        VideoView video = (VideoView) ((ViewGroup) row(pages, 0)).getChildAt(0);
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
    }
}
