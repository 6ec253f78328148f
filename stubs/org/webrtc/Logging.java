// Stand-in for the WebRTC engine's native log switch (the native engine can't run on the JVM): the
// stand-in engine writes no log of its own.
package org.webrtc;

public class Logging {
    public enum Severity { LS_VERBOSE }

    public static void enableLogToDebugOutput(Severity severity) {
    }
}
