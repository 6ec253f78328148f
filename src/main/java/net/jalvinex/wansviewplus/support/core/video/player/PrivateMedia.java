package net.jalvinex.wansviewplus.support.core.video.player;

import android.content.Context;
import android.view.View;

/**
 * Live video of a camera with private-live support: the stream comes over the camera's P2P link
 * (through the SDK's local relay), picked by stream index; no URL is needed.
 */
public class PrivateMedia extends CustomMedia {
    public PrivateMedia(Context context, String deviceId, View view) {
        super(context, deviceId, view);
    }

    @Override
    protected String streamUrl(int streamIndex) {
        int port = getLocalTFPort();
        return port > 0 ? "http://127.0.0.1:" + port + "/live/" + streamIndex : null;
    }
}
