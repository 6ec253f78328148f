package net.jalvinex.wansviewplus.support.customview.video;

import android.content.Context;
import android.util.AttributeSet;

/** One slot's live video in the 4-up view. */
public class LandscapeVideoView extends VideoView4to3 {

    public LandscapeVideoView(Context context) {
        super(context);
    }

    public LandscapeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** linkId is the id the camera is linked under (its gateway's for a child camera). */
    public void initPlayer(String linkId, String deviceId, boolean privateLive) {
        initMedia(0, linkId, null, privateLive);
    }

    public void setPlayUrl(String url) {
        showHint(url);
    }

    public void play(int streamIndex) {
        switchStream(streamIndex);
    }
}
