// Stand-in for the WebRTC engine's selected-pair event (the native engine can't run on the JVM): the
// local and remote candidates that the link uses.
package org.webrtc;

public class CandidatePairChangeEvent {
    public final IceCandidate local;
    public final IceCandidate remote;
    public final String reason;

    CandidatePairChangeEvent(IceCandidate local, IceCandidate remote, String reason) {
        this.local = local;
        this.remote = remote;
        this.reason = reason;
    }
}
