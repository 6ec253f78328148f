/*
 * Runs the sign-in screen for email and password, plus a Google sign-in path that ends in a server
 * login. initData binds the activity and view model to the layout, fills in the email from the
 * launching intent or the last stored account, and builds the Google client that signInWithGoogle
 * uses. A Google account comes from either the sign-in intent handled in onActivityResult or a
 * silent sign-in. It goes through handleSignInResult to loginWithAccount, which sends its id and
 * ID token to the server. A Google or server failure signs out of Google, and success opens
 * HomeActivity and finishes this screen.
 */
package net.jalvinex.wansviewplus.main.account

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import net.jalvinex.base.activity.BaseVMActivity
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.databinding.ActivitySigninBinding
import net.jalvinex.wansviewplus.main.account.viewmodel.SigninViewModel
import net.jalvinex.wansviewplus.main.home.HomeActivity
import net.jalvinex.wansviewplus.main.test.DiagnosedActivity
import net.jalvinex.wansviewplus.support.core.api.ApiConfig
import net.jalvinex.wansviewplus.support.core.api.ResultCallback
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit
import net.jalvinex.wansviewplus.support.core.bean.SigninBean
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog
import net.jalvinex.wansviewplus.support.tools.account.AccountManager
import net.jalvinex.wansviewplus.support.tools.Logger
import net.jalvinex.wansviewplus.support.utils.ToastUtils

class SigninActivity : BaseVMActivity<ActivitySigninBinding, SigninViewModel>() {
    /**
     * True when launched to switch accounts; the account field then gets focus and no email is
     * filled in.
     */
    private var switchAccount = false
    private lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Account passed in the "account" extra; when empty, initData falls back to the last stored
     * account.
     */
    private var accountName: String? = null

    /**
     * Passes true as the last flag and finishes, so going back does not return to this screen.
     */
    fun openPhoneSignIn() {
        SigninPhoneActivity.start(this, null, null, null, true)
        finish()
    }

    companion object {
        /**
         * The "account" and "isSwitch" keys must match the ones read in initData and onNewIntent.
         */
        fun start(context: Context, account: String?, isSwitch: Boolean) {
            val intent = Intent(context, SigninActivity::class.java)
            intent.putExtra("account", account)
            intent.putExtra("isSwitch", isSwitch)
            context.startActivity(intent)
        }
    }

    override fun getViewModelClass(): Class<SigninViewModel> {
        return SigninViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_signin
    }

    override fun initData() {
        binding.setActivity(this)
        binding.setViewModel(viewModel)
        // Posts 1, then 3 for the email-only flavor; both are postValue calls, so the later value
        // is the one that stays.
        viewModel.statusCode.postValue(1)
        if (ApiConfig.isEmailOnlyFlavor()){
            viewModel.statusCode.postValue(3)
        }
        if (intent != null) {
            switchAccount = intent.getBooleanExtra("isSwitch", false)
            accountName = intent.getStringExtra("account")
        }
        // Switch mode leaves the email unset; otherwise the intent account wins, and only when it
        // is empty is the last stored account used, with focus moved to the password field.
        if (switchAccount) {
            binding.etAccount.requestFocus()
        } else {
            if (TextUtils.isEmpty(accountName)) {
                val lastAccountEmail = AccountManager.getInstance().getLastAccount()
                if (!TextUtils.isEmpty(lastAccountEmail)) {
                    viewModel.email.value = lastAccountEmail
                    binding.etPassword.requestFocus()
                }
            } else {
                viewModel.email.value = accountName
            }
        }

        // The ID token requested here is what loginWithAccount sends to the server with the
        // account id.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    /**
     * Unlike initData, this sets the email straight from the extra, even when it is null, and
     * never falls back to the last stored account.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null){
            switchAccount = intent.getBooleanExtra("isSwitch", false)
            viewModel.email.value = intent.getStringExtra("account")
        }
        if (switchAccount) {
            binding.etAccount.requestFocus()
        } else {
            if (!TextUtils.isEmpty(viewModel.email.value)) {
                binding.etPassword.requestFocus()
            }
        }
    }

    fun openDiagnosis() {
        DiagnosedActivity.start(this, 0)
    }

    fun openForgotPassword() {
        startActivity(Intent(this, ForgotPasswordActivity::class.java))
    }

    fun openSignUp() {
        startActivity(Intent(this, SignupActivity::class.java))
    }

    /**
     * With no account signed in, starts the interactive flow under request code 3; otherwise
     * refreshes the existing account through a silent sign-in.
     */
    fun signInWithGoogle() {
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        val account = GoogleSignIn.getLastSignedInAccount(this)
        if (account == null) {
            val signInIntent = googleSignInClient.signInIntent
            startActivityForResult(signInIntent, 3)
        } else {
            Logger.log(logTag, "displayName:" + account!!.displayName
                    + "\ngivenName:" + account!!.givenName
                    + "\nfamilyName:" + account!!.familyName
                    + "\nemail:" + account!!.email
                    + "\nid:" + account!!.id)
            googleSignInClient.silentSignIn()
                    .addOnCompleteListener(this, OnCompleteListener { handleSignInResult(it) })
        }
    }

    /**
     * The loading dialog is keyed "LOADING", and both outcomes dismiss it with the same key before
     * moving on.
     */
    private fun loginWithAccount(id: String?, idToken: String?){
        LoadingDialog.getInstance().show("LOADING", this)
        UserApiUnit(this).signinWithGoogle(id, idToken, object : ResultCallback<SigninBean> {
            override fun onSuccess(resp: SigninBean?) {
                LoadingDialog.getInstance().dismiss("LOADING", 0)
                startActivity(Intent(this@SigninActivity, HomeActivity::class.java))
                finish()
            }

            override fun onFail(errno: Int, msg: String?) {
                LoadingDialog.getInstance().dismiss("LOADING", 0)
                ToastUtils.show(msg)
                // Signing out after a server failure means the next signInWithGoogle call starts
                // the interactive flow again.
                signOutGoogle()
            }
        })
    }

    private fun signOutGoogle() {
        googleSignInClient!!.signOut()
                .addOnCompleteListener(this /* Activity */,
                        OnCompleteListener<Void?> {
                            Logger.log(logTag, "googleSignOut")
                        })
    }

    /**
     * getResult throws ApiException when the task failed; a null account does nothing at all.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount?>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            // Signed in successfully, sign in to the server with the Google account.
            if (account != null) {
                Logger.log(logTag, "displayName:" + account!!.displayName
                        + "\ngivenName:" + account!!.givenName
                        + "\nfamilyName:" + account!!.familyName
                        + "\nemail:" + account!!.email
                        + "\nid:" + account!!.id)
                loginWithAccount(account.id, account.idToken)
            }
        } catch (e: ApiException) {
            Logger.log(logTag, "signInResult:failed code=" + e.message)
            // Turns the numeric Google status into readable text for the toast.
            ToastUtils.show(GoogleSignInStatusCodes.getStatusCodeString(e.statusCode))
            // Sign out of Google after the failed attempt.
            signOutGoogle()

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 3 must match the request code used in signInWithGoogle.
        if (requestCode == 3) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    /**
     * Any response delivered here opens the home screen and closes sign-in.
     */
    override fun onResponse(responseBean: Any?) {
        startActivity(Intent(this@SigninActivity, HomeActivity::class.java))
        finish()
    }

    /**
     * Messages over 50 characters go to a snackbar, and shorter ones go to lastError. For example,
     * a 60-character message shows as a snackbar. Always returns true.
     */
    override fun showErrorMessage(message: String?): Boolean {
        if (message != null) {
            if (message.length > 50) {
                ToastUtils.showSnackbar(binding.etAccount, message)
            } else {
                viewModel.lastError.postValue(message)
            }
        }
        return true
    }
}
