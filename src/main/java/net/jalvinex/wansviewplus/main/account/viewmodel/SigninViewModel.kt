/*
 * Checks the email format and then signs in through UserApiUnit, exposing the outcome through
 * uiState. An email that fails the check is reported only through errorMessage and never reaches
 * the network. Otherwise uiState goes to Loading(true), then Loading(false) followed by Success or
 * Error.
 */
package net.jalvinex.wansviewplus.main.account.viewmodel

import androidx.lifecycle.MutableLiveData
import net.jalvinex.base.state.ViewState
import net.jalvinex.base.viewmodel.BaseViewModel
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.core.api.ResultCallback
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit
import net.jalvinex.wansviewplus.support.core.bean.SigninBean
import net.jalvinex.wansviewplus.support.tools.ToolsUtils

class SigninViewModel : BaseViewModel() {

    val email = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    val errorMessage = MutableLiveData<String>()
    val lastError = MutableLiveData<String>()
    val statusCode = MutableLiveData<Int>()

    fun login() {
        // Validation runs before any loading state is set, so a rejected email leaves uiState
        // untouched. The password is not checked here and is passed on as it is, including null.
        if (!ToolsUtils.isEmail(email.value)) {
            // The message is read from resources, so it follows the app's language.
            errorMessage.postValue(
                MainApplication.getInstance().resources.getString(
                    R.string.login_enter_correct_email
                )
            )
            return
        }
        // Assigning LiveData.value requires the main thread.
        uiState().value = ViewState.Loading(true)
        UserApiUnit(MainApplication.getInstance()).signin(
            email.value,
            password.value,
            object : ResultCallback<SigninBean> {
                override fun onSuccess(data: SigninBean?) {
                    uiState().value = ViewState.Loading(false)
                    uiState().value = ViewState.Success(data)
                }

                // The numeric code is dropped, so only the message reaches the Error state.
                override fun onFail(code: Int, message: String?) {
                    uiState().value = ViewState.Loading(false)
                    uiState().value = ViewState.Error(message)
                }

            })
    }
}
