// Stand-in for the WebRTC engine's EGL wrapper (the native engine can't run on the JVM): the trial
// draws no video, so its context is a plain token handed to the codec factories.
package org.webrtc;

public interface EglBase {
    interface Context {
    }

    Context getEglBaseContext();

    default void release() {
    }

    static EglBase create() {
        Context context = new Context() {
        };
        return () -> context;
    }
}
