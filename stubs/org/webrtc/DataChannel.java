// Stand-in for the WebRTC engine's data channel (the native engine can't run on the JVM): it opens
// when its peer connection connects and closes when asked; no message crosses it.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;

        public Buffer(ByteBuffer data) {
            this.data = data;
        }
    }

    private final String label;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public void close() {
        setState(State.CLOSED);
    }

    void setState(State state) {
        this.state = state;
        Observer current = observer;
        if (current != null) {
            current.onStateChange();
        }
    }
}
