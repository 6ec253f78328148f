/*
 * Signs a stored account back in after a strong biometric check, with a menu to switch account or
 * use a password instead. initView must run before initData, because initData writes to the name
 * view and the MoreLoginDialog that initView creates. initData reads the user name, sets the
 * dialog texts, builds the prompt and shows it at once. On success, loginWithSavedCredentials
 * either signs in with the stored username and password or, when an access token is already
 * stored, goes straight to HomeActivity.
 */
package net.jalvinex.wansviewplus.main.account

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import java.util.concurrent.Executor
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity
import net.jalvinex.wansviewplus.main.home.HomeActivity
import net.jalvinex.wansviewplus.support.core.api.ApiConfig
import net.jalvinex.wansviewplus.support.core.api.ResultCallback
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit
import net.jalvinex.wansviewplus.support.core.bean.SigninBean
import net.jalvinex.wansviewplus.support.customview.dialog.MoreLoginDialog
import net.jalvinex.wansviewplus.support.tools.account.AccountManager
import net.jalvinex.wansviewplus.support.utils.ToastUtils

class SigninBiometricActivity : BaseTittleActivity() {
    companion object {
        fun start(context: Context, userName: String?){
            val intent = Intent(context, SigninBiometricActivity::class.java)
            intent.putExtra("userName", userName)
            context.startActivity(intent)
        }
    }

    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    /**
     * Read from the "userName" extra with a non-null assertion; the menu actions pass it on to the
     * next screen.
     */
    private lateinit var userName: String
    private lateinit var signinMoreDialog: MoreLoginDialog

    private lateinit var userNameTextView: TextView

    override fun enableSwipeBack(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_signin_biometric
    }

    override fun hasTittle(): Boolean {
        return false
    }

    override fun initData() {
        if (intent != null){
            userName = intent.getStringExtra("userName")!!
            // Third-party accounts get only the switch-account text, and the name label is left
            // unset.
            if (AccountManager.getInstance().isThirdPartyAccount()) {
                signinMoreDialog.setSwitchAccountText(resources.getString(R.string.login_switch_account))
            } else {
                signinMoreDialog.setPasswordModeText(resources.getString(R.string.login_mode_password))
                signinMoreDialog.setSwitchAccountText(resources.getString(R.string.login_switch_account))
                if (AccountManager.getInstance().isPhoneAccount()) {
                    // Phone accounts drop the first four characters, so a 12-character value shows
                    // its last 8.
                    userNameTextView.setText(userName.substring(4))
                } else {
                    userNameTextView.setText(userName)
                }
            }
        }

        // The main executor runs the callbacks below on the UI thread, where snackbars and
        // activity starts are allowed.
        executor = ContextCompat.getMainExecutor(this)
        biometricPrompt = BiometricPrompt(this, executor,
                object : BiometricPrompt.AuthenticationCallback() {
                    // Errors only show their message and do not reopen the prompt;
                    // startBiometricLogin has to be called again.
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        ToastUtils.showSnackbar(getContentView(), errString.toString())
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        super.onAuthenticationSucceeded(result)

                        loginWithSavedCredentials()
                    }

                    // Called for a biometric that does not match; the prompt stays open for
                    // another try.
                    override fun onAuthenticationFailed() {
                        super.onAuthenticationFailed()
                        ToastUtils.showSnackbar(getContentView(), R.string.login_touchid_cannot_use)
                    }
                })

        // With only BIOMETRIC_STRONG allowed, a negative button is required and no
        // device-credential fallback is offered; setConfirmationRequired(false) skips the extra
        // tap after a passive match.
        promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(resources.getString(R.string.touch_id_show_content))
                .setDescription(resources.getString(R.string.touch_id_enable_title))
                .setNegativeButtonText(resources.getString(R.string.common_cancel))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .setConfirmationRequired(false)
                .build()
        startBiometricLogin(getContentView())
    }

    override fun initListener() {
        signinMoreDialog.setListener(object : MoreLoginDialog.OnItemClickListener(){
            override fun onSwitchAccount() {
                // The beta CN flavor opens phone sign-in with no account, and other flavors open
                // email sign-in in switch mode with this user name; either way this screen
                // finishes.
                if (ApiConfig.isVendorBetaCnFlavor()){
                    SigninPhoneActivity.start(this@SigninBiometricActivity, null, null, null, true)
                }else{
                    SigninActivity.start(this@SigninBiometricActivity, userName, true)
                }
                finish()
            }

            override fun onPasswordLogin() {
                SigninTwiceActivity.start(this@SigninBiometricActivity, userName)
                finish()
            }
        })
    }

    override fun initView() {
        userNameTextView = findViewById<View>(R.id.tv_userName) as TextView
        signinMoreDialog = MoreLoginDialog(this)
    }

    fun moreLogin(v: View){
        // Avoids showing the same dialog twice.
        if (!signinMoreDialog.isShowing) {
            signinMoreDialog.show()
        }
    }

    /**
     * Ignores v and shows the prompt built in initData.
     */
    fun startBiometricLogin(v: View){
        biometricPrompt.authenticate(promptInfo)
    }

    fun loginWithSavedCredentials(){
        // An empty stored token means a server sign-in with the stored credentials, with the
        // progress dialog keyed "SIGNIN" and timed by http_timeout; failure stays on this screen
        // with a snackbar.
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccessToken())){
            progressDialogManager.showWithTimeout("SIGNIN",this, this.getResources().getInteger(R.integer.http_timeout))
            val username = AccountManager.getInstance().getUserName()
            val pwd = AccountManager.getInstance().getAccountInfo().password
            UserApiUnit(this).signin(username, pwd, object: ResultCallback<SigninBean> {
                override fun onSuccess(resp: SigninBean?) {
                    progressDialogManager.dismiss("SIGNIN", 0)
                    val intent = Intent(this@SigninBiometricActivity, HomeActivity::class.java)
                    startActivity(intent)

                    finish()
                }

                override fun onFail(errno: Int, msg: String) {
                    progressDialogManager.dismiss("SIGNIN", 0)
                    ToastUtils.showSnackbar(getContentView(), msg)
                }
            })
        }else{
            // A stored token skips the server call entirely.
            val intent = Intent(this@SigninBiometricActivity, HomeActivity::class.java)
            startActivity(intent)

            finish()
        }
    }
}
