/*
 * Downloads every TS segment of one task into a per-task folder and converts them into one MP4
 * that is copied to the account's video folder. start queues the segments not yet on disk, then on
 * the calling thread fetches them one at a time with blocking requests and merges them. If the
 * folder already holds a file whose name contains "_all", start goes straight to the merge. Two
 * volatile flags steer the work: running marks a download or merge in progress, and active, once
 * cleared by stop or release, ends the loop and makes later start calls return at once.
 */
package net.jalvinex.wansviewplus.download;

import android.text.TextUtils;

import com.utility.SE_MP4;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.Queue;

import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.bean.download.M3U8Model;
import net.jalvinex.wansviewplus.support.core.bean.download.TaskModel;
import net.jalvinex.wansviewplus.support.core.bean.download.TsModel;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.core.okgo.convert.FileConvert;
import net.jalvinex.wansviewplus.support.core.okgo.model.Progress;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;
import net.jalvinex.wansviewplus.support.utils.cloud.StorageManager;

import okhttp3.OkHttpClient;

public class VideoDownloader {
    /**
     * Segments still to fetch, in playlist order; the head is removed only after its file exists,
     * so a failed segment stays first.
     */
    private Queue<TsModel> pendingTsQueue;
    private int index;
    private TaskModel taskModel;
    private volatile DownloadListener listener;
    private volatile boolean running;
    /**
     * Public and never set back to true, so a stopped or released instance cannot be started
     * again.
     */
    public volatile boolean active;
    /**
     * Built from the account current at construction, so a later account switch does not move this
     * task's files.
     */
    private String savePath;
    private StorageManager storageUtil;
    private OkHttpClient httpClient;

    public VideoDownloader(int index, TaskModel model, DownloadListener listener) {
        this.index = index;
        this.running = false;
        active = true;
        this.taskModel = model;
        this.listener = listener;
        this.pendingTsQueue = new LinkedList<>();
        storageUtil = MainApplication.getInstance().storageManager;
        savePath = storageUtil.getDownloadDirectory(AccountManager.getInstance().getAccount()) + File.separator + model.getTaskId();
        // Each downloader owns its own client, which the request below uses in place of OkGo's
        // default one.
        httpClient = new OkHttpClient().newBuilder().build();
    }

    public interface DownloadListener {
        void onSuccess(String taskId);

        void onProgress(String taskId, float progress, long speed);

        void onFailure(String taskId);

        void onMerging(String taskId);
    }

    /**
     * Each pass blocks on one request. Finishing the last segment triggers the merge, which clears
     * running and so ends the loop; any exception also clears running and reports onFailure.
     */
    private void downloadTsFiles() {
        while (running && active) {
            TsModel ts = pendingTsQueue.peek();
            try {
                FileConvert fileConvert = new FileConvert(savePath, ts.getFileName() + ".ts",
                        new FileConvert.OnProgressListener() {
                    @Override
                    public void onDownloadProgress(Progress progress) {
                        // Progress counts folder entries minus one, plus the current file's
                        // fraction: with 10 segments, 4 entries and fraction 0.5 the value is 3/10
                        // + 0.5/10 = 0.35.
                        File[] files = new File(savePath).listFiles();
                        // Copied to a local because stop or release can null the field between the
                        // check and the call.
                        DownloadListener currentListener = listener;
                        if (currentListener != null)
                            currentListener.onProgress(taskModel.getTaskId(), (files.length - 1) * 1.0f / taskModel.getTsCount() +
                                    progress.fraction / taskModel.getTsCount(), progress.speed);
                    }
                });
                // The tag carries the task id, so cancelTag in stop()/release() cancels only this
                // downloader's requests.
                File dfile = OkGo.<File>get(ts.getLocationUrl()).client(httpClient).tag("VIDEO_DOWNLOAD_TAG_" + taskModel.getTaskId()).retryCount(1).converter(fileConvert).adapt().execute().body();
                if (dfile.exists()) {
                    // Only now is the segment dequeued, so peek sees the next one on the following
                    // pass.
                    pendingTsQueue.remove();
                    if (pendingTsQueue.size() == 0) {
                        checkAllDownloaded();
                    }
                } else {
                    throw new FileNotFoundException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                running = false;
                DownloadListener currentListener = listener;
                if (currentListener != null) currentListener.onFailure(taskModel.getTaskId());
            }
        }
    }

    /**
     * Re-checks the flags so a stop during the last segment does not start a merge.
     */
    private void checkAllDownloaded() {
        try {
            if (!running || !active) return;
            mergeTsFiles();
        } catch (Exception e) {
            e.printStackTrace();
            running = false;
            if (listener != null) listener.onFailure(taskModel.getTaskId());
        }
    }

    private void mergeTsFiles() {
        try {
            if (!running || !active) return;
            // The listener receives onMerging once per merge, whichever caller started it.
            if (listener != null) listener.onMerging(taskModel.getTaskId());
            StringBuilder builder = new StringBuilder();

            // Paths follow getAllTsMode order joined by commas: segments a and b give
            // "<savePath>/a.ts,<savePath>/b.ts".
            for (int i = 0; i < taskModel.getAllTsMode().size(); i++) {
                TsModel model = taskModel.getAllTsMode().get(i);
                if (i != 0)
                    builder.append(",");
                builder.append(savePath);
                builder.append(File.separator);
                builder.append(model.getFileName());
                builder.append(".ts");
            }

            Logger.d("VIDEO_DOWNLOAD_TAG", "filesPath: " + builder.toString());

            int status = SE_MP4.TS2MP4(builder.toString(), 0, 259, 8000, 1, savePath + File.separator + "vlc-record-" + TimeUtils.formatTime(taskModel.getTime()) + "-rtsp.mp4");

            Logger.d("VIDEO_DOWNLOAD_TAG", "status:" + status);

            // Only status 0 takes the success branch; any other value keeps the folder and reports
            // failure.
            if (status == 0) {
                File videoDir = new File(storageUtil.getVideoDirectory(AccountManager.getInstance().getAccount()));
                if(!videoDir.exists()) videoDir.mkdirs();
                // The copy appends "__" and the task id to the name, so two tasks with the same
                // time get different files in the shared video folder; the working folder is
                // deleted afterwards.
                StorageManager.copyFile(savePath + File.separator + "vlc-record-" + TimeUtils.formatTime(taskModel.getTime()) + "-rtsp.mp4", videoDir + File.separator + "vlc-record-" + TimeUtils.formatTime(taskModel.getTime()) + "-rtsp__" + taskModel.getTaskId() + ".mp4");
                storageUtil.deletePath(savePath);
                if (listener != null) listener.onSuccess(taskModel.getTaskId());
            } else {
                if (listener != null) listener.onFailure(taskModel.getTaskId());
            }
            // Cleared after every outcome, which is what ends downloadTsFiles' loop once a merge
            // has run.
            running = false;
        } catch (Exception e) {
            e.printStackTrace();
            running = false;
            if (listener != null) listener.onFailure(taskModel.getTaskId());
        }
    }

    public void start() {
        if (!active) return;
        if (running) return;
        running = true;
        File file = new File(savePath);
        File[] files = null;
        boolean isMergeComplete = false;
        // Files already in the folder are collected here and reused below to skip their downloads.
        if (file.isDirectory() && file.length() > 0) {
            files = file.listFiles();
            for (File file1 : files) {
                // A name containing "_all" makes start skip the queue and go straight to the
                // merge.
                if (file1.getName().contains("_all")) isMergeComplete = true;
            }
        }
        if (isMergeComplete) {
            mergeTsFiles();
            return;
        }
        // Cleared because a later start on this instance, after a failure, would otherwise keep
        // segments from the earlier run.
        pendingTsQueue.clear();
        if (taskModel == null || taskModel.getM3u8Infos() == null || taskModel.getM3u8Infos().size() == 0) {
            if (listener != null) listener.onFailure(taskModel.getTaskId());
            return;
        }
        for (int i = 0; i < taskModel.getM3u8Infos().size(); i++) {
            M3U8Model model = taskModel.getM3u8Infos().get(i);
            l1:
            for (int j = 0; j < model.getTsInfos().size(); j++) {
                TsModel ts = model.getTsInfos().get(j);
                // segments already saved on disk are not queued again
                if (files != null && files.length > 0) {
                    for (int k = 0; k < files.length; k++) {
                        File file1 = files[k];
                        if (TextUtils.equals(file1.getName(), ts.getFileName() + ".ts")) {
                            continue l1;
                        }
                    }
                }
                pendingTsQueue.offer(ts);
            }
        }
        // When every segment is already on disk the queue is empty and the merge runs at once.
        if (pendingTsQueue.size() > 0) {
            downloadTsFiles();
        } else {
            checkAllDownloaded();
        }
    }


    /**
     * Clearing listener before cancelling means the cancelled request's exception is printed but
     * no onFailure fires; status 2 is saved asynchronously even when nothing was running.
     */
    public void stop() {
        active = false;
        if (running) {
            running = false;
            if (listener != null) listener = null;
            OkGo.getInstance().cancelTag("VIDEO_DOWNLOAD_TAG_" + taskModel.getTaskId());
        }
        taskModel.setStatus(2);
        DownloadRepository.getInstance().updateTaskAsync(taskModel);
    }

    /**
     * Same teardown as stop, but the stored task status is left as it is.
     */
    public void release() {
        active = false;
        if (running) {
            running = false;
            if (listener != null) listener = null;
            OkGo.getInstance().cancelTag("VIDEO_DOWNLOAD_TAG_" + taskModel.getTaskId());
        }
    }
}
