/*
 * Base for the replay screens: it pairs the PlaybackControl callbacks with stop, media access and
 * date selection, and gives subclasses a BatteryPlayCallback field filled by setController.
 */
package net.jalvinex.wansviewplus.main.device.bSeriesCamera.fragment;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

import net.jalvinex.wansviewplus.main.device.bSeriesCamera.playback.BatteryPlayCallback;
import net.jalvinex.wansviewplus.main.device.function.callback.PlaybackControl;
import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia;

/**
 * Description:回看fragment 基类
 */
public abstract class BaseReplayFragment extends Fragment implements PlaybackControl {
    /**
     * BatteryReplayFragment overrides setController and stores the callback in its own field, so
     * this field stays null there.
     */
    protected BatteryPlayCallback controller;

    public void setController(BatteryPlayCallback controller) {
        this.controller = controller;
    }

    public abstract void stopPlayback();

    public abstract CustomMedia getMedia();

    public abstract void setDate(Calendar calendar);
}
