/*
 * Answers a "getUserInfo" command with a JSON snapshot of the signed-in account, app version,
 * locale, time zone, tokens and cached devices. The reply goes through ResponseCallback.onResult
 * under the name from the request's "callbackname" entry. When that name or the callback is
 * missing, nothing is built or sent.
 */
package net.jalvinex.wansviewplus.command

import android.os.RemoteException
import com.google.auto.service.AutoService
import com.google.gson.Gson
import net.jalvinex.store.ResponseCallback
import net.jalvinex.store.command.Command
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.core.api.ApiConfig
import net.jalvinex.wansviewplus.support.core.bean.CmdDeviceInfoBean
import net.jalvinex.wansviewplus.support.core.bean.UserInfoBean
import net.jalvinex.wansviewplus.support.tools.Logger
import net.jalvinex.wansviewplus.support.tools.account.AccountManager
import net.jalvinex.wansviewplus.support.utils.LocaleUtils

@AutoService(Command::class)
class GetUserInfoCommand : Command {

    override fun name() = "getUserInfo"

    override fun execute(data: Map<String, Any>?, callback: ResponseCallback?) {
        Logger.log("Command_log", Gson().toJson(data))
        var callbackName: String? = null
        if (data != null) {
            val callbackNameObject: Any? = data["callbackname"]
            if (callbackNameObject != null) {
                callbackName = callbackNameObject.toString()
            }
        }
        if (callbackName != null && callback != null) {
            // Each cached device is reduced to its id, type, connection status and connection
            // type; an empty cache yields an empty list, not null.
            val devices = MainApplication.getInstance().deviceCache.allDevices
            val cmdDevices: MutableList<CmdDeviceInfoBean?> = devices.mapTo(ArrayList()) {
                CmdDeviceInfoBean(it.deviceId, it.deviceType, it.conStatus, it.conType)
            }
            // The arguments are positional, so their order must match the UserInfoBean
            // constructor. The country comes from LocaleUtils.resolveCountry applied to
            // ApiConfig.countryCodes.
            val userInfoBean = UserInfoBean(AccountManager.getInstance().account, "acmecam",
                    ApiConfig.getAppVersionName(), "SPT", LocaleUtils.resolveCountry(ApiConfig.countryCodes),
                    MainApplication.getInstance().localInfo.appLang, MainApplication.getInstance().localInfo.timeZone, AccountManager.getInstance().accessToken,
                    AccountManager.getInstance().signToken, ApiConfig.cloudStorAgreementUrl, cmdDevices)
            try {
                callback.onResult(callbackName, Gson().toJson(userInfoBean))
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }
}
