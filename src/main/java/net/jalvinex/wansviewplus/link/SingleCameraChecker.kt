/*
 * Reports whether a camera counts as a single camera; a null camera or the Jalvinex flavor always
 * yields false.
 */
package net.jalvinex.wansviewplus.link

import net.jalvinex.wansviewplus.support.core.api.ApiConfig
import net.jalvinex.wansviewplus.support.core.device.Camera

object SingleCameraChecker {

    fun isEligible(camera: Camera?): Boolean {
        if (camera == null || ApiConfig.isJalvinexFlavor()){
            return false
        }
        return camera.isSingleCamera
    }
}
