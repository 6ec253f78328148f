package net.jalvinex.wansviewplus.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.device.guideVideo.GuideVideoActivity;
import net.jalvinex.wansviewplus.main.mine.setting.GeneralSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/** The guide video screen opens with the bundled clip, shows its subtitle in the app's language while the clip plays, and plays it to its end. */
@Config(shadows = GuideVideoTest.Speaker.class)
public class GuideVideoTest extends AppTestBase {

    /** A speaker that plays in time (Robolectric's plays all it is given at once, so a clip ends as it starts). */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        @RealObject
        AudioTrack track;
        private long startedAt = -1;

        @Implementation
        @Override
        protected void play() {
            super.play();
            startedAt = startedAt < 0 ? SystemClock.elapsedRealtime() : startedAt;
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            long played = startedAt < 0 ? 0 : (SystemClock.elapsedRealtime() - startedAt) * track.getSampleRate() / 1000;
            return (int) Math.min(super.getPlaybackHeadPosition(), played);
        }
    }

    /** Play on the guide video screen's player: the subtitle line it shows while the clip plays. */
    private static String subtitleWhilePlaying(PlayerView view) {
        Player player = view.getPlayer();
        view.findViewById(R.id.exo_play).performClick();
        // The player's own thread renders the cue: on a busy machine it needs a longer pause to keep up with the clock.
        idleUntil(() -> player.isPlaying() && !player.getCurrentCues().isEmpty() || player.getPlaybackState() == Player.STATE_ENDED, 50);
        assertNull(player.getPlayerError());
        assertTrue("no subtitle while it played", player.isPlaying() && view.findViewById(R.id.exo_subtitles).isShown());
        return player.getCurrentCues().get(0).text.toString();
    }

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

        assertEquals("Camera setup guide", subtitleWhilePlaying(view));
        assertEquals(View.GONE, view.findViewById(R.id.image_cover).getVisibility());
        idleUntil(() -> player.getPlaybackState() == Player.STATE_ENDED || player.getPlayerError() != null);
        assertNull(player.getPlayerError());

        // The app's language screen: Español picked by mistake, then Deutsch, then Done; the guide then speaks German.
        GeneralSettingActivity language = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        RecyclerView list = language.findViewById(R.id.rv_list);
        idleUntil(() -> list.getChildCount() > 1);
        for (String label : new String[]{"Español", "Deutsch"}) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(R.id.tv_language)).getText().toString().equals(label)) {
                    list.getChildAt(i).performClick();
                }
            }
        }
        language.findViewById(R.id.rl_right).performClick();
        activity = Robolectric.buildActivity(GuideVideoActivity.class).setup().get();
        assertEquals("Anleitung zur Kamera-Einrichtung", subtitleWhilePlaying(activity.findViewById(R.id.player_view)));
    }
}
