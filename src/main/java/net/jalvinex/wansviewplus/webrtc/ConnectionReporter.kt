package net.jalvinex.wansviewplus.webrtc

import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.utils.EventTracker

/** Sends the outcome of a WebRTC trial (result, path type, setup ms) to the app's analytics. */
object ConnectionReporter {
    fun report(result: String, type: String, ms: Int) {
        EventTracker.getInstance(MainApplication.getInstance()).logClickEvent("webrtc_trickle", "$result $type $ms")
    }
}
