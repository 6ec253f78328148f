/*
 * Event that carries one Android NetworkInfo.State, the network connection state.
 */
package net.jalvinex.wansviewplus.event;

import android.net.NetworkInfo;

public class NetChangeEvent {
    public NetworkInfo.State state;

    public NetChangeEvent(NetworkInfo.State state) {
        this.state = state;
    }
}
