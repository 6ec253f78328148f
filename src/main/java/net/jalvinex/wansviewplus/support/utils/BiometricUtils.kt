/*
 * Keeps per-account biometric flags in the "ACCOUNT" preference store and checks whether strong
 * biometrics can be used. Each key is a fixed prefix followed by the account string, so each
 * account has its own settings.
 */
package net.jalvinex.wansviewplus.support.utils

import android.content.Context
import androidx.biometric.BiometricManager
import net.jalvinex.wansviewplus.support.tools.Logger
import net.jalvinex.wansviewplus.support.utils.PreferenceStore

object BiometricUtils {


    /**
     * Returns true only once per account. The first call stores the ask flag, and every later call
     * reads it back and returns false.
     */
    fun shouldAskBiometric(context: Context, account: String): Boolean {
        val askKey = String.format("ASK_USE_BIOMETRIC%1\$s", account)
        val ask = PreferenceStore.getInstance(context, "ACCOUNT")
            .get(askKey, false) as Boolean

        if (!ask) {
            PreferenceStore.getInstance(context, "ACCOUNT")
                .put(askKey, true)
            return true
        }
        return false
    }

    fun canUseBiometric(context: Context): Boolean {
        val biometricManager = BiometricManager.from(context)

        // Only the BIOMETRIC_STRONG class is checked. Any status other than success, such as no
        // hardware or nothing enrolled, gives false.
        return when (biometricManager.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG
        )) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                Logger.d("BiometricUtils", "App can authenticate using biometrics.")
                true
            }

            else -> {
                Logger.d("BiometricUtils", "App cant authenticate using biometrics.")
                false
            }
        }
    }

    fun setBiometricEnabled(context: Context, account: String, enabled: Boolean) {
        // The "USE_BIOMETRIC_" prefix differs from the "ASK_USE_BIOMETRIC" prefix, so the enabled
        // setting and the ask-once flag stay separate.
        val biometricKey = String.format("USE_BIOMETRIC_%1\$s", account)
        PreferenceStore.getInstance(context, "ACCOUNT")
            .put(biometricKey, enabled)
    }

    fun isBiometricEnabled(context: Context, account: String): Boolean {
        val biometricKey = String.format("USE_BIOMETRIC_%1\$s", account)
        // An account that has never been set reads as disabled.
        val value = PreferenceStore.getInstance(context, "ACCOUNT")
            .get(biometricKey, false) as Boolean

        return value
    }
}
