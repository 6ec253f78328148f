/*
 * Callback that receives a new integer index when the selection changes.
 */
package net.jalvinex.wansviewplus.main.device.function.callback;

public interface IndexCallback {
    void onIndexChanged(int index);
}
