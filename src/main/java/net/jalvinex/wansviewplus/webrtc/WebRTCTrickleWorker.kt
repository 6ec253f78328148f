/*
 * Runs a one-off WebRTC connection test driven by the host's lifecycle: on create it joins a
 * signalling room whose id is the current minute and connects to a server picked by the account's
 * region. Room events and offer, answer and candidate messages drive one PeerConnection and its
 * data channel; ICE state changes start a timer, report success, or trigger up to three restarts
 * before reporting failure. All state lives in mutable fields shared by the signalling listener,
 * the peer observer, the SDP observers and the countdown timer. release() tears everything down,
 * reports failure if nothing was reported yet, and is reached from ON_DESTROY, a full room, or the
 * timer's finish.
 */
package net.jalvinex.wansviewplus.webrtc

import android.app.Activity
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.Gson
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import net.jalvinex.wansviewplus.support.tools.Logger
import net.jalvinex.wansviewplus.support.tools.account.AccountManager
import net.jalvinex.wansviewplus.support.utils.PreferenceStore
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.CandidatePairChangeEvent
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Only receives ON_CREATE and ON_DESTROY if an instance is added as an observer to a Lifecycle;
 * the Activity is held weakly, so context.get() may return null once it is gone.
 */
class WebRTCTrickleWorker(private val context: WeakReference<Activity>) : LifecycleObserver {
    companion object {
        private const val TAG = "WebRTCTrickleWorker"
        /**
         * Preference key for a persisted count of offers and answers received, shared across runs
         * of the app.
         */
        private const val KEY_WEBRTC_TRICKLE_TIMES = "WEBRTC_TRICKLE_TIME"
        private const val KEY_JOIN_WORKER_NAME = "APP"
        /**
         * Once the persisted count reaches 3, onCreate returns early and no test is ever set up
         * again.
         */
        private const val WEBRTC_TRICKLE_MAX_TIMES = 3
        private const val ICE_USERNAME = "TURN_USERNAME"
        private const val ICE_PASSWORD = "TURN_PASSWORD"
        private const val CONNECTION_RETRY_MAX = 3
        /**
         * In seconds; multiplied by 1000 where the countdown timer is built, giving a 60 000 ms
         * run after ICE connects.
         */
        private const val CONNECTION_TIMEOUT = 60L

        private const val WEBRTC_KEY_TYPE = "type"
        private const val WEBRTC_KEY_COUNTRY = "country"
        private const val WEBRTC_KEY_SDP = "sdp"

        private const val WEBRTC_TYPE_OFFER = "offer"
        private const val WEBRTC_TYPE_ANSWER = "answer"
        private const val WEBRTC_TYPE_CANDIDATE = "candidate"

        private const val RELAY = "relay"
        private const val P2P = "p2p"
    }

    private var rootEglBase: EglBase? = null
    private var peerConnectionFactory: PeerConnectionFactory? = null
    private var peerConnection: PeerConnection? = null
    private var dataChannel: DataChannel? = null
    private var connectionTimer: ConnectionTimer? = null
    /**
     * Set before any report is sent, so only the first success or failure report is made;
     * release() checks it to avoid a second failure report.
     */
    private var callReported = false

    private var signalServer: String? = null
    private var roomId: Long? = null
    /**
     * Holds a wall-clock timestamp while ICE is CHECKING, then is replaced by the elapsed
     * milliseconds once CONNECTED; for example CHECKING at 1000 and CONNECTED at 3500 leaves 2500.
     */
    private var callStartTime: Long = 0
    /**
     * Never reset, so it counts restarts over the whole life of the worker and is included in the
     * failure report.
     */
    private var retryCount = 0
    private var region: String? = null
    private val username = ICE_USERNAME
    private val password = ICE_PASSWORD

    private var workerState: WebRTCWorkerState = WebRTCWorkerState.INIT
    private var iceConnectionState: PeerConnection.IceConnectionState = PeerConnection.IceConnectionState.CHECKING
    /**
     * Starts as relay and is only changed once a selected candidate pair is reported.
     */
    private var candidateType: String = "relay"

    private val signalListener = SignalListener()
    private val peerObserver = PeerEventObserver()
    private val dataChannelObserver = DataChannelObserver()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        try {
            // Reads the persisted count of received offers and answers; the default 0 applies on
            // first run.
            val privacyWebRTCTrickleTimes = PreferenceStore.getInstance(context.get(), KEY_JOIN_WORKER_NAME)
                    .get(KEY_WEBRTC_TRICKLE_TIMES, 0) as Int
            if (privacyWebRTCTrickleTimes >= WEBRTC_TRICKLE_MAX_TIMES) {
                return
            }
            rootEglBase = EglBase.create()
            peerConnectionFactory = createPeerConnectionFactory()
            Logging.enableLogToDebugOutput(Logging.Severity.LS_VERBOSE)
            context.get()?.let { activity ->
                SignalingClient.init(activity)
                SignalingClient.setListener(signalListener)
            }
            signalServer = RegionServers.getServerUrl(
                AccountManager.getInstance().getUserInfo().region,
                AccountManager.getInstance().getUserInfo().continent
            )
            Logger.i(TAG, "Signaling Server：$signalServer")
            // Minutes since the epoch, so two devices starting within the same minute compute the
            // same room; 120 000 ms gives room 2, and 179 999 ms still gives 2.
            roomId = System.currentTimeMillis() / 1000 / 60
            Logger.i(TAG, "room id ：$roomId")
            // signalServer is non-null at this point, and restart() later reuses both this server
            // and roomId.
            SignalingClient.connect(signalServer!!, roomId.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        release()
    }

    private fun createPeerConnectionFactory(): PeerConnectionFactory {
        // Uses rootEglBase's context, so rootEglBase must be created first, as both onCreate and
        // restart do.
        val videoEncoderFactory = DefaultVideoEncoderFactory(rootEglBase!!.eglBaseContext, false, true)
        val videoDecoderFactory = DefaultVideoDecoderFactory(rootEglBase!!.eglBaseContext)

        // 初始化
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context.get())
                .setEnableInternalTracer(true)
                .createInitializationOptions())
        val builder = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(videoEncoderFactory)
                .setVideoDecoderFactory(videoDecoderFactory)
        // Passing null keeps the factory's default options.
        builder.setOptions(null)
        return builder.createPeerConnectionFactory()
    }

    private fun createPeerConnection(): PeerConnection? {
        try {
            Logger.i(TAG, "createPeerConnection...")

            // All URLs returned for the account's region and continent go into a single IceServer
            // entry that shares one username and password.
            val iceServerList = RegionServers.getIceServers(AccountManager.getInstance().getUserInfo().region,
                    AccountManager.getInstance().getUserInfo().continent)
            Logger.i(TAG, "StunServer Server：$iceServerList")
            // The username and password are the fixed constant strings from the companion object,
            // not values read at run time.
            val iceServer: List<PeerConnection.IceServer> = listOf(
                    PeerConnection.IceServer.builder(iceServerList)
                            .setUsername(username)
                            .setPassword(password)
                            .createIceServer()
            )
            val rtcConfig = PeerConnection.RTCConfiguration(iceServer)
            // Legacy RTP data channels (enableRtpDataChannel) are gone from libwebrtc since M97;
            // the channel created below is an SCTP one.
            if (peerConnectionFactory == null) {
                peerConnectionFactory = createPeerConnectionFactory()
            }
            // 创建连接
            val peerConnection = peerConnectionFactory!!.createPeerConnection(rtcConfig, peerObserver)
            // Returns null rather than throwing; callers either skip the step with ?. or hit !!
            // inside a try that swallows the exception.
            if (peerConnection == null) {
                Logger.e(TAG, "Failed to createPeerConnection !")
                return null
            }
            // 创建DataChannel
            if (dataChannel == null) {
                // The channel is created only while dataChannel is null, so a later connection
                // built without clearing the field gets no new channel; release() and restart()
                // both clear it.
                dataChannel = peerConnection.createDataChannel("msgChannel", DataChannel.Init())
                dataChannel!!.registerObserver(dataChannelObserver)
            }
            return peerConnection
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun startCall() {
        try {
            Logger.i(TAG, "Start Call, Wait ...")
            if (peerConnection == null) {
                peerConnection = createPeerConnection()
            }
            // 创建Offer
            peerConnection?.let { peerConnection ->
                val mediaConstraints = MediaConstraints()
                // No local tracks are added, so these constraints ask for audio and video sections
                // to receive from the remote side.
                mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
                mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
                mediaConstraints.optional.add(MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"))
                // The offer is sent to the peer from OfferSdpObserver.onCreateSuccess, not here.
                peerConnection.createOffer(OfferSdpObserver(peerConnection), mediaConstraints)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun answerCall() {
        try {
            Logger.i(TAG, "Answer Call, Wait ...")
            if (peerConnection == null) {
                peerConnection = createPeerConnection()
            }
            peerConnection?.let { peerConnection ->
                // 创建Answer
                val mediaConstraints = MediaConstraints()
                // Called right after setRemoteDescription is issued in handleOffer, without
                // waiting for that call's onSetSuccess.
                peerConnection.createAnswer(AnswerSdpObserver(peerConnection), mediaConstraints)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reportCallResult(connected: Boolean) {
        try {
            // Set first so that even if the report call throws, release() will not send a second,
            // failure report.
            callReported = true
            if (connected) {
                ConnectionReporter.report(
                    "success",
                    candidateType,
                    callStartTime.toInt()
                )
            } else {
                // A failure packs the account region, the peer's region from its last offer or
                // answer, the normalised region and the retry count into one space-separated
                // string, with "null" as the candidate type and 0 as the duration.
                ConnectionReporter.report(
                    "failure ${AccountManager.getInstance().getUserInfo().region} $region ${RegionServers.normalizeRegion(
                        AccountManager.getInstance().getUserInfo().region,
                        AccountManager.getInstance().getUserInfo().continent)} $retryCount",
                    "null",
                    0
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun release() {
        try {
            if (!callReported) {
                // Reached on destroy or timeout when no success was reported, making an
                // unconnected run count as a failure.
                reportCallResult(false)
            }
            // 取消超时定时器
            connectionTimer?.cancel()
            connectionTimer = null
            // 取消信令服务器
            SignalingClient.close()
            // WebRTC
            dataChannel?.unregisterObserver()
            dataChannel?.close()
            dataChannel = null
            peerConnection?.close()
            peerConnection?.dispose()
            peerConnection = null
            // Internal tracing is stopped and shut down before the factory is disposed; both are
            // static calls tied to the initialize call in createPeerConnectionFactory.
            peerConnectionFactory?.let { peerConnectionFactory ->
                PeerConnectionFactory.stopInternalTracingCapture()
                PeerConnectionFactory.shutdownInternalTracer()
                peerConnectionFactory.dispose()
            }
            peerConnectionFactory = null
            // Released last because the encoder and decoder factories were built on this EGL
            // context.
            rootEglBase?.release()
            rootEglBase = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun restart() {
        try {
            // Both fields are only set by a successful onCreate, so restart() before then does
            // nothing.
            if (signalServer == null || roomId == null) {
                return
            }
            // 重置参数
            try {
                // Resetting to 0 means the next CHECKING state starts a fresh measurement for this
                // attempt.
                callStartTime = 0
                // 取消信令服务器
                SignalingClient.close()
                workerState = WebRTCWorkerState.INIT
                // 取消超时定时器
                connectionTimer?.cancel()
                connectionTimer = null
                // WebRTC
                dataChannel?.unregisterObserver()
                dataChannel?.close()
                dataChannel = null
                // The connection, factory and EGL context are closed and disposed here, so the next
                // join or offer builds a new one from the new factory.
                val oldConnection = peerConnection
                val oldFactory = peerConnectionFactory
                val oldEglBase = rootEglBase
                // close runs now, while dispose of the connection, the factory and the EGL context
                // is posted to the main looper, so it happens after the ICE callback that can call
                // restart() has returned.
                oldConnection?.close()
                peerConnection = null
                peerConnectionFactory = null
                rootEglBase = null
                Handler(Looper.getMainLooper()).post {
                    oldConnection?.dispose()
                    oldFactory?.dispose()
                    oldEglBase?.release()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Fresh EGL context and factory replace the ones just cleared; createPeerConnection
            // will build the next connection from them when a join or message arrives.
            rootEglBase = EglBase.create()
            peerConnectionFactory = createPeerConnectionFactory()
            Logging.enableLogToDebugOutput(Logging.Severity.LS_VERBOSE)
            Logger.i(TAG, "Signaling Server：$signalServer")
            Logger.i(TAG, "room id ：$roomId")
            // Rejoins the same room with the same server; callReported, region and retryCount keep
            // their values across the restart.
            SignalingClient.connect(signalServer!!, roomId.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // region Signaling Server部分
    // 信令服务器处理的所有事件
    private inner class SignalListener: SignalingClient.Listener {
        override fun onConnected() {
            Logger.i(TAG, "Signal Server Connected !")
        }

        override fun onConnecting() {
            Logger.i(TAG, "Signal Server Connecting !")
        }

        override fun onDisconnected() {
            Logger.i(TAG, "Signal Server Disconnected !")
        }

        override fun onLocalUserJoined(roomKey: String?, userId: String?) {
            Logger.i(TAG, "local user joined, room:$roomKey")
            // A connection is built as soon as this side joins, so remote candidates or an offer
            // can be applied before the other side calls.
            workerState = WebRTCWorkerState.JOINED
            // 创建连接
            if (peerConnection == null) {
                peerConnection = createPeerConnection()
            }
        }

        override fun onLocalUserLeave(roomKey: String?, userId: String?) {
            Logger.i(TAG, "local user leave, room:$roomKey")
            workerState = WebRTCWorkerState.LEAVE
        }

        override fun onRemoteUserJoined(roomKey: String?) {
            Logger.i(TAG, "Remote User Joined, room:$roomKey")
            // After a remote leave the connection was disposed, so a rejoin needs a new one;
            // startCall below would also create it if still null.
            if (workerState == WebRTCWorkerState.JOIN_UNBIND && peerConnection == null) {
                peerConnection = createPeerConnection()
            }
            workerState = WebRTCWorkerState.JOIN_CONN
            // 开始呼叫
            startCall()
        }

        override fun onRemoteUserLeave(roomKey: String?, userId: String?) {
            Logger.i(TAG, "Remote User Leave, room:$roomKey")
            // Marking the state JOIN_UNBIND lets onRemoteUserJoined know a new connection is
            // needed when the peer comes back.
            workerState = WebRTCWorkerState.JOIN_UNBIND
            // 关闭连接
            peerConnection?.close()
            peerConnection?.dispose()
            peerConnection = null
        }

        override fun onRoomFull(roomKey: String?, userId: String?) {
            Logger.i(TAG, "Room $roomKey is Full")
            // A full room ends the run; callReported is set first so release() sends no failure
            // report for it.
            workerState = WebRTCWorkerState.LEAVE
            // 房间已满，返回空闲状态
            callReported = true
            release()
        }

        private fun handleCandidate(message: JSONObject) {
            Logger.i(TAG, "Receive Remote Candidate ...")
            if (peerConnection == null) {
                peerConnection = createPeerConnection()
            }
            try {
                // Expects the same keys that onIceCandidate sends: "id" for the mid, "label" for
                // the m-line index and "candidate" for the SDP line.
                val candidate = IceCandidate(
                    message.getString("id"), message.getInt("label"), message.getString(
                        WEBRTC_TYPE_CANDIDATE
                    )
                )
                // If the connection could not be created, the !! throws and the catch drops this
                // candidate.
                peerConnection!!.addIceCandidate(candidate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun incrementTrickleCount() {
            try {
                // Read and write use the same store and key as the limit check in onCreate, so
                // every received offer or answer moves this device one step closer to the limit of
                // 3.
                val times = PreferenceStore.getInstance(context.get(), KEY_JOIN_WORKER_NAME)
                        .get(KEY_WEBRTC_TRICKLE_TIMES, 0) as Int
                PreferenceStore.getInstance(context.get(), KEY_JOIN_WORKER_NAME)
                        .put(KEY_WEBRTC_TRICKLE_TIMES, (times + 1))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun handleOffer(message: JSONObject) {
            // Counted before any parsing, so an offer that later fails still counts.
            incrementTrickleCount()
            Logger.i(TAG, "Receive Remote Call ...")
            if (peerConnection == null) {
                peerConnection = createPeerConnection()
            }
            try {
                val sdp: String = message.getString(WEBRTC_KEY_SDP)
                region = message.getString(WEBRTC_KEY_COUNTRY)
                // The peer's "country" field is stored in region so it appears in a failure
                // report.
                peerConnection!!.setRemoteDescription(SdpLogObserver(),
                    SessionDescription(SessionDescription.Type.OFFER, sdp))
                // 直接回复 answer
                answerCall()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun handleAnswer(message: JSONObject) {
            incrementTrickleCount()
            Logger.i(TAG, "Receive Remote Answer ...")
            if (peerConnection == null) {
                peerConnection = createPeerConnection()
            }
            try {
                val sdp: String = message.getString(WEBRTC_KEY_SDP)
                region = message.getString(WEBRTC_KEY_COUNTRY)
                peerConnection!!.setRemoteDescription(SdpLogObserver(),
                    SessionDescription(SessionDescription.Type.ANSWER, sdp))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onMessage2(message: JSONObject?) {
            try {
                Logger.i(TAG, "onMessage：$message")
                message?.let {
                    // A missing "type" key throws and is caught below; unknown types are only
                    // logged.
                    when (message.getString(WEBRTC_KEY_TYPE)) {
                        WEBRTC_TYPE_OFFER -> { handleOffer(message) }
                        WEBRTC_TYPE_CANDIDATE -> { handleCandidate(message) }
                        WEBRTC_TYPE_ANSWER -> { handleAnswer(message) }
                        else -> Logger.w(TAG, "Message type is invalid: ${message.getString(WEBRTC_KEY_TYPE)}")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    // endregion

    // region WebRTC部分
    // WebRTC接收到的消息
    private inner class PeerEventObserver: PeerConnection.Observer {
        override fun onSignalingChange(newState: PeerConnection.SignalingState?) {
            Logger.i(TAG, "onSignalingChange：$newState")
        }

        override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState?) {
            try {
                Logger.i(TAG, "onIceConnectionChange：$newState")
                newState?.let {
                    iceConnectionState = it
                    when(it) {
                        // CHECKING can recur after restart(), each time overwriting the start
                        // timestamp.
                        PeerConnection.IceConnectionState.CHECKING -> {
                            // 开始计时
                            callStartTime = System.currentTimeMillis()
                        }
                        PeerConnection.IceConnectionState.CONNECTED -> {
                            // Guarded so a later CONNECTED, such as after a brief disconnect,
                            // neither restarts the timer nor recomputes the elapsed time.
                            if (connectionTimer == null) {
                                // 开始超时定时器
                                Handler(Looper.getMainLooper()).post {
                                    // Posting to the main looper creates the CountDownTimer on a
                                    // thread with a Looper, which its internal Handler needs; ICE
                                    // callbacks arrive on a WebRTC thread.
                                    callStartTime = (System.currentTimeMillis() - callStartTime)
                                    connectionTimer = ConnectionTimer(CONNECTION_TIMEOUT * 1000, 1000)
                                    connectionTimer?.cancel()
                                    connectionTimer?.start()
                                }
                            }
                        }
                        PeerConnection.IceConnectionState.FAILED -> {
                            // Once a result is reported, further failures neither restart nor
                            // report again.
                            if (callReported) return
                            // With a limit of 3, the first three FAILED events each restart, and
                            // the fourth reports failure.
                            if (retryCount < CONNECTION_RETRY_MAX) {
                                retryCount++
                                Logger.i(TAG, "retry：$retryCount")
                                restart()
                            } else {
                                // 上报连接失败
                                reportCallResult(false)
                            }
                        }
                        else -> {

                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onIceConnectionReceivingChange(receiving: Boolean) {
            Logger.i(TAG, "onIceConnectionReceivingChange：$receiving")
        }

        override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState?) {
            Logger.i(TAG, "onIceGatheringChange：$newState")
        }

        override fun onIceCandidate(iceCandidate: IceCandidate?) {
            Logger.i(TAG, "onIceCandidate: ${Gson().toJson(iceCandidate)}")
            try {
                val json = JSONObject()
                json.put(WEBRTC_KEY_TYPE, WEBRTC_TYPE_CANDIDATE)
                // Builds the same JSON shape that handleCandidate reads on the other side, with
                // the "type" key set to the candidate type.
                json.put("label", iceCandidate?.sdpMLineIndex)
                json.put("id", iceCandidate?.sdpMid)
                json.put(WEBRTC_TYPE_CANDIDATE, iceCandidate?.sdp)
                SignalingClient.sendJson(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onIceCandidatesRemoved(iceCandidates: Array<out IceCandidate>?) {
            Logger.i(TAG, "onIceCandidatesRemoved: $iceCandidates")
            // Forwards the removed candidates straight back to the same connection.
            peerConnection?.removeIceCandidates(iceCandidates)
        }

        override fun onSelectedCandidatePairChanged(event: CandidatePairChangeEvent?) {
            event?.let { event1 ->
                try {
                    Logger.i(TAG, "onSelectedCandidatePairChanged: ${event.reason} \n remote:${event.remote} \n local:${event.local}")
                    // Takes the token after "typ" in the candidate line; for "... typ relay raddr
                    // ..." that is "relay". If "typ" is absent, indexOf gives -1 and the first
                    // token is used.
                    val localType = event1.local.sdp.split(" ")[event1.local.sdp.split(" ").indexOf("typ") + 1]
                    val remoteType = event1.remote.sdp.split(" ")[event1.remote.sdp.split(" ").indexOf("typ") + 1]
                    // Any relayed end marks the whole pair as relay; only host, srflx or prflx on
                    // both sides counts as p2p, and this value is what a success report carries.
                    candidateType = if (localType == RELAY || remoteType == RELAY) {
                        RELAY
                    } else {
                        P2P
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onAddStream(stream: MediaStream?) {
            Logger.i(TAG, "onAddStream: ${stream?.id}")
        }

        override fun onRemoveStream(stream: MediaStream?) {
            Logger.i(TAG, "onRemoveStream: ${stream?.id}")
        }

        override fun onDataChannel(dataChannel: DataChannel?) {
            Logger.i(TAG, "onDataChannel: ${dataChannel?.label()}")
        }

        override fun onRenegotiationNeeded() {
            Logger.i(TAG, "onRenegotiationNeeded")
        }

        override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {
            Logger.i(TAG, "onAddTrack: $streams")
        }
    }

    // WebRTC创建SDP时的回调
    open inner class SdpLogObserver: SdpObserver {
        override fun onCreateSuccess(description: SessionDescription?) {
            Logger.i(TAG, "SdpObserver: onCreateSuccess !")
        }

        override fun onSetSuccess() {
            Logger.i(TAG, "SdpObserver: onSetSuccess !")
        }

        override fun onCreateFailure(error: String?) {
            Logger.i(TAG, "SdpObserver: onCreateFailure：$error")
        }

        override fun onSetFailure(error: String?) {
            Logger.i(TAG, "SdpObserver: onSetFailure：$error")
        }
    }

    private inner class OfferSdpObserver(private val connection: PeerConnection): SdpLogObserver() {
        override fun onCreateSuccess(description: SessionDescription?) {
            Logger.i(TAG, "Create offer success: ${description?.description}")
            // The local description is set before the offer is sent, and the account region rides
            // along as "country" for the peer's failure reports.
            connection.setLocalDescription(SdpLogObserver(), description)
            val json = JSONObject()
            try {
                json.put(WEBRTC_KEY_TYPE, WEBRTC_TYPE_OFFER)
                // The remote side reads this key in handleOffer or handleAnswer.
                json.put(WEBRTC_KEY_SDP, description?.description)
                json.put(WEBRTC_KEY_COUNTRY, AccountManager.getInstance().getUserInfo().region)
                SignalingClient.sendJson(json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    private inner class AnswerSdpObserver(private val connection: PeerConnection): SdpLogObserver() {
        override fun onCreateSuccess(description: SessionDescription?) {
            Logger.i(TAG, "Create answer success：${description?.description}")
            // Mirrors OfferSdpObserver, but sends type answer in reply to a received offer.
            connection.setLocalDescription(SdpLogObserver(), description)
            val json = JSONObject()
            try {
                json.put(WEBRTC_KEY_TYPE, WEBRTC_TYPE_ANSWER)
                json.put(WEBRTC_KEY_SDP, description?.description)
                json.put(WEBRTC_KEY_COUNTRY, AccountManager.getInstance().getUserInfo().region)

                SignalingClient.sendJson(json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    // DataChannel监听
    private inner class DataChannelObserver : DataChannel.Observer {
        override fun onBufferedAmountChange(previousAmount: Long) {
            Logger.i(TAG, "DataChannel onBufferedAmountChange：$previousAmount")
        }

        override fun onStateChange() {
            // Reads the field rather than a passed-in channel, so after the field is cleared no
            // state is logged.
            dataChannel?.state()?.let {
                when(it) {
                    DataChannel.State.OPEN -> {
                        Logger.i(TAG, "DataChannel state: OPEN")
                    }
                    DataChannel.State.CONNECTING -> {
                        Logger.i(TAG, "DataChannel state: CONNECTING")
                    }
                    DataChannel.State.CLOSING -> {
                        Logger.i(TAG, "DataChannel state: CLOSING")
                    }
                    DataChannel.State.CLOSED -> {
                        Logger.i(TAG, "DataChannel state: CLOSED")
                    }
                }
            }
        }

        override fun onMessage(message: DataChannel.Buffer?) {
            message?.let { buffer ->
                val data: ByteBuffer = buffer.data
                // Copies the buffer's full capacity from its current position and decodes the
                // bytes as UTF-8, Kotlin's default for String(ByteArray).
                val bytes = ByteArray(data.capacity())
                data.get(bytes)
                Logger.i(TAG, "DataChannel receive：${String(bytes)}")
            }
        }
    }
    // endregion

    private inner class ConnectionTimer(millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // After the full 60 s the whole test is torn down; if success was reported during the
            // ticks, release() sends no failure report.
            release()
        }

        override fun onTick(millisUntilFinished: Long) {
            try {
                Logger.i(TAG, (millisUntilFinished / 1000).toString())

                // Ticks come once per second from 60 000 ms, so remaining time drops below 50 000
                // about ten seconds after connecting; success is reported then only if ICE is
                // still CONNECTED or COMPLETED, and only once.
                if (millisUntilFinished < 50000 &&
                        (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED || iceConnectionState == PeerConnection.IceConnectionState.COMPLETED) &&
                        !callReported) {
                    reportCallResult(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
