/*
 * Decides whether the app needs an update and opens a download source. checkUpdate picks the
 * "android" entry of a version response, compares its version name with the installed one part by
 * part, and turns its priority into a level of 0, 4 or 9. openAppDownload first tries installed
 * store apps. If none opens, it chooses Tencent's store for CN/HK/TW/MO and Google Play otherwise.
 * When that store app is missing, it falls back to a web URL from the version entry or to a fixed
 * default.
 */
package net.jalvinex.wansviewplus.support.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.core.bean.start.AppVersionBean
import net.jalvinex.wansviewplus.support.tools.Logger

object AppUpdateUtils {
    /**
     * Only the "google" and "tencent" entries are read in this object.
     */
    private val MARKET_PACKAGES: Map<String, List<String>> = mapOf(
        "google" to listOf("com.android.vending"),
        "huawei" to listOf("com.huawei.appmarket"),
        "xiaomi" to listOf("com.xiaomi.market"),
        "tencent" to listOf("com.tencent.android.qqdownloader"),
        "oppo" to listOf("com.oppo.market", "com.heytap.market")
    )

    /**
     * A failure to start the activity, for example when no app handles the URL, shows a toast and
     * is not thrown.
     */
    private fun openUrl(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show(R.string.common_error)
        }
    }

    /**
     * Opens the details page of a fixed package id inside the given store app. Exceptions from
     * startActivity reach the caller.
     */
    private fun openMarketApp(context: Context, packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("market://details?id=net.jalvinex.septekon")
        intent.setPackage(packageName)
        context.startActivity(intent)
    }

    fun openAppDownload(context: Context, versionBean: AppVersionBean.Version) {
        val markets = MARKET_PACKAGES["google"]
        if (markets != null) {
            markets.forEach {
                // The first installed store that launches ends the method. A failed launch is
                // logged, and the loop moves on to the country-based fallback.
                if (isPackageInstalled(context, it)) {
                    try {
                        openMarketApp(context, it)
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            val countryCode = MainApplication.getInstance().getCountry2().uppercase()
            if (countryCode == "CN" || countryCode == "HK" || countryCode == "TW" || countryCode == "MO") {
                val appBao = MARKET_PACKAGES["tencent"]!!.first()
                if (isPackageInstalled(context, appBao)) {
                    openMarketApp(context, appBao)
                } else {
                    // The first site entry with urlType "appbao" and a non-empty url is used. A
                    // null list, a missing entry or an empty url all give the default.
                    val webUrl = versionBean.appWebSites?.firstOrNull { it.urlType == "appbao" }?.url
                        ?.takeIf { it.isNotEmpty() }
                        ?: "https://a.app.qq.com/o/simple.jsp?pkgname=net.jalvinex.septekon"
                    openUrl(context, webUrl)
                }
            } else {
                val googlePlay = MARKET_PACKAGES["google"]!!.first()
                if (isPackageInstalled(context, googlePlay)) {
                    openMarketApp(context, googlePlay)
                } else {
                    val webUrl = versionBean.appWebSites?.firstOrNull { it.urlType == "googleplay" }?.url
                        ?.takeIf { it.isNotEmpty() }
                        ?: "https://play.google.com/store/apps/details?id=net.jalvinex.septekon"
                    openUrl(context, webUrl)
                }
            }
        } else {
            val countryCode = MainApplication.getInstance().getCountry2().uppercase()
            var urlType: String
            var defaultUrl: String
            // The same country rule as above picks which site entry to look for and which default
            // to use.
            if (countryCode == "CN"
                || countryCode == "HK"
                || countryCode == "TW"
                || countryCode == "MO"
            ) {
                urlType = "appbao"
                defaultUrl =
                    "https://a.app.qq.com/o/simple.jsp?pkgname=net.jalvinex.septekon"
            } else {
                urlType = "googleplay"
                defaultUrl =
                    "https://play.google.com/store/apps/details?id=net.jalvinex.septekon"
            }
            val webUrl = versionBean.appWebSites?.firstOrNull { it.urlType == urlType }?.url
                ?.takeIf { it.isNotEmpty() }
                ?: defaultUrl
            openUrl(context, webUrl)
        }
    }


    /**
     * On API 28 and later, longVersionCode holds versionCodeMajor in its upper 32 bits, and the
     * mask keeps only the lower versionCode. Any lookup failure returns Int.MAX_VALUE.
     */
    fun getVersionCode(context: Context): Int {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                (packageInfo.longVersionCode and 0xFFFFFFFF).toInt()
            } else {
                packageInfo.versionCode
            }
        } catch (e: Exception) {
            // ignore
        }
        return Int.MAX_VALUE
    }

    /**
     * Returns an empty string if the package lookup throws.
     */
    fun getVersionName(context: Context): String {
        try {
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            // ignore
        }
        return ""
    }

    /**
     * Scans the installed-package list linearly. Any exception during the lookup makes the result
     * false.
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        try {
            val packages =
                context.packageManager.getInstalledPackages(0)
            packages.forEach {
                if (TextUtils.equals(it.packageName, packageName)) {
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Compares dot-separated parts, treating missing parts as "0". Two numeric parts compare as
     * numbers; otherwise the parts compare as strings. For example, "1.2" vs "1.2.0" gives 0, and
     * "1.2a" vs "1.2b" compares "2a" with "2b" as text. Only the sign of the first nonzero
     * difference matters.
     */
    private fun compareVersionNames(a: String, b: String): Int {
        val pa = a.split(".")
        val pb = b.split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrNull(i) ?: "0"
            val y = pb.getOrNull(i) ?: "0"
            val nx = x.toLongOrNull()
            val ny = y.toLongOrNull()
            val c = if (nx != null && ny != null) nx.compareTo(ny) else x.compareTo(y)
            if (c != 0) return c
        }
        return 0
    }

    /**
     * Returns the update level (0 means no update) together with the android entry. The entry
     * comes back even when the level is 0, and it is null when the response or the entry is
     * missing.
     */
    fun checkUpdate(
        context: Context,
        response: AppVersionBean?,
    ): Pair<Int, AppVersionBean.Version?> {
        var result = 0
        var bean: AppVersionBean.Version? = null
        try {
            // Only an entry whose os is exactly "android" counts.
            bean = response?.apps?.firstOrNull { TextUtils.equals("android", it.os) }
            if (bean != null) {
                val verName = AppUpdateUtils.getVersionName(context)
                Logger.d(
                    "VersionLog", """
                     cur:${verName}
                     new:${bean.versionName}
                     must:${bean.priority}
                     """.trimIndent()
                )

                // Parts are compared as numbers: "1.10" counts as newer than "1.9".
                if (compareVersionNames(bean.versionName, verName) > 0) {
                    result = when (bean.priority) {
                        "9" -> 9
                        "4" -> {
                            // The first six digits of the version's last part, prefixed with
                            // "20", form the build date, e.g. "2.0.21120106" gives "20211201". A
                            // shorter part throws, and the result stays 0.
                            if (TimeUtils.daysBetween(
                                    "20" + verName.substringAfterLast(".").slice(IntRange(0, 5)),
                                    bean.releaseDate
                                ) < bean.mustUpgradeBeforeDays && !bean.mustUpgradeVersions.contains(
                                    verName
                                )
                            ) {
                                // 4 only while the day count from TimeUtils.daysBetween is below
                                // mustUpgradeBeforeDays and the current version is not listed in
                                // mustUpgradeVersions. For example, with a limit of 30, a count of
                                // 10 gives 4 and a count of 45 gives 9.
                                4
                            } else {
                                9
                            }
                        }
                        else -> 0
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception also keeps bean as it was assigned, so the caller can still get the
            // entry with level 0.
            e.printStackTrace()
        }
        Logger.d("VersionLog", "isNeedUpdate:$result")
        return Pair(result, bean)
    }
}
