package net.jalvinex.wansviewplus.support.tools

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * Provides a [WeakReference]-backed context to a [Handler], and optional callback function
 *
 * @param context the context to store in this handler
 * @param callback handle messages
 */
open class ContextHandler @JvmOverloads constructor(
    context: Context,
    val callback: ((context: Context, message: Message) -> Unit)? = null
) :
    Handler(Looper.getMainLooper()) {
    /**
     * Held weakly, so queued messages do not keep the context alive.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)

    override fun handleMessage(msg: Message) {
        // Messages that arrive after the context is collected are dropped.
        contextRef.get()?.let {
            callback?.invoke(it, msg)
        }
    }
}
