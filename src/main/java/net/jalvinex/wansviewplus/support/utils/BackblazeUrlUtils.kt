/*
 * Top-level functions, exposed to Java under the name BackblazeUrlUtils, that swap the backblazeb2
 * host suffix for a host chosen by build flavor. They also hold a volatile flag that rewriteUrl
 * sets on its first call and that callers can read or reset.
 */
@file:JvmName("BackblazeUrlUtils")

package net.jalvinex.wansviewplus.support.utils

import net.jalvinex.wansviewplus.support.core.api.ApiConfig
import java.io.UnsupportedEncodingException

/**
 * The flag has no effect on how URLs are rewritten.
 */
@Volatile
private var isInit = false

/**
 * Rewrites backblazeb2 urls to the storage host of the current build.
 */
fun rewriteUrl(url: String): String {
    var result = url
    if (!isInit) {
        isInit = true
    }
    try {
        // Every occurrence of the suffix is replaced. A URL without it comes back unchanged, and
        // builds that match neither flavor check get the third host.
        result = if (ApiConfig.isVendorAlphaFlavor()) {
            result.replace(".backblazeb2.com", ".storage-one.example")
        } else if (ApiConfig.isVendorBetaFlavor()) {
            result.replace(".backblazeb2.com", ".storage-two.example")
        } else {
            result.replace(".backblazeb2.com", ".storage-three.example")
        }
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
    }
    return result
}

fun isInitialized() = isInit

fun setInitialized(initialized: Boolean) {
    isInit = initialized
}
