/*
 * States a record source reports to decide how the record screen appears.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView.record;

public enum RECORD_UI_MODE {
    NORMAL, NO_CLOUD, NOT_JOIN, NO_TF, NOT_IN_LAN, CANCEL
}
