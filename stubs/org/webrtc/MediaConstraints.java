// Stand-in for the WebRTC engine's offer/answer constraints (the native engine can't run on the JVM):
// the stand-in's SDP carries the data channel only, whatever is asked here.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        public KeyValuePair(String key, String value) {
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();
}
