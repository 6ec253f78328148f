/*
 * Handles a "startUrl" command by reading the "url" entry and opening it through the
 * CloudServiceLocator service on the main thread. If the URL contains "buy", it first posts a
 * CloudBuyEvent(false) and logs a cloud-buy click. No reply is sent through the callback.
 */
package net.jalvinex.wansviewplus.command

import android.os.Handler
import android.os.Looper
import com.google.auto.service.AutoService
import com.google.gson.Gson
import net.jalvinex.base.service.ServiceFactory
import net.jalvinex.common.CloudServiceLocator
import net.jalvinex.store.ResponseCallback
import net.jalvinex.store.command.Command
import net.jalvinex.wansviewplus.event.CloudBuyEvent
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.tools.Logger
import net.jalvinex.wansviewplus.support.utils.EventTracker
import org.greenrobot.eventbus.EventBus

@AutoService(Command::class)
class StartUrlCommand : Command {

    override fun name() = "startUrl"

    override fun execute(data: Map<String, Any>?, callback: ResponseCallback?) {
        Logger.log("Command_log", Gson().toJson(data))
        var url: String? = null
        if (data != null) {
            val urlObject = data["url"]
            if (urlObject != null) {
                url = urlObject.toString()
            }
        }

        // A missing url makes the command a no-op. Otherwise the open is posted to the main
        // looper, so execute returns before the page opens, whichever thread called it.
        if (url != null) {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post(Runnable {
                openUrl(url)
            })
        }
    }

    private fun openUrl(url: String) {
        // This is a case-sensitive substring match anywhere in the URL, so "buy" inside a path or
        // query also counts.
        if (url.contains("buy")) {
            EventBus.getDefault()
                    .post(CloudBuyEvent(false))
            EventTracker.getInstance(MainApplication.getInstance()).logClickEvent(EventTracker.cloudBuyStartNum, 1)
        }
        ServiceFactory.getService(CloudServiceLocator::class.java).open(MainApplication.getInstance(), url, null, false, false, true)
    }
}
