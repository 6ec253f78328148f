// Stand-in for the WebRTC engine's track receiver (the native engine can't run on the JVM): the
// trial's link carries no media, so none is announced.
package org.webrtc;

public class RtpReceiver {
}
