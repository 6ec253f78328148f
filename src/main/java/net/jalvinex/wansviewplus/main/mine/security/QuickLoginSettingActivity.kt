/*
 * Shows and changes which quick sign-in the current account uses. The choice lives in two flags:
 * USE_GESTURE<account> in the ACCOUNT preference store, and the biometric flag kept by
 * BiometricUtils. refresh sets the checked radio button from these flags on each resume and after
 * each change. setQuickLogin clears the gesture flag and sets the biometric one, while the gesture
 * row hands off to ModifyGestureActivity.
 */
package net.jalvinex.wansviewplus.main.mine.security

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioGroup
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity
import net.jalvinex.wansviewplus.support.tools.account.AccountManager
import net.jalvinex.wansviewplus.support.utils.BiometricUtils
import net.jalvinex.wansviewplus.support.utils.PreferenceStore
import net.jalvinex.wansviewplus.support.utils.ToastUtils

/**
 * Picks the account's quick sign-in: automatic, gesture (set in ModifyGestureActivity) or
 * fingerprint. One at a time; the start screen routes by them.
 */
class QuickLoginSettingActivity : BaseTittleActivity() {

    companion object launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, QuickLoginSettingActivity::class.java))
        }
    }

    /**
     * These are getters, so each use rereads the current account and the store.
     */
    private val account get() = AccountManager.getInstance().getAccount()
    private val store get() = PreferenceStore.getInstance(this, "ACCOUNT")

    override fun getLayoutId(): Int = R.layout.activity_quick_login_setting

    override fun initView() {
        toolbar.setTittle(R.string.me_quick_login)
        toolbar.setLeftImg(R.mipmap.ic_back)
        findViewById<View>(R.id.rb_auto_login).setOnClickListener { setQuickLogin(false) }
        // Nothing is stored here; the check is updated when onResume runs refresh after
        // ModifyGestureActivity.
        findViewById<View>(R.id.rb_gesture).setOnClickListener { ModifyGestureActivity.start(this) }
        findViewById<View>(R.id.rb_fingerprint).setOnClickListener {
            if (BiometricUtils.canUseBiometric(this)) {
                setQuickLogin(true)
            } else {
                ToastUtils.show(R.string.me_fingerprint_unavailable)
                // The radio button checks itself on the tap, so refresh moves the check back to
                // the stored choice.
                refresh()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun setQuickLogin(biometric: Boolean) {
        // For the account demo, the key is USE_GESTUREdemo.
        store.put("USE_GESTURE$account", false)
        BiometricUtils.setBiometricEnabled(this, account, biometric)
        refresh()
    }

    private fun refresh() {
        // Gesture wins over fingerprint, and with neither flag set, the automatic sign-in row is
        // checked.
        val checked = when {
            store.get("USE_GESTURE$account", false) as Boolean -> R.id.rb_gesture
            BiometricUtils.isBiometricEnabled(this, account) -> R.id.rb_fingerprint
            else -> R.id.rb_auto_login
        }
        findViewById<RadioGroup>(R.id.rg_quick_login).check(checked)
    }
}
