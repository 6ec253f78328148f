/*
 * Every entry point picks between two cloud storage implementations using
 * ApiConfig.isCloudStorPortalAvailable(). When it is true, callers get web-based record views and
 * fragments, or a store page reached through CloudServiceLocator at an ApiConfig URL; otherwise
 * they get the native record view, fragment and activities. The check is read on each call and
 * never cached. The create functions only build an Intent or object, while the open functions
 * start the screen at once.
 */
@file:JvmName("CloudNavigation")

package net.jalvinex.wansviewplus.main.cloud

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import net.jalvinex.base.service.ServiceFactory
import net.jalvinex.common.CloudServiceLocator
import net.jalvinex.wansviewplus.main.application.WVFragment
import net.jalvinex.wansviewplus.main.device.function.callback.PlaybackControl
import net.jalvinex.wansviewplus.main.device.function.controlView.AbstractControlView
import net.jalvinex.wansviewplus.main.device.function.controlView.RecordControlView
import net.jalvinex.wansviewplus.main.device.function.controlView.RecordControlWebView
import net.jalvinex.wansviewplus.support.core.api.ApiConfig

/**
 * findView must return the control built for the same portal state, as createRecordControl does,
 * because the cast throws ClassCastException if it hands back the other view type. Clearing
 * navView first leaves the tagged record view as its only child.
 */
fun attachRecordView(navView: ViewGroup, findView: (String) -> AbstractControlView) {
    if (ApiConfig.isCloudStorPortalAvailable()) {
        val recordWebView = (findView("RECORD") as RecordControlWebView).also {
            it.setRecordOnly(true)
            it.tag = "RECORD"
        }
        navView.removeAllViews()
        navView.addView(recordWebView)
    } else {
        val recordView = (findView("RECORD") as RecordControlView).also {
            it.setRecordOnly(true)
            it.tag = "RECORD"
        }
        navView.removeAllViews()
        navView.addView(recordView)
    }
}

fun createCloudFragment(): WVFragment {
    return if (ApiConfig.isCloudStorPortalAvailable()) CloudWebFragment() else CloudFragment()
}

/**
 * Because isFree is nullable it goes in as a Serializable extra, so the about screen reads back
 * null, not false, when the caller gave none.
 */
@JvmOverloads
fun createCloudIntent(context: Context, newTask: Boolean = false, isFree: Boolean? = null): Intent {
    return if (ApiConfig.isCloudStorPortalAvailable())
        ServiceFactory.getService(CloudServiceLocator::class.java).provideStartStoreIntent(context, ApiConfig.introductionUrl, null, false, false, newTask)
    else Intent(context, CloudAboutActivity::class.java).apply {
        putExtra("isFree", isFree)
        // Only FLAG_ACTIVITY_NEW_TASK is added here, while openCloudAbout also adds CLEAR_TOP for
        // the same newTask.
        if (newTask) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}

fun createRecordControl(context: Context, callback: PlaybackControl? = null): AbstractControlView {
    return if (ApiConfig.isCloudStorPortalAvailable()) RecordControlWebView(context).also { view ->
        callback?.let { view.setCallback(it) }
    } else RecordControlView(context).also { view ->
        callback?.let { view.setCallback(it) }
    }
}

@JvmOverloads
fun createPlanIntent(context: Context, newTask: Boolean = false): Intent {
    return if (ApiConfig.isCloudStorPortalAvailable())
        ServiceFactory.getService(CloudServiceLocator::class.java).provideStartStoreIntent(context, ApiConfig.buyPlanListUrl, null, false, false, newTask) else Intent(context, CloudPlanBuyActivity::class.java).apply {
        if (newTask) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}

@JvmOverloads
fun openCloudAbout(context: Context, newTask: Boolean = false, isFree: Boolean? = null) {
    if (ApiConfig.isCloudStorPortalAvailable()) {
        // The portal path forwards newTask to the service but drops isFree.
        ServiceFactory.getService(CloudServiceLocator::class.java).open(context, ApiConfig.introductionUrl, null, false, false, newTask)
    } else {
        val intent = Intent(context, CloudAboutActivity::class.java)
        intent.putExtra("isFree", isFree)
        if (newTask) {
            // On this path newTask adds FLAG_ACTIVITY_CLEAR_TOP along with
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        context.startActivity(intent)
    }
}

@JvmOverloads
fun openPlanBuy(context: Context, newTask: Boolean = false) {
    if (ApiConfig.isCloudStorPortalAvailable()) {
        ServiceFactory.getService(CloudServiceLocator::class.java).open(context, ApiConfig.buyPlanListUrl, null, false, false, newTask)
    } else {
        val intent = Intent(context, CloudPlanBuyActivity::class.java)
        if (newTask) {
            // This is the same flag pair as openCloudAbout, which createPlanIntent does not add.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        context.startActivity(intent)
    }
}
