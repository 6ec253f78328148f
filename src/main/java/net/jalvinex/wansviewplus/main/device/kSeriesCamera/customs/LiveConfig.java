/*
 * Holds the settings for one live stream of one camera, filled by the caller and read by
 * `LiveStreamConnector`. The connector uses `deviceId`, `policy`, `streamIndex`, `lanAddress` and
 * `connectionType` to pick and request a stream.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs;

import android.content.Context;

import net.jalvinex.wansviewplus.support.core.bean.CapabilityBean;
import net.jalvinex.wansviewplus.support.core.bean.LivePolicyBean;

public class LiveConfig {
    private Context context;
    public String deviceId;
    public int channel;
    public CapabilityBean capability;
    public LivePolicyBean policy;
    public String name = "";
    public String connectionType;
    public String lanAddress;
    public boolean autoPlay = false;
    public String streamUrl;
    /**
     * `LiveStreamConnector` sends 0 as 1, so the stream index it requests is never 0.
     */
    public int streamIndex = 1;
    public int lightMode = 0;
    public boolean enabled = true;
    public String accountId;
    public String sessionId;
    public int quality;
    public boolean forceRelay;
    public String password;
    public String streamType;
    public String[] urls;

    public LiveConfig(Context context) {
        this.context = context;
    }
}
