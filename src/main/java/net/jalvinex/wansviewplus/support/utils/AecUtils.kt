/*
 * Binds native echo-cancellation and denoise functions from the "speex" library, which is loaded
 * when the object is first touched. initialize and release guard the native init/destroy pair with
 * the isInit flag, so repeated calls do nothing. cancellation and deNoise call straight into
 * native code and do not check that flag.
 */
package net.jalvinex.wansviewplus.support.utils

import net.jalvinex.wansviewplus.support.tools.Logger

object AecUtils {

    private var isInit = false

    private external fun aecInit(sampleRate: Int, channels: Int)

    private external fun destroy()

    init {
        System.loadLibrary("speex")
    }

    fun release() {
        if (isInit) {
            Logger.d("AecUtils","AecUtils---------deInit----")
            isInit = false
            destroy()
        }
    }


    /**
     * aec init
     * @param sampleRate 采样率
     * @param channels 通道结构
     */
    fun initialize(sampleRate: Int, channels: Int) {
        if (!isInit) {
            Logger.d("AecUtils","AecUtils---------init----")
            // The flag is set before the native call, so a second initialize never reaches aecInit
            // again. New parameters only take effect after release.
            isInit = true
            aecInit(sampleRate, channels)
        }
    }

    external fun cancellation(echo: ByteArray, refe: ByteArray): ByteArray

    external fun deNoise(buffer: ByteArray): Int
}
