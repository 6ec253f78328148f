package net.jalvinex.wansviewplus.webrtc

import android.net.Uri
import java.util.Locale
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.utils.PreferenceStore

/**
 * Regional signaling server URLs and ICE servers, selected by country/continent.
 */
object RegionServers {

    private val serverUrls = mapOf(
        "JP" to "https://203.0.113.10:10001",
        "CN" to "https://203.0.113.11:10001",
        "CEU" to "https://203.0.113.12:10001",
        "CNA" to "https://203.0.113.13:10001"
    )

    // ICE servers per region — STUN + TURN
    private val iceServers = mapOf(
        "JP" to listOf("stun:203.0.113.10", "turn:203.0.113.10"),
        "CN" to listOf("stun:203.0.113.11", "turn:203.0.113.11"),
        "CEU" to listOf("stun:203.0.113.12", "turn:203.0.113.12"),
        "CNA" to listOf("stun:203.0.113.13", "turn:203.0.113.13")
    )

    /**
     * Get the regional server URL based on detected country/continent
     */
    fun getServerUrl(country: String, continent: String): String {
        // Try exact country match first (uppercase)
        val normalizedCountry = country.uppercase()
        // Country first, then continent, then "CNA". The !! holds only while "CNA" stays a key
        // here.
        return localHost(serverUrls[normalizedCountry]
            ?: serverUrls[continent.uppercase()]
            ?: serverUrls["CNA"]!!)  // Fallback to default
    }

    /**
     * Get ICE servers for WebRTC configuration based on region
     */
    fun getIceServers(country: String, continent: String): List<String> {
        val normalizedCountry = country.uppercase()
        // Same order and fallback as getServerUrl; keep both maps' keys matching.
        return (iceServers[normalizedCountry]
            ?: iceServers[continent.uppercase()]
            ?: iceServers["CNA"]!!).map { localHost(it) }
    }

    /**
     * The "APP" setting WEBRTC_HOST (e.g. http://127.0.0.1:8080) replaces the regional server's scheme,
     * host and port, and the ICE servers' host, in runs on this machine.
     */
    private fun localHost(address: String): String {
        val server = PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("WEBRTC_HOST", "") as String
        return if (server.isEmpty()) address else address.replace(Regex("https://203\\.0\\.113\\.\\d+:\\d+"), server)
            .replace(Regex("203\\.0\\.113\\.\\d+"), Uri.parse(server).host!!)
    }

    /**
     * Map country code to continent/region code if needed
     */
    fun normalizeRegion(country: String, continent: String): String {
        // uppercase() uses the invariant locale, so "cn" matches in any device locale.
        val normalizedCountry = country.uppercase()

        // Direct region codes
        if (normalizedCountry in listOf("JP", "CN", "CEU", "CNA")) {
            return normalizedCountry
        }

        // Continent codes - use directly
        val normalizedContinent = continent.uppercase()
        // Example: country "de", continent "ceu" gives "CEU". Keep this list in step with the map
        // keys.
        if (normalizedContinent in listOf("JP", "CN", "CEU", "CNA")) {
            return normalizedContinent
        }

        // Default region
        return "CNA"
    }

}
