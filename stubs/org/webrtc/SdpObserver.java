// Stand-in for the WebRTC engine's SDP callbacks (the native engine can't run on the JVM).
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription description);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
