/*
 * Handles a "subscribe" command: when the request's "status" entry reads "ok", ignoring case, it
 * posts a CloudRefreshEvent on the default EventBus. Any other or missing status does nothing, and
 * the callback is never used.
 */
package net.jalvinex.wansviewplus.command

import com.google.auto.service.AutoService
import com.google.gson.Gson
import net.jalvinex.store.ResponseCallback
import net.jalvinex.store.command.Command
import net.jalvinex.wansviewplus.event.CloudRefreshEvent
import net.jalvinex.wansviewplus.support.tools.Logger
import org.greenrobot.eventbus.EventBus

@AutoService(Command::class)
class SubscribeCommand : Command {

    override fun name() = "subscribe"

    override fun execute(data: Map<String, Any>?, callback: ResponseCallback?) {
        Logger.log("Command_log", Gson().toJson(data))
        var status: String? = null
        if (data != null) {
            val statusObject = data["status"]
            if (statusObject != null) {
                status = statusObject.toString()
            }
        }

        // The status is compared after toString, so "OK" or "Ok" also trigger the refresh.
        if (status != null && "ok".equals(status, ignoreCase = true)) {
            EventBus.getDefault().post(CloudRefreshEvent())
        }
    }
}
