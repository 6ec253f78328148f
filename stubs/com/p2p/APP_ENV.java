// Stand-in for the camera P2P SDK's start-up settings record.
package com.p2p;

public class APP_ENV {
    public final int logLevel;
    public final int mode;
    public final int threads;

    public APP_ENV(int logLevel, int mode, int threads) {
        this.logLevel = logLevel;
        this.mode = mode;
        this.threads = threads;
    }
}
