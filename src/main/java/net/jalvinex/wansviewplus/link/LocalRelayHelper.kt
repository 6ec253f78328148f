/*
 * Keeps one local relay per device id on a single Http2P2pAPI instance, which is launched once
 * when the object is first used. initRelay takes a link id from the session manager, initializes
 * and starts the relay, and records that id in a synchronized map; getLinkPort reads it back.
 * deinit tears the relay down unconditionally, while deinitIfUnused does so only when
 * DownloadRepository reports no valid task for that device.
 */
package net.jalvinex.wansviewplus.link

import android.util.ArrayMap
import com.p2p.Http2P2pAPI
import net.jalvinex.wansviewplus.download.DownloadRepository
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.tools.Logger
import java.util.Collections

object LocalRelayHelper {

    private val api: Http2P2pAPI = Http2P2pAPI()
    /**
     * Maps a device id to its link port; a key that is present means the relay is initialized.
     */
    private val linksMap = Collections.synchronizedMap(ArrayMap<String, Int>())

    init {
        api.localRly_launch()
        Logger.i("LocalRelayHelper", "localRly_launch")
    }

    /**
     * Returns -1 for a null id and 1 when the device already has a relay; otherwise it returns the
     * localRly_init result.
     */
    fun initRelay(deviceId: String?): Int {
        if (deviceId == null) {
            return -1
        }
        val relayIpc: Int
        if (linksMap[deviceId] == null) {
            val port = MainApplication.getInstance().sessionManager.nextLinkId()
            relayIpc = api.localRly_init(deviceId, port)
            api.localRly_startAPPT(deviceId)
            linksMap[deviceId] = port
            Logger.d("LocalRelayHelper", "localRly_init", relayIpc, deviceId, port)
        } else {
            relayIpc = 1
            Logger.i("LocalRelayHelper", "localRly_init_already")
        }

        return relayIpc
    }

    fun getLinkPort(deviceId: String?): Int {
        if (deviceId == null) {
            return -1
        }
        return linksMap[deviceId] ?: -1
    }

    fun deinit(deviceId: String?) {
        if (deviceId != null) {
            val cache = linksMap[deviceId]
            if (cache != null) {
                Logger.d("LocalRelayHelper", "localRly_deinit", deviceId)
                api.localRly_stopAPPT(deviceId)
                api.localRly_deinit(deviceId)
                linksMap.remove(deviceId)
            }
        }
    }

    fun deinitIfUnused(deviceId: String?) {
        if (deviceId != null) {
            val cache = linksMap[deviceId]
            if (cache != null) {
                // Keeps the relay alive while a download for this device still needs it.
                val hasValidDownload = DownloadRepository.getInstance().hasValidTaskForDevice(deviceId)
                if (!hasValidDownload) {
                    Logger.d("LocalRelayHelper", "localRly_deinit_safe", deviceId)
                    api.localRly_stopAPPT(deviceId)
                    api.localRly_deinit(deviceId)
                    linksMap.remove(deviceId)
                }
            }
        }
    }
}
