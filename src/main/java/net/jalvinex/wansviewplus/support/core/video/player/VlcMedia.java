package net.jalvinex.wansviewplus.support.core.video.player;

import android.content.Context;
import android.view.View;

/**
 * Plays a stream URL handed to it (LAN, remote through the local relay, or a recording), and
 * replays recordings at a rate.
 */
public class VlcMedia extends CustomMedia {

    public VlcMedia(Context context, String deviceId, View view) {
        super(context, deviceId, view);
    }

    @Override
    protected String streamUrl(int streamIndex) {
        return url;
    }

    /** The local relay port that rtsp://127.0.0.1:port/live... reaches the camera through. */
    public int getPort() {
        return getLocalTFPort();
    }
}
