// Stand-in for the WebRTC engine's media stream (the native engine can't run on the JVM): the trial's
// link carries no media, so none is announced.
package org.webrtc;

public class MediaStream {
    public final String id;

    public MediaStream(String id) {
        this.id = id;
    }
}
