/*
 * Holds the form state for signing in with a phone number and sends the sign-in request.
 * matchCountryByLocale preselects a country by comparing the stored country entries against the
 * application's country2 value. login prefixes the phone number with the formatted country code
 * and reports progress and outcome through uiState: first Loading(true), then Loading(false)
 * followed by Success or Error.
 */
package net.jalvinex.wansviewplus.main.account.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import java.util.Locale
import net.jalvinex.base.common.ObjectCopier
import net.jalvinex.base.state.ViewState
import net.jalvinex.base.viewmodel.BaseViewModel
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.core.api.ResultCallback
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit
import net.jalvinex.wansviewplus.support.core.bean.SigninBean
import net.jalvinex.wansviewplus.support.utils.cloud.StorageManager

class SigninPhoneViewModel : BaseViewModel() {

    val countryName = MutableLiveData<String>()
    val countryCode = MutableLiveData<String>()
    val phone = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    val countryDisplayName = MutableLiveData<String>()
    val phoneLocale = MutableLiveData<String>()
    val statusCode = MutableLiveData<Int>()

    /**
     * Matching is case-insensitive because both sides are lowercased with Locale.ROOT. The loop
     * never breaks, so when several entries share a locale, the last match's posted values win.
     * When nothing matches, countryName and countryCode keep their previous values.
     */
    fun matchCountryByLocale() {
        val countryCodes = StorageManager.loadCountryCodes(MainApplication.getInstance())
        val language = MainApplication.getInstance().country2
        for (bean in countryCodes) {
            if(TextUtils.equals(bean.locale.lowercase(Locale.ROOT), language.lowercase(Locale.ROOT))){
                countryName.postValue(bean.en)
                countryCode.postValue(bean.code)
            }
        }
    }

    fun login() {
        // Assigning LiveData.value must happen on the main thread, so login has to be called from
        // there.
        uiState().value = ViewState.Loading(true)
        // When no country code is set, the prefix is empty and the phone value is sent without any
        // code.
        UserApiUnit(MainApplication.getInstance()).signin((countryCode.value?.let { ObjectCopier.formatCountryCode(it) } ?: "") + phone.value, password.value, object : ResultCallback<SigninBean> {
            override fun onSuccess(data: SigninBean?) {
                // Loading(false) is set before Success so that observers clear the progress state
                // before handling the result.
                uiState().value = ViewState.Loading(false)
                uiState().value = ViewState.Success(data)
            }

            override fun onFail(code: Int, message: String?) {
                uiState().value = ViewState.Loading(false)
                uiState().value = ViewState.Error(message)
            }

        })
    }
}
