package net.jalvinex.base.common

object ObjectCopier {
    /** A calling code as the four-digit account prefix, e.g. "86" -> "0086". */
    @JvmStatic
    fun formatCountryCode(code: String): String = code.trim().removePrefix("+").padStart(4, '0')
}
