/*
 * Keeps alarm records in a local greenDAO table, refreshes that table from the camera's alarm
 * service, and hands records to callers in pages, newest first. loadAlarms clears the table,
 * fetches alarms over HTTP, flags human and face detections from each record's cognitives, stores
 * the records and returns the first page; loadPage then returns the following pages. A shared
 * offset counts the pages already delivered. Each successful load increments it, and both
 * updateFilterType and loadAlarms reset it to zero. Work runs on the io scheduler and results
 * arrive on the main thread. Each call overwrites disposable, so dispose cancels only the most
 * recently started operation.
 */
package net.jalvinex.wansviewplus.main.alert

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.core.api.ApiConfig
import net.jalvinex.wansviewplus.support.core.api.ResultCallback
import net.jalvinex.wansviewplus.support.core.bean.AlarmBean
import net.jalvinex.wansviewplus.support.core.bean.AlarmBeanDao
import net.jalvinex.wansviewplus.support.core.bean.AlarmListBean
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean
import net.jalvinex.wansviewplus.support.core.device.Camera
import net.jalvinex.wansviewplus.support.core.okgo.OkGo
import okhttp3.Response
import org.greenrobot.greendao.query.QueryBuilder
import org.json.JSONObject

/**
 * 报警记录
 */
class AlarmLoader {

    companion object {
        /**
         * Page size for the first page returned by loadAlarms. loadPage takes its own limit, and
         * the row start is offset times the current limit, so mixing limits can skip or repeat
         * rows. For example, after two pages of 10 the offset is 2, so loadPage(5) starts at row
         * 10.
         */
        const val PAGE_LIMIT = 10
    }

    private var disposable: Disposable? = null
    private val alarmDao: AlarmBeanDao =
        MainApplication.getInstance().daoSession.getAlarmBeanDao()
    /**
     * Counts pages delivered since the last reset; it is not a row index.
     */
    private var offset = 0

    var filterType: String? = null
        private set

    /**
     * Resets paging so the next loadPage starts at the newest row under the new filter. It does
     * not reload anything by itself.
     */
    fun updateFilterType(type: String?) {
        filterType = type
        offset = 0
    }

    @Synchronized
    fun loadPage(limit: Int, listener: ResultCallback<List<AlarmBean>>) {
        disposable = Single.create { emitter: SingleEmitter<List<AlarmBean>> ->
            val query = alarmDao.queryBuilder()
                .orderDesc(AlarmBeanDao.Properties.Ctime)
                .offset(offset * limit)
                .limit(limit)
            // A filter value that is not listed in applyTypeFilter leaves the query unfiltered.
            applyTypeFilter(query, filterType)
                .build()
                .forCurrentThread()
                .list()
                .let { emitter.onSuccess(it) }
        }
            .delay(1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                offset++
                listener.onSuccess(list)
            }, { throwable ->
                throwable.printStackTrace()
                // Every failure is reported with code -1 and the throwable's message, which may be
                // null.
                listener.onFail(-1, throwable.message)
            })
    }

    @Synchronized
    fun dispose() {
        // An earlier chain whose disposable was replaced by a later call keeps running.
        if (disposable != null && disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }

    @Synchronized
    fun deleteByCts(cts: String) {
        // Deletes every row whose cts equals the argument, on an io thread, with no result
        // reported to the caller. It also replaces disposable, so a pending load can no longer be
        // cancelled through dispose.
        disposable = Single.just(1)
            .map { i: Int? ->
                alarmDao.queryBuilder()
                    .where(AlarmBeanDao.Properties.Cts.eq(cts))
                    .list()?.forEach {
                        alarmDao.delete(it)
                    }
            }
            .doOnSuccess {
                // no-op
            }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    @Synchronized
    fun loadAlarms(deviceId: String, cdate: String, ctime: String, today: Int, todayFirst: Int, listener: ResultCallback<List<AlarmBean>>) {
        // The table and offset are cleared before the request. If the request then fails, the
        // table stays empty and loadPage returns nothing until loadAlarms succeeds.
        disposable = Single.just(1)
            .map { _: Int? ->
                offset = 0
                alarmDao.deleteAll()
                1
            }
            .map { _: Int? ->
                // 网络操作放入后台线程
                val camera: Camera? =
                    MainApplication.getInstance().deviceCache[deviceId]
                val requestJson = JSONObject()
                requestJson.put("deviceId", deviceId)
                // If deviceId is not in deviceCache, the !! throws, and the error reaches onFail
                // with code -1.
                requestJson.put("accessKey", camera!!.accessKey)
                requestJson.put("tzValue", camera.timeConfig.tzValue)
                requestJson.put("cdate", cdate)
                requestJson.put("ctime", ctime)
                requestJson.put("today", today)
                requestJson.put("todayFirst", todayFirst)
                requestJson.put("limit", -1)
                var url = camera.emcUrl
                val isNewUrl: Boolean = camera.isNeedChangeUrl
                var interfacePath: String? = ApiConfig.alarmsListPath
                // replace removes every "/v1" in the path before the device type is inserted. For
                // example, "/v1/alarms" with device type "X" becomes "/v1/X/alarms".
                if (isNewUrl) {
                    interfacePath = "/v1/${camera.deviceType}${interfacePath?.replace("/v1", "")}"
                }
                url += interfacePath
                // execute blocks, which is acceptable here because this step runs on the io
                // scheduler.
                val response: Response = OkGo.post<String>(url)
                    .tag(this)
                    .upJson(
                        ApiConfig.buildRequestJson(
                            requestJson,
                            null
                        )
                    )
                    .execute()
                // A non-success status or a missing body gives an empty list, and the insert step
                // below then skips.
                if (response.isSuccessful) {
                    // A body that Gson cannot parse throws, and the error reaches onFail. A null
                    // result or a null alarms list gives an empty list.
                    val responseString: String? = response.body?.string()
                    if(responseString != null){
                        return@map Gson().fromJson<ResponseBean<AlarmListBean>>(
                            responseString,
                            object : TypeToken<ResponseBean<AlarmListBean>>() {}.type
                        ).result?.alarms ?: emptyList<AlarmBean>()
                    }
                }
                // Reached only when the status is not successful or the body string is null.
                response.close()
                emptyList<AlarmBean>()
            }
            .map { data: List<AlarmBean>? ->
                if (!data.isNullOrEmpty()) {
                    // A flag is set to 1 when any cognitive type matches, ignoring case; otherwise
                    // the flag keeps its parsed value. For example, cognitives of "Face" and
                    // "humanoid" set both human and face.
                    data.forEach { alarmBean: AlarmBean ->
                        val cognitives: ArrayList<AlarmBean.Cognitives>? = alarmBean.cognitives
                        if (cognitives != null && cognitives.size > 0) {
                            alarmBean.cognitives.forEach {
                                if(it.type.equals("humanoid", ignoreCase = true)){
                                    alarmBean.human = 1
                                }
                                if(it.type.equals("face", ignoreCase = true)){
                                    alarmBean.face = 1
                                }
                            }
                        }
                    }
                }
                data
            }
            .map { data: List<AlarmBean?>? ->
                if (data != null && data.isNotEmpty()) {
                    // insertInTx writes the whole list in one transaction. The next step reads the
                    // first page back from the table with the current filter, because offset is
                    // still 0, so the caller gets filtered stored rows rather than the raw
                    // response.
                    alarmDao.insertInTx(data)
                }
            }
            .map { _: Unit ->
                alarmDao.queryBuilder()
                    .orderDesc(AlarmBeanDao.Properties.Ctime)
                    .offset(offset * PAGE_LIMIT)
                    .limit(PAGE_LIMIT)
                    .let { applyTypeFilter(it, filterType).build().forCurrentThread().list() }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                offset++
                listener.onSuccess(list)
            }, { throwable ->
                throwable.printStackTrace()
                // Database, network and parsing errors from every step arrive here.
                listener.onFail(-1, throwable.message)
            })
    }

    /**
     * "humanoid" relies on the human flag set by loadAlarms. "visitor", "alert" and "tamper" match
     * triggerSource 2, 1 and 4. Null or any other value adds no condition. The builder is changed
     * in place and then returned.
     */
    private fun <T : Any?> applyTypeFilter(query: QueryBuilder<T>, type: String?): QueryBuilder<T> {
        when (type) {
            "humanoid" -> query.where(AlarmBeanDao.Properties.Human.eq(1))
            "visitor" -> query.where(AlarmBeanDao.Properties.TriggerSource.eq(2))
            "alert" -> query.where(AlarmBeanDao.Properties.TriggerSource.eq(1))
            "tamper" -> query.where(AlarmBeanDao.Properties.TriggerSource.eq(4))
        }
        return query
    }
}
