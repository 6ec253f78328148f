/*
 * Answers a "getActivityInfo" command by wrapping the cloud controller's activity policy in a
 * one-element list inside an ActivityPolicyBean and returning it as JSON through the caller's
 * named callback.
 */
package net.jalvinex.wansviewplus.command

import android.os.RemoteException
import com.google.auto.service.AutoService
import com.google.gson.Gson
import net.jalvinex.store.ResponseCallback
import net.jalvinex.store.command.Command
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.core.bean.ActivityPolicyBean
import net.jalvinex.wansviewplus.support.tools.Logger

@AutoService(Command::class)
class GetActivityInfoCommand : Command {

    override fun name() = "getActivityInfo"

    /**
     * Does nothing when data, its "callbackname" entry or the callback is null; the name is taken
     * with toString, so non-string values are accepted.
     */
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
            val activityInfo = ActivityPolicyBean(listOf(MainApplication.getInstance().cloudController.config.activityPolicy))
            try {
                callback.onResult(callbackName, Gson().toJson(activityInfo))
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }
}
