// Stand-in for the WebRTC engine's video encoder factory (the native engine can't run on the JVM):
// the trial's link carries no video, so nothing is encoded.
package org.webrtc;

public class DefaultVideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
