// Stand-in for the camera P2P SDK's connect-state message: byte 0 the state (10 = connected),
// byte 1 the path (1 = P2P, 2 = relay).
package com.p2p;

public class MSG_CONNECT_STATE {
    private final int connectStatus;
    private final int connMode;

    public MSG_CONNECT_STATE(byte[] msg) {
        connectStatus = msg[0];
        connMode = msg[1];
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public int getConnMode() {
        return connMode;
    }
}
