package net.jalvinex.wansviewplus.webrtc

/** Where the trial worker stands in its signalling room. */
enum class WebRTCWorkerState {
    INIT, JOINED, JOIN_CONN, JOIN_UNBIND, LEAVE
}
