/*
 * Holds a single connection for the whole process. connect saves the room, opens a WebSocket to
 * the given address with http rewritten to ws, and sends join once the socket opens. sendJson
 * wraps each payload in a message frame for that room, and close sends leave and then shuts the
 * socket. Socket callbacks arrive on OkHttp's threads and are reposted to the main looper before
 * they reach the single registered listener, so setListener must come before connect for
 * onConnecting to be seen.
 */
package net.jalvinex.wansviewplus.webrtc

import android.app.Activity
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Joins one room on the signalling server over a WebSocket and relays JSON messages to the other
 * member. Frames are JSON: {"event":"join|message|leave","room","data"} out, and
 * "joined|otherjoin|full|leaved|bye|message" in; listener calls run on the main thread.
 */
object SignalingClient {

    interface Listener {
        fun onConnected()
        fun onConnecting()
        fun onDisconnected()
        fun onLocalUserJoined(roomKey: String?, userId: String?)
        fun onLocalUserLeave(roomKey: String?, userId: String?)
        fun onRemoteUserJoined(roomKey: String?)
        fun onRemoteUserLeave(roomKey: String?, userId: String?)
        fun onRoomFull(roomKey: String?, userId: String?)
        fun onMessage2(message: JSONObject?)
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * This client is shared by all connections, and connect falls back to a new one if init has
     * not run.
     */
    private var client: OkHttpClient? = null
    private var listener: Listener? = null
    private var socket: WebSocket? = null
    private var room: String? = null

    fun init(activity: Activity) {
        // The client is created at most once, so repeated init calls keep the same connection
        // pool.
        if (client == null) {
            client = OkHttpClient()
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun connect(url: String, room: String) {
        this.room = room
        listener?.onConnecting()
        val request = Request.Builder().url(url.replaceFirst("http", "ws")).build()
        socket = (client ?: OkHttpClient()).newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // join is sent from the socket thread as soon as the socket opens, before
                // onConnected runs on the main thread.
                webSocket.send(JSONObject().put("event", "join").put("room", room).toString())
                handler.post { listener?.onConnected() }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val json = JSONObject(text)
                // optString gives "" for a missing room or id, so the listener never receives null
                // for these two values.
                val roomKey = json.optString("room")
                val id = json.optString("id")
                handler.post {
                    // Unknown events are dropped without a callback, and a message event passes on
                    // only its data object, or null if the frame has none.
                    when (json.optString("event")) {
                        "joined" -> listener?.onLocalUserJoined(roomKey, id)
                        "otherjoin" -> listener?.onRemoteUserJoined(roomKey)
                        "full" -> listener?.onRoomFull(roomKey, id)
                        "leaved" -> listener?.onLocalUserLeave(roomKey, id)
                        "bye" -> listener?.onRemoteUserLeave(roomKey, id)
                        "message" -> listener?.onMessage2(json.optJSONObject("data"))
                    }
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close with the same code so the socket can reach onClosed.
                webSocket.close(code, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                handler.post { listener?.onDisconnected() }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // A failed or broken connection is reported to the listener the same way as a
                // clean close.
                handler.post { listener?.onDisconnected() }
            }
        })
    }

    fun sendJson(json: JSONObject) {
        // Nothing is sent before connect or after close, because socket is null then.
        socket?.send(JSONObject().put("event", "message").put("room", room).put("data", json).toString())
    }

    fun close() {
        // leave is queued before the normal closure code 1000, and OkHttp sends frames already
        // queued before the close frame.
        socket?.send(JSONObject().put("event", "leave").put("room", room).toString())
        socket?.close(1000, null)
        // Clearing the socket turns later sendJson and close calls into no-ops until the next
        // connect.
        socket = null
    }
}
