package net.jalvinex.wansviewplus.main.device.function.callback;

import net.jalvinex.wansviewplus.main.device.function.controlView.record.RECORD_UI_MODE;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;

/**
 * Operations a playback view offers for group, speed, position, UI mode and seeking.
 */
public interface PlaybackControl {

    void setGroup(GroupListBean.GroupInfo group);

    void setSpeed(float speed);

    int getPosition();

    void setUiMode(RECORD_UI_MODE mode);

    boolean isPlaying();

    void seek(int time);
}
