/*
 * Signs a user in with a phone number and password, and also offers Google sign-in. `start` packs
 * the account, country and switch flag into extras; `initData` and `onNewIntent` read them into
 * the view model's LiveData, choose which field gets focus, and fall back to a locale match when
 * no country was given. The layout binding calls the public open* methods and `signInWithGoogle`.
 * Picker and Google results come back through `onActivityResult`. The Google path runs
 * `handleSignInResult`, then `loginWithGoogle`, then either `HomeActivity` or a Google sign-out.
 * `mGoogleSignInClient` is only assigned in `initData`, so the Google methods depend on it having
 * run first.
 */
package net.jalvinex.wansviewplus.main.account

import android.app.Activity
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
import net.jalvinex.wansviewplus.databinding.ActivitySigninPhoneBinding
import net.jalvinex.wansviewplus.main.account.viewmodel.SigninPhoneViewModel
import net.jalvinex.wansviewplus.main.home.HomeActivity
import net.jalvinex.wansviewplus.main.test.DiagnosedActivity
import net.jalvinex.wansviewplus.support.core.api.ApiConfig
import net.jalvinex.wansviewplus.support.core.api.ResultCallback
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit
import net.jalvinex.wansviewplus.support.core.bean.SigninBean
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog
import net.jalvinex.wansviewplus.support.customview.materialEditText.MaterialEditText
import net.jalvinex.wansviewplus.support.tools.AccountHelper
import net.jalvinex.wansviewplus.support.tools.Logger
import net.jalvinex.wansviewplus.support.utils.ToastUtils

/**
 * SignIn页面
 */
class SigninPhoneActivity : BaseVMActivity<ActivitySigninPhoneBinding, SigninPhoneViewModel>() {

    companion object {
        /**
         * Writes the extras under the keys "account", "isSwitch", "country" and "countryCode".
         * `initData` and `onNewIntent` read them back under the same keys, and null strings are
         * stored as null extras.
         */
        fun start(context: Context, account: String?, country: String?, countryCode: String?, isSwitch: Boolean) {
            val intent = Intent(context, SigninPhoneActivity::class.java)
            intent.putExtra("account", account)
            intent.putExtra("isSwitch", isSwitch)
            intent.putExtra("country", country)
            intent.putExtra("countryCode", countryCode)
            context.startActivity(intent)
        }
    }

    /**
     * True when the screen is opened to switch accounts, which sends focus straight to the
     * password field. It is re-read from each incoming intent.
     */
    private var isSwitch = false
    /**
     * Holds the account extra. Only `initData` reads it, to choose between that value and the last
     * saved account for prefilling the phone field.
     */
    private var account: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_signin_phone
    }

    override fun getViewModelClass(): Class<SigninPhoneViewModel> {
        return SigninPhoneViewModel::class.java
    }

    fun openCountryCodePicker() {
        // The chosen country returns as the "currentName" and "currentCode" extras read in
        // `onActivityResult`.
        CountryCodeActivity.start(this, viewModel.countryCode.value, false)
    }

    fun openDiagnosis() {
        DiagnosedActivity.start(this, 0)
    }

    fun openSignin() {
        // Finishes this screen after opening the other sign-in screen, so Back does not return
        // here.
        SigninActivity.start(this, null, true)
        finish()
    }

    fun openPhoneReset() {
        AccountPhoneOneActivity.start(this, "RESET")
    }

    fun openSignup() {
        // The vendor beta CN flavor signs up through the phone flow in "TYPE_LOGIN" mode; every
        // other flavor opens `SignupActivity`.
        if (ApiConfig.isVendorBetaCnFlavor()) {
            AccountPhoneOneActivity.start(this, "TYPE_LOGIN")
        } else {
            val intent = Intent(this, SignupActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1: country code picker, 3: Google sign-in
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A picker result without `RESULT_OK` or without data leaves the country fields
            // untouched.
            if (data != null) {
                val currentName = data.getStringExtra("currentName")
                val currentCode = data.getStringExtra("currentCode")
                viewModel.countryName.postValue(currentName)
                viewModel.countryCode.postValue(currentCode)
            }
        } else if (requestCode == 3) {
            // The Google result is handled whatever the `resultCode`; a cancelled or failed flow
            // surfaces as an `ApiException` inside `handleSignInResult`.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            this.isSwitch = intent.getBooleanExtra("isSwitch", false)
            // Unlike `initData`, this copies the account extra straight into the phone field, so a
            // missing extra posts null.
            viewModel.phone.postValue(it.getStringExtra("account"))
            viewModel.countryName.postValue(it.getStringExtra("country"))
            viewModel.countryCode.postValue(it.getStringExtra("countryCode"))

        }
        // 如果切换账号登录，光标直接定位在密码框
        if (isSwitch) {
            binding.editTextPassword.requestFocus()
        } else if (!TextUtils.isEmpty(viewModel.phone.value)) {
            binding.passwordInput.requestFocus()
        }
        // 匹配region
        if (TextUtils.isEmpty(viewModel.countryName.value)) {
            // Fills the region from the device locale when the intent carried no country name.
            viewModel.matchCountryByLocale()
        }
    }

    override fun initData() {
        // Giving the layout both the activity and the view model lets its bindings call the open*
        // methods and read the LiveData fields.
        binding.setActivity(this)

        binding.setViewModel(viewModel)

        if (ApiConfig.isVendorBetaCnFlavor()) {
            // `statusCode` is 2 for the vendor beta CN flavor and 3 for the partner flavor; other
            // flavors leave it as the view model set it.
            viewModel.statusCode.postValue(2)
        } else if (ApiConfig.isPartnerFlavor()) {
            viewModel.statusCode.postValue(3)
        }
        intent?.let {
            this.isSwitch = intent.getBooleanExtra("isSwitch", false)
            this.account = intent.getStringExtra("account")
            // Uses synchronous `setValue` rather than `postValue`, so the locale fallback below
            // already sees these extras.
            viewModel.countryName.value = intent.getStringExtra("country")
            viewModel.countryCode.value = intent.getStringExtra("countryCode")
        }
        if (ApiConfig.isVendorBetaCnFlavor()) {
            viewModel.statusCode.postValue(2)
        } else if (ApiConfig.isPartnerFlavor()) {
            viewModel.statusCode.postValue(3)
        }

        // 如果切换账号登录，光标直接定位在密码框
        if (isSwitch) {
            binding.editTextPassword.requestFocus()
        } else if (TextUtils.isEmpty(account)) {
            // With no account extra, the phone field is prefilled from the last stored account. If
            // that is empty too, neither the phone field nor the focus changes.
            AccountHelper.AccountManager.getInstance().getLastAccount().let {
                if (!TextUtils.isEmpty(it)) {
                    viewModel.phone.postValue(it)
                    binding.passwordInput.requestFocus()
                }
            }
        } else {
            viewModel.phone.postValue(account)
        }
        // 匹配region
        if (TextUtils.isEmpty(viewModel.countryName.value)) {
            viewModel.matchCountryByLocale()
        }

        // Requests the email, the account id and an ID token for the given web client; the id and
        // token are what `loginWithGoogle` sends to the backend.
        mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build())
        if (ApiConfig.isVendorBetaCnFlavor()){
            // Clears the padding on the user name field in the vendor beta CN flavor only.
            findViewById<MaterialEditText>(R.id.editText_userName).setPaddings(0,0,0,0)
        }



    }

    override fun onResponse(resultBean: Any?) {
        // Any successful result opens `HomeActivity` and closes this screen; the result bean
        // itself is not read.
        startActivity(Intent(this, HomeActivity::class.java))
        finish()

    }

    override fun showErrorMessage(errorStr: String?): Boolean {
        errorStr?.let {
            // Messages over 50 characters appear in a snackbar anchored to the password field.
            // Shorter ones go into `phoneLocale` for the layout to show, and a null message does
            // nothing.
            if (it.length > 50) {
                ToastUtils.showSnackbar(binding.editTextPassword, it)
            } else {
                viewModel.phoneLocale.postValue(it)
            }
        }


        // Always returns true, whichever way the message was shown.
        return true
    }

    /**
     * Assigned in `initData`. Using it earlier throws `UninitializedPropertyAccessException`.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    fun signInWithGoogle() {
        val account = GoogleSignIn.getLastSignedInAccount(this)
        // With no cached Google account, the interactive sign-in UI starts under request code 3.
        // Otherwise `silentSignIn` refreshes the cached account, and both routes end in
        // `handleSignInResult`.
        if (account == null) {
            val signInIntent: Intent = mGoogleSignInClient.getSignInIntent()
            startActivityForResult(signInIntent, 3)
        } else {
            Logger.log(logTag, "displayName:"+account.displayName+"\ngivenName:"+account.givenName+"\nfamilyName:"+account.familyName+"\nemail:"+account.email+"\nid:"+account.id)
            mGoogleSignInClient.silentSignIn()
                    .addOnCompleteListener(this, OnCompleteListener { handleSignInResult(it) })
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // `getResult` rethrows a failed task as `ApiException`. A null account ends the flow
            // quietly.
            val account = completedTask.getResult(ApiException::class.java)
            if (account != null) {
                Logger.log(logTag, "displayName:"+account.displayName+"\ngivenName:"+account.givenName+"\nfamilyName:"+account.familyName+"\nemail:"+account.email+"\nid:"+account.id)
                loginWithGoogle(account.id, account.idToken)
            }
        } catch (e: ApiException) {
            Logger.log(logTag, "signInResult:failed code=" + e.message)
            // Shows the readable status string for the error code, then signs out so the next
            // attempt does not reuse the cached account.
            ToastUtils.show(GoogleSignInStatusCodes.getStatusCodeString(e.statusCode))
            signOutGoogle()
        }
    }

    private fun signOutGoogle() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this,
                        OnCompleteListener { onGoogleSignOutComplete(this, it) })
    }

    private fun onGoogleSignOutComplete(activity: SigninPhoneActivity, task: Task<Void>){
        // Only logs that the Google sign-out completed.
        Logger.log(logTag, "googleSignOut")
    }

    private fun loginWithGoogle(id: String?, token: String?){
        // The dialog is tagged "LOADING", and both callbacks dismiss it with that same tag before
        // acting.
        LoadingDialog.getInstance().show("LOADING", this)
        UserApiUnit(this).signinWithGoogle(id, token, object : ResultCallback<SigninBean> {
            override fun onSuccess(resultBean: SigninBean?) {
                LoadingDialog.getInstance().dismiss("LOADING", 0)
                startActivity(Intent(this@SigninPhoneActivity, HomeActivity::class.java))
                finish()
            }

            override fun onFail(errorCode: Int, errorStr: String?) {
                LoadingDialog.getInstance().dismiss("LOADING", 0)
                // On backend failure the error is shown and Google is signed out, so a retry goes
                // through account selection again.
                ToastUtils.show(errorStr)
                signOutGoogle()
            }
        })
    }

}
