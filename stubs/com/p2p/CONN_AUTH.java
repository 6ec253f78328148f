// Stand-in for the camera P2P SDK's connect credentials: the camera's access key, times and flag.
package com.p2p;

public class CONN_AUTH {
    public final byte[] key;
    public final int keyLen;
    public final long utcStart;
    public final long utcNow;
    public final byte flag;

    public CONN_AUTH(byte[] key, int keyLen, long utcStart, long utcNow, byte flag) {
        this.key = key;
        this.keyLen = keyLen;
        this.utcStart = utcStart;
        this.utcNow = utcNow;
        this.flag = flag;
    }
}
