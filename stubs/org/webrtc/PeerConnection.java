// Stand-in for the WebRTC engine's peer connection (the native engine can't run on the JVM). It makes
// a plain SDP and one host candidate for this machine (a UDP port it holds on 127.0.0.1) and reports
// ICE CHECKING, the selected pair, then CONNECTED once it holds both descriptions and a remote
// candidate; its data channels open then. It sends no media and checks no path: the pair is its own
// host candidate and the first remote one. close() ends it.
package org.webrtc;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Each public call is queued through post onto the given executor and skipped once closed; the
 * descriptions and remote candidates gathered there feed connectWhenReady, which fires the
 * connected sequence once.
 */
public class PeerConnection {
    public enum IceConnectionState { CHECKING, CONNECTED, COMPLETED, FAILED }

    public enum IceGatheringState { GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onSelectedCandidatePairChanged(CandidatePairChangeEvent event);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] streams);
    }

    /** The STUN/TURN servers are handed in but never asked: the stand-in checks no path. */
    public static class IceServer {
        public static Builder builder(List<String> urls) {
            return new Builder();
        }

        public static class Builder {
            public Builder setUsername(String username) {
                return this;
            }

            public Builder setPassword(String password) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer();
            }
        }
    }

    public static class RTCConfiguration {
        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    private final Executor signalingThread;
    private final Observer observer;
    private final DatagramSocket socket;
    private final String session = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final List<DataChannel> channels = new ArrayList<>();
    private SessionDescription local, remote;
    private IceCandidate hostCandidate;
    private volatile boolean connected, closed;

    PeerConnection(Executor signalingThread, Observer observer) throws SocketException {
        this.signalingThread = signalingThread;
        this.observer = observer;
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label);
        channels.add(channel);
        return channel;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp())));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (remote == null || remote.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("no remote offer to answer");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        setDescription(sdpObserver, description, true);
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        setDescription(sdpObserver, description, false);
    }

    /** Applies a description; the first local one then gathers this machine's host candidate. */
    private void setDescription(SdpObserver sdpObserver, SessionDescription description, boolean isLocal) {
        post(() -> {
            if (isLocal) {
                local = description;
            } else {
                remote = description;
            }
            // Success is reported for every description, even malformed or out of order, where the
            // real engine calls onSetFailure; the signalling state follows only from its type and
            // side.
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(description.type == SessionDescription.Type.ANSWER ? SignalingState.STABLE
                    : isLocal ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER);
            if (isLocal && hostCandidate == null) {
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                hostCandidate = new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 "
                        + socket.getLocalAddress().getHostAddress() + " " + socket.getLocalPort() + " typ host");
                observer.onIceCandidate(hostCandidate);
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
            connectWhenReady();
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        post(() -> {
            remoteCandidates.add(candidate);
            connectWhenReady();
        });
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        post(() -> remoteCandidates.removeAll(Arrays.asList(candidates)));
        return true;
    }

    public void close() {
        closed = true;
        socket.close();
        for (DataChannel channel : channels) {
            channel.setState(DataChannel.State.CLOSED);
        }
    }

    public void dispose() {
        close();
    }

    private void connectWhenReady() {
        if (connected || local == null || remote == null || remoteCandidates.isEmpty()) {
            return;
        }
        connected = true;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onSelectedCandidatePairChanged(new CandidatePairChangeEvent(hostCandidate, remoteCandidates.get(0), "selected"));
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        for (DataChannel channel : channels) {
            channel.setState(DataChannel.State.OPEN);
        }
    }

    private String sdp() {
        // The offer and the answer are the same text and differ only by type; unlike the real
        // engine's SDP, they carry no ICE credentials or DTLS fingerprint.
        return "v=0\r\no=- " + session + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=sctp-port:5000\r\n";
    }

    /** Runs a step on the signalling thread, unless the connection is closed by then. */
    private void post(Runnable step) {
        if (!closed) {
            signalingThread.execute(() -> {
                if (!closed) {
                    step.run();
                }
            });
        }
    }
}
