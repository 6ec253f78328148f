package net.jalvinex.wansviewplus.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.device.guideVideo.GuideVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** D4: the guide video screen opens with the bundled clip and its subtitle, and play runs it to its end. */
public class GuideVideoTest extends AppTestBase {

    @Test
    public void opensAndPlaysTheBundledClip() {
        GuideVideoActivity activity = Robolectric.buildActivity(GuideVideoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerView view = activity.findViewById(R.id.player_view);
        Player player = view.getPlayer();
        assertEquals(RawResourceDataSource.buildRawResourceUri(R.raw.guide_video),
                player.getCurrentMediaItem().playbackProperties.uri);
        assertEquals("asset:///subtitle/subtitle_guide_en.srt",
                player.getCurrentMediaItem().playbackProperties.subtitles.get(0).uri.toString());

        view.findViewById(R.id.exo_play).performClick();
        idleUntil(() -> player.getPlaybackState() == Player.STATE_ENDED || player.getPlayerError() != null);
        assertNull(player.getPlayerError());
        assertEquals(View.GONE, view.findViewById(R.id.image_cover).getVisibility());
    }
}
