/*
 * Groups a user's account, app identity, locale, tokens and devices into one value with generated
 * equals, hashCode and copy.
 */
package net.jalvinex.wansviewplus.support.core.bean

/**
 * The devices list stays mutable and may hold nulls, and copy shares that same list.
 */
data class UserInfoBean(
        val username: String,
        val appName: String,
        val appVersion: String,
        val appVendorCode: String,
        val appCountryCode: String,
        val locale: String,
        val localtz: Int,
        val accessToken: String,
        val signToken: String,
        val cloudStorAgreementUrl: String,
        val devices: MutableList<CmdDeviceInfoBean?>
)
