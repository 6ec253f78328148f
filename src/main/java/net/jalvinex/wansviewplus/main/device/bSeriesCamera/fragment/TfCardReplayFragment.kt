/*
 * Shows playback of recordings stored on a camera's TF card, with a player above a scrollable time
 * axis of recorded segments for one day at a time. The fragment attaches to a BatteryPlayActivity
 * and borrows its tab bar, title and action bars. It checks the card status and LAN reachability,
 * then loads the record dates and the current day's segment groups through a local proxy port
 * taken from the player's media. Those groups are held in `groups` and drawn on the axis. Sliding
 * the axis picks a group to play, loads another day when the date changes, or seeks within the
 * current group. Delete and download modes reuse the axis for range selection and act on the
 * groups that overlap the chosen range.
 */
package net.jalvinex.wansviewplus.main.device.bSeriesCamera.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.google.android.material.tabs.TabLayout

import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.TimeZone

import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.download.DownloadManager
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.BatteryPlayActivity
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.customView.CameraPlayView2
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.customView.PlayerHost
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.CalendarActivity
import net.jalvinex.wansviewplus.support.core.api.ApiConfig
import net.jalvinex.wansviewplus.support.core.api.CloudRecordApi
import net.jalvinex.wansviewplus.support.core.api.CloudStorageApi
import net.jalvinex.wansviewplus.support.core.api.DeviceApi
import net.jalvinex.wansviewplus.support.core.api.ResultCallback
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean
import net.jalvinex.wansviewplus.support.core.bean.LanProbeBean
import net.jalvinex.wansviewplus.support.core.device.Camera
import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia
import net.jalvinex.wansviewplus.support.core.video.player.VlcMedia
import net.jalvinex.wansviewplus.support.customview.ReplayTimeAxisView
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog
import net.jalvinex.wansviewplus.support.tools.Logger
import net.jalvinex.wansviewplus.support.utils.TimeUtils
import net.jalvinex.wansviewplus.support.utils.ToastUtils

/**
 * Keeps its state in fields shared by the async callbacks. Group timestamps are in milliseconds,
 * while the axis receives record pairs in seconds and reports segment starts in seconds, so values
 * are divided or multiplied by 1000 when they cross between the two.
 */
class TfCardReplayFragment : BaseChildReplayFragment(), PlayerHost {

    /**
     * Whole second of the last player time update; onTimeChange advances the axis only when this
     * changes.
     */
    private var lastSecond = 0

    /**
     * Reset to false whenever a new segment is chosen and set to true after the first player tick,
     * so a slide within the same segment seeks the video only once playback has ticked at least
     * once.
     */
    private var manualSeek = false

    /**
     * Result of the last LAN probe, passed to every date and group query made afterwards.
     */
    private var lanAvailable = false
    /**
     * Selected day; month is zero-based like Calendar.MONTH, so it can be passed back to
     * Calendar.set and to the calendar screen unchanged.
     */
    private var year = 0
    private var month = 0
    private var day = 0
    private var keepDays = 0
    /**
     * Days that have recordings, sorted in string order after each load and passed to the calendar
     * picker.
     */
    private var recordDates: List<String>? = null
    private var camera: Camera? = null
    private var playView: CameraPlayView2? = null
    private var recordApi: CloudRecordApi? = null
    private var tfCardApi: CloudStorageApi? = null

    private lateinit var playRootLayout: LinearLayout
    private var tabLayout: TabLayout? = null
    private lateinit var tfEmptyLayout: LinearLayout
    private var downloadBar: LinearLayout? = null
    private lateinit var tfNotLanLayout: LinearLayout
    private var deleteBar: LinearLayout? = null
    private lateinit var middleDateLayout: LinearLayout
    private var downloadButton: Button? = null
    private lateinit var deleteLayout: FrameLayout
    private var deleteAllButton: Button? = null
    private lateinit var downloadLayout: FrameLayout
    private var deleteSelectedButton: Button? = null
    private lateinit var lanRefreshLayout: FrameLayout
    private var normalBottomBar: BottomNavigationBar? = null
    private lateinit var bottomNormalLayout: RelativeLayout
    private var titleText: TextView? = null
    private lateinit var tfErrorText: TextView
    private var playerContainer: FrameLayout? = null
    private lateinit var middleDateText: TextView
    private var activity: BatteryPlayActivity? = null
    private lateinit var replayBottomHintText: TextView

    private lateinit var replayTimeAxis: ReplayTimeAxisView
    private lateinit var scaleAnimationView: LottieAnimationView

    /**
     * Read from the fragment arguments in onViewCreated and used as the key into the device cache.
     */
    private var deviceId: String? = null
    private var playUrl: String? = null
    /**
     * Set to true each time the selected recording changes, together with playUrl.
     */
    private var needsReload = false
    /**
     * Millisecond mid-time of the last slide; a day reload happens only when a new slide lands on
     * a different day from this value.
     */
    private var lastSlideTime = 0L
    /**
     * Selected range from the axis, compared directly with group tsStart and tsEnd. Both become -1
     * when a download range is too long, which downloadRecords treats as a rejection.
     */
    private var rangeStart = 0L
    private var rangeEnd = 0L
    /**
     * True until the first group query answers, so the enlarge animation plays only once after the
     * first load.
     */
    private var animateScale = true
    /**
     * Holds either downloadMode (0) or playMode (1); onRangeSelected limits the range length only
     * while this equals downloadMode.
     */
    private var mode = 0

    /**
     * Segment start in seconds from the last slide event, used to tell a move into a new segment
     * from a move within the same one.
     */
    private var lastSlideStart = 0L
    private var downloadMode = 0
    private var playMode = 1
    /**
     * When true, the next loadRecords clears `groups` and, on success, centers the axis on the
     * first returned group and queues it for play. It is cleared once that first response is
     * handled.
     */
    private var resetRecords = true
    /**
     * Set by the host through setShow; decides whether showPlaybackControls brings back the bottom
     * navigation bar.
     */
    private var showBottomNav = true

    /**
     * Segment groups of every day loaded since the last reset, in the order the queries returned
     * them; the axis and every play, delete and download action read from this list.
     */
    private val groups: ArrayList<GroupListBean.GroupInfo> = ArrayList()
    /**
     * Shared dialog keyed by "LOADING"; many methods show it with a 250 000 ms (250 s) timeout and
     * dismiss it by the same key.
     */
    private val loadingDialog = LoadingDialog.getInstance()

    companion object {
        // Stores the id under "deviceId", the key onViewCreated reads back.
        fun newInstance(deviceId: String?): TfCardReplayFragment? {
            val fragment = TfCardReplayFragment()
            val bundle = Bundle()
            bundle.putString("deviceId", deviceId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Records the picked day, shows it in the date label and loads that day's groups from scratch.
     */
    private fun setDate(year: Int, month: Int, day: Int) {
        this.year = year
        this.month = month
        this.day = day

        // Calendar.set takes a zero-based month, matching how month is stored here; the time
        // fields are zeroed so the timestamp marks the start of the chosen day before it is handed
        // to loadRecords.
        val calendar = Calendar.getInstance()
        calendar.set(year, month, day)
        calendar.timeZone = TimeZone.getTimeZone(camera?.timeConfig?.tzName)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        middleDateText.text = TimeUtils.formatDisplayDate(TimeUtils.formatDate(calendar.timeInMillis))
        // Forces loadRecords to drop the previous days' groups and auto-select the first group of
        // the new day.
        resetRecords = true
        loadRecords(calendar.timeInMillis)
    }

    /**
     * Queues a group for playback without starting it, loading its m3u8 address and cover picture.
     * A null group clears the media address and cover.
     */
    private fun playGroup(groupInfo: GroupListBean.GroupInfo?) {
        playView?.setNeedRefresh(false)
        playView?.setMediaUrl(groupInfo?.m3u8Url)
        playView?.pendingStart = true
        playView?.showCoverImage()
        playView?.setCoverUrl(groupInfo?.intraPicture)
    }

    /**
     * Deletes every group that overlaps the selected range, as long as the groups span a single
     * day.
     */
    private fun deleteRecords() {
        if (groups.size > 0) {
            var startGroup: GroupListBean.GroupInfo? = null
            var endGroup: GroupListBean.GroupInfo? = null
            val removeGroups = ArrayList<GroupListBean.GroupInfo>()

            for (group in groups) {
                val startTime = group.tsStart
                val endTime = group.tsEnd
                // Overlap test: a group counts if it ends at or after the range start and starts
                // at or before the range end. With groups 10:00–10:05 and 10:06–10:10 and a range
                // 10:04–10:07, both match; startGroup is the first and endGroup the last match in
                // list order.
                if (endTime >= rangeStart && startTime <= rangeEnd) {
                    if (startGroup == null) {
                        startGroup = group
                    }
                    removeGroups.add(group)
                    endGroup = group
                }
            }

            if (startGroup != null) {
                // Only the first and last matches are sent, as a range, so the request is refused
                // with a message when they fall on different days.
                if (!TimeUtils.isSameDay(startGroup.tsStart, endGroup!!.tsEnd)) {
                    ToastUtils.showSnackbar(playRootLayout, R.string.play_delete_too_long)
                    return
                }

                loadingDialog.showWithTimeout("LOADING", activity, 250 * 1000)
                val deviceCache = MainApplication.getInstance().deviceCache
                val cameraInfo = deviceCache[camera?.master]
                if (cameraInfo != null) {
                    // The request goes straight to the master device's local IP on port 80, so it
                    // needs the phone and camera on the same network.
                    val url = "http://" + cameraInfo.networkConfig.localIp + ":80/api" + ApiConfig.removeGroupsPath
                    recordApi?.removeGroupRange(url, deviceId, camera?.accessKey,
                            camera?.timeConfig?.tzName, camera?.timeConfig?.tzValue,
                            startGroup, endGroup, object : ResultCallback<Any?> {
                        override fun onFail(code: Int, msg: String) {
                            loadingDialog.dismiss("LOADING", 0)
                            showPlaybackControls()
                            ToastUtils.showSnackbar(playRootLayout, msg)
                        }

                        override fun onSuccess(result: Any?) {
                            loadingDialog.dismiss("LOADING", 0)
                            showPlaybackControls()
                            ToastUtils.showSnackbar(playRootLayout, R.string.common_success)

                            // The axis keeps only groups that were not part of the deletion.
                            val recordList = ArrayList<Pair<Long, Long>>()
                            for (record in groups) {
                                if (removeGroups.contains(record)) {
                                    continue
                                }
                                recordList.add(Pair(record.tsStart / 1000, record.tsEnd / 1000))
                            }
                            // The axis is redrawn before `groups` is trimmed, from the same
                            // survivors that remain after removeAll.
                            replayTimeAxis.setRecordList(recordList)

                            if (removeGroups.size > 0) {
                                groups.removeAll(removeGroups)
                                if (groups.size > 0) {
                                    // The last remaining group becomes the new selection; with
                                    // none left, the axis moves to the start of the range's day
                                    // and the player is emptied.
                                    replayTimeAxis.setMidTimeStamp(groups[groups.size - 1].tsStart)
                                    playGroup(groups[groups.size - 1])
                                } else {
                                    replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(rangeStart, camera?.timeConfig?.tzName))
                                    playGroup(null)
                                }
                            }

                            // A ready player may still hold a deleted recording, so it is released
                            // and reset to the default cover.
                            val videoView = playView?.videoView
                            if (videoView != null && videoView.isReady) {
                                playView?.releaseResources()
                                manualSeek = false
                                playUrl = null
                                needsReload = true
                                playView?.showCoverImage()
                                playView?.showCoverDefault()
                            }
                        }
                    })
                }
            } else {
                ToastUtils.showSnackbar(playRootLayout, R.string.play_group_video_no_video_aera)
            }
        } else {
            ToastUtils.showSnackbar(playRootLayout, R.string.play_group_video_no_video_aera)
        }
    }

    /**
     * Deletes the whole loaded list in one request, from the start of the first group to the end
     * of the last, then clears the axis, the list and the player.
     */
    private fun deleteAllRecords() {
        if (groups.size > 0) {
            val startGroup = groups[0]
            val endGroup = groups[groups.size - 1]
            LoadingDialog.getInstance().showWithTimeout("LOADING", activity, 250 * 1000)
            val deviceCache = MainApplication.getInstance().deviceCache
            val cameraInfo = deviceCache[camera?.master]
            if (cameraInfo != null) {
                val url = "http://" + cameraInfo.networkConfig.localIp + ":80/api" + ApiConfig.removeGroupsPath
                recordApi?.removeGroupRange(url, deviceId, camera?.accessKey,
                        camera?.timeConfig?.tzName, camera?.timeConfig?.tzValue,
                        startGroup, endGroup, object : ResultCallback<Any?> {
                    override fun onFail(code: Int, msg: String) {
                        LoadingDialog.getInstance().dismiss("LOADING", 0)
                        showPlaybackControls()
                        ToastUtils.showSnackbar(playRootLayout, msg)
                    }

                    override fun onSuccess(result: Any?) {
                        LoadingDialog.getInstance().dismiss("LOADING", 0)
                        showPlaybackControls()
                        ToastUtils.showSnackbar(playRootLayout, R.string.common_success)
                        // A null record list empties the axis.
                        replayTimeAxis.setRecordList(null)
                        groups.clear()

                        val view = playView
                        if (view != null) {
                            if (view.isPlaying) {
                                view.releaseResources()
                            }
                            manualSeek = false
                            view.setMediaUrl(null)
                            needsReload = true
                            view.showCoverImage()
                            view.showCoverDefault()
                        }
                    }
                })
            }
        } else {
            ToastUtils.showSnackbar(playRootLayout, R.string.play_group_video_no_video_aera)
        }
    }

    /**
     * Queues a download of the groups touched by the selected range; the range is already limited
     * to ten minutes by onRangeSelected.
     */
    private fun downloadRecords() {
        // -1 marks a range longer than 10 × 60 × 1000 = 600 000 ms, set in onRangeSelected while
        // in download mode.
        if (rangeStart == -1L || rangeEnd == -1L) {
            ToastUtils.showSnackbar(playRootLayout, R.string.play_download_too_long)
            return
        }

        if (groups.size > 0) {
            val requestList = ArrayList<GroupListBean.GroupInfo>()
            val requestName = StringBuilder()

            for (group in groups) {
                val startTime = group.tsStart
                val endTime = group.tsEnd
                // A group is taken if the range start falls inside it, if the range end falls
                // inside it, or if it lies strictly between the two. For a group 1000–5000 and a
                // range 3000–9000, the first clause holds because 1001 ≤ 3000 < 5000.
                if ((startTime + 1 <= rangeStart && rangeStart < endTime) ||
                        (startTime + 1 <= rangeEnd && rangeEnd < endTime) ||
                        (startTime > rangeStart && endTime < rangeEnd)) {
                    // Groups from the query may lack a device id, and the download task needs one,
                    // so this device's id is filled in.
                    if (TextUtils.isEmpty(group.did)) {
                        group.did = deviceId
                    }
                    requestList.add(group)
                }
            }

            if (requestList.size == 0) {
                ToastUtils.showSnackbar(playRootLayout, R.string.play_group_video_no_video_aera)
            } else {
                // The task name joins the first group's start and the last group's end as plain
                // digits; starts 1000 and ends 2000 would give "10002000".
                requestName.append(requestList[0].tsStart).append(requestList[requestList.size - 1].tsEnd)
                // Task type 1 and the player's local TF port tell the download manager to fetch
                // through the same proxy the player uses.
                DownloadManager.getInstance().addTask(requestList, requestName.toString(),
                        1, (playView?.videoView?.customMedia as VlcMedia).localTFPort)
            }
            showPlaybackControls()
        } else {
            ToastUtils.showSnackbar(playRootLayout, R.string.play_group_video_no_video_aera)
        }
    }

    /**
     * Loads the list of days that have recordings, then loads today's groups in the camera's time
     * zone.
     */
    private fun loadRecordDates() {
        // Shows the dialog only when it is not already up, since a caller such as checkLanAccess
        // may just have shown it.
        if (!loadingDialog.contains("LOADING") || !loadingDialog.getDialog("LOADING")!!.isShowing) {
            loadingDialog.showWithTimeout("LOADING", activity, 250 * 1000)
        }

        val deviceCache = MainApplication.getInstance().deviceCache
        if (deviceCache[camera?.master] != null) {
            // Queries go through a proxy on the phone itself, at the port exposed by the player's
            // media, so the player view must exist first.
            val proxyAddress = "127.0.0.1:" + playView?.videoView?.customMedia!!.localTFPort
            recordApi?.queryAlarmDatesForCamera(proxyAddress, deviceId, camera?.accessKey,
                    camera?.timeConfig?.tzValue, lanAvailable, object : ResultCallback<List<String>> {
                override fun onSuccess(result: List<String>?) {
                    recordDates = result
                    // Sorted by natural string order before being handed to the calendar screen.
                    Collections.sort(recordDates) { s1, s2 -> s1.compareTo(s2) }
                    val calendar = Calendar.getInstance()
                    calendar.timeZone = TimeZone.getTimeZone(camera?.timeConfig?.tzName)
                    // The dialog is left up here; loadRecords sees it already showing and
                    // dismisses it when the group query answers.
                    loadRecords(calendar.timeInMillis)
                }

                override fun onFail(code: Int, msg: String) {
                    loadingDialog.dismiss("LOADING", 0)
                }
            })
        }
    }

    /**
     * Returns the first group whose start equals startTime exactly, in milliseconds, or null; a
     * time inside a group but not at its start does not match.
     */
    private fun findGroupAt(startTime: Long): GroupListBean.GroupInfo? {
        if (!groups.isEmpty()) {
            var i = 0
            val size = groups.size - 1
            if (size >= 0) {
                while (true) {
                    val index = i + 1
                    if (groups[i].tsStart == startTime) {
                        return groups[i]
                    }
                    if (index > size) break
                    i = index
                }
            }
        }
        return null
    }

    /**
     * Stops and clears playback and the loaded groups, moves the axis to the start of today in the
     * camera's time zone, and then reloads dates and today's groups.
     */
    private fun resetToToday() {
        playView?.stopPlayer()
        playView?.showCoverImage()
        playView?.exitFullScreen()
        // Makes the coming loadRecords call clear the list and auto-select the first group of
        // today.
        resetRecords = true
        manualSeek = false

        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone(camera?.timeConfig?.tzName)
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        day = calendar.get(Calendar.DAY_OF_MONTH)
        groups.clear()
        replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(calendar.timeInMillis, camera?.timeConfig?.tzName))
        middleDateText.text = TimeUtils.formatDisplayDate(TimeUtils.formatDate(System.currentTimeMillis()))
        loadRecordDates()
    }

    /**
     * Loads one day's groups, between the day start and day end of startTime in the camera's zone,
     * and adds them to `groups`. Without a reset, a day already present in the list is skipped and
     * only the dialog is dismissed, so sliding back to a loaded day sends no request.
     */
    private fun loadRecords(startTime: Long) {
        if (resetRecords) {
            groups.clear()
        } else {
            for (group in groups) {
                if (TimeUtils.isSameDay(group.tsStart, startTime)) {
                    loadingDialog.dismiss("LOADING", 0)
                    return
                }
            }
        }

        if (!loadingDialog.contains("LOADING") || !loadingDialog.getDialog("LOADING")!!.isShowing) {
            loadingDialog.showWithTimeout("LOADING", activity, 250 * 1000)
        }

        val deviceCache = MainApplication.getInstance().deviceCache
        if (deviceCache[camera?.master] != null) {
            val proxyAddress = "127.0.0.1:" + playView?.videoView?.customMedia!!.localTFPort
            recordApi?.queryRecordGroupsForCamera(proxyAddress, deviceId, camera?.accessKey,
                    camera?.timeConfig?.tzValue, TimeUtils.getDayStart(startTime, camera?.timeConfig?.tzName),
                    TimeUtils.getDayEnd(startTime, camera?.timeConfig?.tzName), lanAvailable,
                    object : ResultCallback<GroupListBean> {
                override fun onSuccess(result: GroupListBean?) {
                    loadingDialog.dismiss("LOADING", 0)
                    if (animateScale) {
                        scaleAnimationView.visibility = View.VISIBLE
                        scaleAnimationView.setAnimation("enlarge.json")
                        if (!scaleAnimationView.isAnimating) {
                            scaleAnimationView.playAnimation()
                        }
                        animateScale = false
                    }

                    // The axis pairs are rebuilt from the whole list, so days loaded earlier stay
                    // visible next to the new one.
                    if (result?.groups != null && result.groups.size > 0) {
                        groups.addAll(result.groups)
                        val recordPairs = ArrayList<Pair<Long, Long>>()
                        var i = 0
                        val size = groups.size - 1
                        if (size >= 0) {
                            while (true) {
                                val index = i + 1
                                recordPairs.add(Pair(groups[i].tsStart / 1000, groups[i].tsEnd / 1000))
                                // After a reset the list was empty before addAll, so groups[0] is
                                // the same group as result.groups[0]; that group is centered,
                                // recorded as the last slide position and queued for play.
                                if (resetRecords && i == 0) {
                                    resetRecords = false
                                    replayTimeAxis.setMidTimeStamp(result.groups[i].tsStart)
                                    lastSlideStart = result.groups[i].tsStart / 1000
                                    lastSlideTime = result.groups[i].tsStart
                                    playUrl = result.groups[i].m3u8Url
                                    needsReload = true
                                    playGroup(result.groups[i])
                                }
                                if (index > size) break
                                i = index
                            }
                        }
                        replayTimeAxis.setRecordList(recordPairs)
                    } else if (resetRecords) {
                        resetRecords = false
                        playUrl = null
                        needsReload = true
                        replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(startTime, camera?.timeConfig?.tzName))
                        playView?.showCoverImage()
                        playView?.exitFullScreen()
                    }
                }

                override fun onFail(code: Int, msg: String) {
                    loadingDialog.dismiss("LOADING", 0)
                    if (animateScale) {
                        scaleAnimationView.visibility = View.VISIBLE
                        scaleAnimationView.setAnimation("enlarge.json")
                        if (!scaleAnimationView.isAnimating) {
                            scaleAnimationView.playAnimation()
                        }
                        animateScale = false
                    }
                    // On failure after a reset, the axis is still moved to the requested day so
                    // the view matches the date that was asked for.
                    if (resetRecords) {
                        resetRecords = false
                        replayTimeAxis.setMidTimeStamp(TimeUtils.getDayStart(startTime, camera?.timeConfig?.tzName))
                    }
                }
            })
        }
    }

    /**
     * Takes the shared bars and buttons from the host activity; each may be null, so all later
     * uses go through safe calls.
     */
    private fun bindBatteryViews() {
        tabLayout = activity?.getTabLayout()
        downloadBar = activity?.getDownloadLayout()
        deleteBar = activity?.getDeleteLayout()
        deleteSelectedButton = activity?.getDeleteButton()
        downloadButton = activity?.getDownloadButton()
        deleteAllButton = activity?.getDeleteDayButton()
        titleText = activity?.getTitleText()
        playerContainer = activity?.getPlayerContainer()
    }

    /**
     * Looks up the camera by deviceId, creates the API clients and then applies the card status,
     * which may start the LAN check.
     */
    fun initServices() {
        camera = MainApplication.getInstance().deviceCache[deviceId]
        recordApi = CloudRecordApi(activity)
        tfCardApi = CloudStorageApi(activity)
        updateTfCardState()
    }

    /**
     * Chooses between the player, a card message and the not-on-LAN screen from the card status,
     * and does nothing when the camera or its card config is missing.
     */
    fun updateTfCardState() {
        if (camera == null || camera!!.tfcardConfig == null) return

        when (camera!!.tfcardConfig.status) {
            // Status 2 is the only case that opens the player: directly on LAN, or remotely when
            // the camera supports remote TF access; otherwise the not-on-LAN screen is shown.
            2 -> checkLanAccess(object : LanCheckCallback {
                override fun onResult(isLan: Boolean) {
                    if (isLan) {
                        playRootLayout.visibility = View.VISIBLE
                        tfEmptyLayout.visibility = View.GONE
                        tfNotLanLayout.visibility = View.GONE
                        resetToToday()
                    } else if (camera!!.isSupportRemoteTf) {
                        playRootLayout.visibility = View.VISIBLE
                        tfEmptyLayout.visibility = View.GONE
                        tfNotLanLayout.visibility = View.GONE
                        resetToToday()
                    } else {
                        playRootLayout.visibility = View.GONE
                        tfEmptyLayout.visibility = View.GONE
                        tfNotLanLayout.visibility = View.VISIBLE
                        loadingDialog.dismiss("LOADING", 0)
                    }
                }
            })
            // The remaining statuses hide the player and show the message named by the matching
            // string resource; unknown values fall to the last branch.
            1 -> {
                playRootLayout.visibility = View.GONE
                tfEmptyLayout.visibility = View.VISIBLE
                tfErrorText.setText(R.string.play_TFCard_not_inserted)
                tfNotLanLayout.visibility = View.GONE
                loadingDialog.dismiss("LOADING", 0)
            }
            4 -> {
                playRootLayout.visibility = View.GONE
                tfEmptyLayout.visibility = View.VISIBLE
                tfErrorText.setText(R.string.play_TFCard_deleting)
                tfNotLanLayout.visibility = View.GONE
                loadingDialog.dismiss("LOADING", 0)
            }
            5 -> {
                playRootLayout.visibility = View.GONE
                tfEmptyLayout.visibility = View.VISIBLE
                tfErrorText.setText(R.string.play_TFCard_formating)
                tfNotLanLayout.visibility = View.GONE
                loadingDialog.dismiss("LOADING", 0)
            }
            6 -> {
                playRootLayout.visibility = View.GONE
                tfEmptyLayout.visibility = View.VISIBLE
                tfErrorText.setText(R.string.play_TFCard_file_system_not_supported)
                tfNotLanLayout.visibility = View.GONE
                loadingDialog.dismiss("LOADING", 0)
            }
            else -> {
                playRootLayout.visibility = View.GONE
                tfEmptyLayout.visibility = View.VISIBLE
                tfErrorText.setText(R.string.play_TFCard_unusual)
                tfNotLanLayout.visibility = View.GONE
                loadingDialog.dismiss("LOADING", 0)
            }
        }
    }

    /**
     * Probes the master device's local address with a 3000 ms timeout and stores the outcome in
     * lanAvailable before calling back. When the master device is missing from the cache, no probe
     * is sent and the callback is never called.
     */
    private fun checkLanAccess(callback: LanCheckCallback) {
        loadingDialog.showWithTimeout("LOADING", activity, 250 * 1000)
        val deviceCache = MainApplication.getInstance().deviceCache
        val cameraInfo = deviceCache[camera?.master]
        if (cameraInfo != null) {
            val deviceApi = DeviceApi(activity)
            deviceApi.probeLan(cameraInfo.networkConfig.localDirectProbeUrl, camera?.deviceId,
                    3000L, object : ResultCallback<LanProbeBean> {
                override fun onSuccess(result: LanProbeBean?) {
                    loadingDialog.dismiss("LOADING", 0)
                    lanAvailable = true
                    callback.onResult(true)
                }

                override fun onFail(code: Int, msg: String) {
                    loadingDialog.dismiss("LOADING", 0)
                    lanAvailable = false
                    callback.onResult(false)
                }
            })
        }
    }

    /**
     * Only stops the player; the loaded groups and the axis stay as they are.
     */
    override fun refresh() {
        playView?.stopPlayer()
    }

    /**
     * Connects the player, axis, animation and buttons to this fragment; it reads the views found
     * in onViewCreated, so it must run after them.
     */
    fun bindListeners() {
        playView?.timeListener = this
        playView?.setListener(object : CameraPlayView2.PlaybackListener {
            override fun onTimeUpdate(isLive: Boolean) {}

            // Full-screen changes are passed on to the host activity so it can collapse or expand
            // its content.
            override fun onEnterFullScreen() {
                activity?.collapseContent()
            }

            override fun onExitFullScreen() {
                activity?.expandContent()
            }

            override fun onPermissionRequired() {}
        })

        scaleAnimationView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The scale animation view is shown only while an animation runs.
                scaleAnimationView.visibility = View.GONE
            }
        })

        // Opens the date picker with request code 10, which onActivityResult answers. The dates
        // are copied into an ArrayList because the Intent extra requires that type.
        middleDateLayout.setOnClickListener {
            val intent = Intent(activity, CalendarActivity::class.java)
            intent.putExtra("type", 1)
            intent.putExtra("tzName", camera!!.timeConfig.tzName)
            intent.putExtra("keepDays", keepDays)
            val dateList = if (recordDates == null) null else ArrayList(recordDates!!)
            intent.putStringArrayListExtra("recordDates", dateList)
            startActivityForResult(intent, 10)
        }

        // Enters delete mode: the axis switches to range selection and the delete bar appears.
        // mode is set to playMode, so onRangeSelected applies no length limit here.
        deleteLayout.setOnClickListener {
            titleText?.visibility = View.VISIBLE
            tabLayout?.visibility = View.GONE
            playerContainer?.visibility = View.INVISIBLE
            titleText?.setText(R.string.play_title_delete)
            bottomNormalLayout.visibility = View.GONE
            replayBottomHintText.visibility = View.VISIBLE
            replayBottomHintText.setText(R.string.play_delete_tip)
            replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.DownLoad)
            mode = playMode
            normalBottomBar?.visibility = View.GONE
            downloadBar?.visibility = View.GONE
            deleteBar?.visibility = View.VISIBLE
        }

        // Enters download mode, in which onRangeSelected rejects ranges longer than ten minutes.
        downloadLayout.setOnClickListener {
            titleText?.visibility = View.VISIBLE
            tabLayout?.visibility = View.GONE
            playerContainer?.visibility = View.INVISIBLE
            titleText?.setText(R.string.play_title_download)
            bottomNormalLayout.visibility = View.GONE
            replayBottomHintText.visibility = View.VISIBLE
            replayBottomHintText.setText(R.string.play_download_tip)
            replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.DownLoad)
            mode = downloadMode
            normalBottomBar?.visibility = View.GONE
            downloadBar?.visibility = View.VISIBLE
            deleteBar?.visibility = View.GONE
        }

        deleteAllButton?.setOnClickListener { deleteAllRecords() }
        deleteSelectedButton?.setOnClickListener { deleteRecords() }
        downloadButton?.setOnClickListener { downloadRecords() }

        // Retries the LAN probe from the not-on-LAN screen. Unlike updateTfCardState, this path
        // does not fall back to remote TF access.
        lanRefreshLayout.setOnClickListener {
            checkLanAccess(object : LanCheckCallback {
                override fun onResult(isLan: Boolean) {
                    if (isLan) {
                        playRootLayout.visibility = View.VISIBLE
                        tfEmptyLayout.visibility = View.GONE
                        tfNotLanLayout.visibility = View.GONE
                        resetToToday()
                    } else {
                        playRootLayout.visibility = View.GONE
                        tfEmptyLayout.visibility = View.GONE
                        tfNotLanLayout.visibility = View.VISIBLE
                    }
                }
            })
        }

        replayTimeAxis.setOnSlideListener(object : ReplayTimeAxisView.OnSlideListener {
            // midTime is in milliseconds, while startTime is the start in seconds of the segment
            // under the cursor. A new or zero start counts as a segment change; the same start
            // counts as a seek within the playing segment.
            override fun onSlide(midTime: Long, startTime: Long, position: Float) {
                if (lastSlideStart == 0L || startTime == 0L || lastSlideStart != startTime) {
                    manualSeek = false
                    Logger.d("position---test", "midTime:$midTime\t\tstartTime:$startTime\t\tposition:$position")
                    val dateText = TimeUtils.formatDisplayDate(TimeUtils.formatDate(midTime))
                    // Reads year, month and day from fixed positions of the formatted date, and
                    // lowers the month by one to match the zero-based Calendar month, so "03" at
                    // positions 4–6 becomes 2.
                    year = TimeUtils.formatDate(midTime).substring(0, 4).toInt()
                    month = TimeUtils.formatDate(midTime).substring(4, 6).toInt() - 1
                    day = TimeUtils.formatDate(midTime).substring(6, 8).toInt()
                    middleDateText.text = dateText

                    // Converts the segment start back to milliseconds to match the exact tsStart
                    // stored in the groups.
                    val group = findGroupAt(startTime * 1000)
                    playView?.showCoverImage()
                    if (group != null) {
                        playUrl = group.m3u8Url
                        needsReload = true
                        if (playView?.isPlaying == true) {
                            playView?.stopPlayer()
                            playView?.resetPlayIcons()
                        }
                        playGroup(group)
                    } else {
                        playUrl = null
                        needsReload = true
                        playView?.showCoverDefault()
                        playView?.setMediaUrl(playUrl)
                    }

                    // A slide onto another day loads that day's groups; loadRecords skips the
                    // request when that day is already in the list.
                    if (!TimeUtils.isSameDay(lastSlideTime, midTime)) {
                        lastSlideTime = midTime
                        loadRecords(midTime)
                    }

                    if (playView!!.isPlaying) {
                        playView?.stopPlayer()
                    }
                } else if (manualSeek) {
                    val videoView = playView?.videoView
                    if (videoView != null && videoView.isReady) {
                        videoView.setposition(position)
                    }
                }
                // Updated on every event, so the next slide is compared with this segment.
                lastSlideStart = startTime
            }

            override fun onRangeSelected(startTime: Long, endTime: Long) {
                // In download mode a range longer than 600 000 ms sets both ends to -1. For a
                // 15-minute range, 900 000 > 600 000, so downloadRecords later shows the too-long
                // message.
                if (mode == downloadMode && endTime - startTime > 10 * 60 * 1000L) {
                    rangeStart = -1L
                    rangeEnd = -1L
                } else {
                    rangeStart = startTime
                    rangeEnd = endTime
                }
            }

            // Scale 0 plays the shrink animation and 1 the enlarge one; other values replay
            // whichever animation was loaded last.
            override fun onScaleChanged(scale: Int) {
                scaleAnimationView.visibility = View.VISIBLE
                when (scale) {
                    0 -> scaleAnimationView.setAnimation("shrink.json")
                    1 -> scaleAnimationView.setAnimation("enlarge.json")
                }
                if (!scaleAnimationView.isAnimating) {
                    scaleAnimationView.playAnimation()
                }
            }
        })
    }

    /**
     * Needs playView to be set, which setupPlayerView does during onViewCreated.
     */
    override fun getMedia(): CustomMedia {
        return playView!!.videoView.customMedia
    }

    override fun setShow(show: Boolean) {
        showBottomNav = show
    }

    /**
     * Handles the date picker started with request code 10; missing extras fall back to the
     * current day, and future days are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            if (data == null) return
            val selectedYear = data.getIntExtra("year", year)
            val selectedMonth = data.getIntExtra("month", month)
            val selectedDay = data.getIntExtra("day", day)
            if (TimeUtils.isFutureDate(selectedYear, selectedMonth, selectedDay)) {
                return
            }
            playView?.pausePlayer()
            setDate(selectedYear, selectedMonth, selectedDay)
        }
    }

    /**
     * The host must be a BatteryPlayActivity, since the cast here fails for any other context; its
     * shared views are taken at once.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as BatteryPlayActivity
        bindBatteryViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tf_replay, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        playView?.stopPlaybackAsync()
    }

    override fun onPause() {
        super.onPause()
        playView?.run {
            if (isPlaying) {
                releaseResources()
                pendingStart = true
                resetPlayIcons()
                showCoverImage()
            }
        }
    }

    override fun onTimeChange(time: Long) {
        val currentSecond = (time / 1000).toInt()
        if (lastSecond != currentSecond) {
            lastSecond = currentSecond
            replayTimeAxis.tick(!manualSeek)
            manualSeek = true
        }
    }

    /**
     * Order matters: views are found first, then services and the card state, then the player, and
     * listeners last because they attach to the views and the player.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            deviceId = arguments?.getString("deviceId")
        }

        playRootLayout = view.findViewById(R.id.ll_play_root)
        tfEmptyLayout = view.findViewById(R.id.ll_tf_empty)
        tfNotLanLayout = view.findViewById(R.id.ll_tf_not_lan)
        middleDateLayout = view.findViewById(R.id.ll_middle_date)
        deleteLayout = view.findViewById(R.id.fl_delete)
        downloadLayout = view.findViewById(R.id.fl_download)
        lanRefreshLayout = view.findViewById(R.id.fl_lan_refresh)
        bottomNormalLayout = view.findViewById(R.id.rl_bottom_normal)
        tfErrorText = view.findViewById(R.id.tv_tf_error)
        middleDateText = view.findViewById(R.id.tv_middle_date)
        replayBottomHintText = view.findViewById(R.id.tv_replay_bottom_hint)
        replayTimeAxis = view.findViewById(R.id.replay_time)
        scaleAnimationView = view.findViewById(R.id.lav_scale)

        initServices()
        setupPlayerView()
        bindListeners()
    }

    /**
     * Wraps the player in a new full-width frame placed at the top of the play layout. The player
     * view itself is created only once and reused when the fragment's view is built again.
     */
    fun setupPlayerView() {
        val frameLayout = FrameLayout(tfNotLanLayout.context)
        frameLayout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        if (playView == null) {
            playView = CameraPlayView2(activity, camera, 1)
            playView?.setTimeProgressVisibility(View.GONE)
        }

        (playView?.getRootView()?.parent as? ViewGroup)?.removeView(playView?.getRootView())
        frameLayout.addView(playView?.getRootView())
        playRootLayout.addView(frameLayout, 0)
        replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.Play)

        // The axis uses the camera's zone only when the camera has a time config.
        if (camera != null && camera?.timeConfig != null) {
            replayTimeAxis.setTimeZone(camera?.timeConfig?.tzName)
        }
    }

    /**
     * Leaves delete or download mode and returns the axis to play mode; the bottom navigation
     * returns only when the host allowed it through setShow.
     */
    fun showPlaybackControls() {
        deleteBar?.visibility = View.GONE
        downloadBar?.visibility = View.GONE
        replayTimeAxis.setCurrentMode(ReplayTimeAxisView.Mode.Play)
        titleText?.visibility = View.GONE
        tabLayout?.visibility = View.VISIBLE
        playerContainer?.visibility = View.INVISIBLE
        bottomNormalLayout.visibility = View.VISIBLE
        replayBottomHintText.visibility = View.GONE
        if (showBottomNav) {
            normalBottomBar?.visibility = View.VISIBLE
            downloadBar?.visibility = View.GONE
            deleteBar?.visibility = View.GONE
        }
    }

    /**
     * Receives the result of checkLanAccess: true when the LAN probe succeeded, false when it
     * failed.
     */
    interface LanCheckCallback {
        fun onResult(isLan: Boolean)
    }
}
