/*
 * Holds the state of the share flow as LiveData, which the fragment reaches through the activity's
 * shareModel: the selected country name and code, the entered account, the device id and the list
 * of existing shares. loadDefaultCountry fills in the country from the stored country code list,
 * matched against the application's country.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import java.util.Locale
import net.jalvinex.base.viewmodel.BaseViewModel
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.core.bean.CountryCodesBean
import net.jalvinex.wansviewplus.support.core.bean.device.ShareDeviceBean
import net.jalvinex.wansviewplus.support.utils.cloud.StorageManager

class ShareModel :BaseViewModel(){


    val countryName = MutableLiveData<String>()
    val countryCode = MutableLiveData<String>()
    val account = MutableLiveData<String>()
    private var extraText = MutableLiveData<String>()
    val deviceId = MutableLiveData<String>()
    val shareDevices = MutableLiveData<List<ShareDeviceBean>>()


    /**
     * Compares each entry's locale with the application's country2, ignoring case, so "US" matches
     * "us". The loop never breaks, so the last matching entry wins. With no match, both LiveData
     * values keep whatever they held before.
     */
    fun loadDefaultCountry(){
        val codeBeans =
            StorageManager.loadCountryCodes(MainApplication.getInstance())?.clone() as ArrayList<CountryCodesBean>
        val countryCode = MainApplication.getInstance().country2
        for (codeBean in codeBeans) {
            if (TextUtils.equals(
                    codeBean.locale.lowercase(Locale.ROOT),
                    countryCode.lowercase(Locale.ROOT)
                )
            ) {
                this.countryName.value = codeBean.en
                this.countryCode.value = codeBean.code
            }
        }
    }

}
