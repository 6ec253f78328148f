package net.jalvinex.wansviewplus.main.device.function.callback;

import net.jalvinex.wansviewplus.main.device.function.controlView.record.RECORD_UI_MODE;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;

/**
 * What the record panels tell the playback page: the chosen group, the UI mode, a seek position
 * (0..1, onZoomChanged), the record source, and the offer state. The panels call the on* names.
 */
public interface PlaybackControl {

    void setGroup(GroupListBean.GroupInfo group);

    void setUiMode(RECORD_UI_MODE mode);

    default void onZoomChanged(float position) {
    }

    default void onStateChanged(int state) {
    }

    default void onSourceModeChanged(int mode) {
    }

    default boolean hasActivityPolicy() {
        return false;
    }

    default int getDiscountPercent() {
        return 0;
    }

    default void onRecordSelected(GroupListBean.GroupInfo group) {
        setGroup(group);
    }

    default void onGroupSelected(GroupListBean.GroupInfo group) {
        setGroup(group);
    }

    default void onUiModeChanged(RECORD_UI_MODE mode) {
        setUiMode(mode);
    }

    default void onSeek(float position) {
        onZoomChanged(position);
    }

    default void onProgressChanged(float position) {
        onZoomChanged(position);
    }

    default void onSourceChanged(int mode) {
        onSourceModeChanged(mode);
    }

    default boolean hasSubsidy() {
        return getDiscountPercent() > 0;
    }

    default boolean isActivityAvailable() {
        return hasActivityPolicy();
    }
}
