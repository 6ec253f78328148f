/*
 * Callback fired when a panel asks to be closed, with no arguments.
 */
package net.jalvinex.wansviewplus.main.device.function.callback;

public interface OnCloseListener {
    void onClose();
}
