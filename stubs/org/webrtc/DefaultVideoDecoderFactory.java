// Stand-in for the WebRTC engine's video decoder factory (the native engine can't run on the JVM):
// the trial's link carries no video, so nothing is decoded.
package org.webrtc;

public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
