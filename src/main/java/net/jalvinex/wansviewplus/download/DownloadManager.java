/*
 * Builds download tasks and hands them to VideoDownloader, keeping task state in
 * DownloadRepository. addTask and start queue their work on one worker thread, where playlists are
 * fetched, the task is stored, and every waiting or downloading task is then started. The listener
 * callbacks write each task's final status. The alarm helpers choose between a playlist task and a
 * direct file download.
 */
package net.jalvinex.wansviewplus.download;

import android.text.TextUtils;

import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.bean.AlarmBean;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.download.M3U8Model;
import net.jalvinex.wansviewplus.support.core.bean.download.TaskModel;
import net.jalvinex.wansviewplus.support.core.bean.download.TsModel;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Queue of recording downloads. A task is a range of recorded groups: each group's m3u8 playlist is
 * read into TS segments, the task is stored (DownloadRepository) and run by VideoDownloader, one
 * task at a time on a worker thread. Task status: 0 waiting, 1 downloading, 2 stopped, 3 failed,
 * 4 done. Mode 0 fetches cloud URLs as given, mode 1 fetches the SD card through the local relay
 * port.
 */
public class DownloadManager implements VideoDownloader.DownloadListener {
    private static final String TAG = "DownloadManager";
    private static final DownloadManager INSTANCE = new DownloadManager();
    /**
     * One thread, so the queued createTask and runPending calls run in submission order and never
     * overlap.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** Resumes the stored tasks that were waiting or running. */
    public void start() {
        worker.execute(this::runPending);
    }

    public void addTask(List<GroupListBean.GroupInfo> groups, String name, int mode, int localTFPort) {
        if (groups == null || groups.isEmpty()) return;
        // Copies the list so the queued work does not see later changes to the caller's list.
        List<GroupListBean.GroupInfo> copy = new ArrayList<>(groups);
        worker.execute(() -> {
            // A duplicate name or a failed playlist returns null, and then no pending run is
            // started.
            if (createTask(copy, name, mode, localTFPort) != null) runPending();
        });
    }

    /** An alarm's clip (its m3u8) as a task; without a clip its picture goes to the album. */
    public void downloadAlarm(AlarmBean bean, String name) {
        if (TextUtils.isEmpty(bean.videoUrl)) {
            downloadPicture(bean, name);
            return;
        }
        GroupListBean.GroupInfo group = new GroupListBean.GroupInfo();
        // Using the name as the group id gives the playlist id name_name for this single-group
        // task.
        group.groupId = name;
        group.did = bean.did;
        group.m3u8Url = bean.videoUrl;
        group.tsStart = parseMs(bean.cts);
        // Mode 0 keeps the clip URL as it is, so the port argument has no effect here.
        addTask(Collections.singletonList(group), name, 0, 0);
    }

    /** A battery camera's alarm clip is one file, saved straight into the video album. */
    public void downloadBatteryAlarm(AlarmBean bean, String name) {
        if (TextUtils.isEmpty(bean.videoUrl)) {
            downloadPicture(bean, name);
            return;
        }
        // Saved as name.mp4 in the current account's video directory, with no task stored in the
        // repository.
        OkGo.downloadFile(bean.videoUrl, MainApplication.storageManager.getVideoDirectory(AccountManager.getInstance().getAccount()),
                name + ".mp4", null);
    }

    private void downloadPicture(AlarmBean bean, String name) {
        // When there is no snapshot either, nothing is downloaded.
        if (TextUtils.isEmpty(bean.snapshotUrl)) return;
        OkGo.downloadFile(bean.snapshotUrl, MainApplication.storageManager.getImageDirectory(AccountManager.getInstance().getAccount()),
                name + ".jpg", null);
    }

    private long parseMs(String cts) {
        // cts is read as a plain number; null or non-numeric input falls back to the current time.
        try {
            return Long.parseLong(cts);
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    private TaskModel createTask(List<GroupListBean.GroupInfo> groups, String name, int mode, int localTFPort) {
        DownloadRepository repository = DownloadRepository.getInstance();
        // The name is the task id, so a second task with an existing name is dropped.
        if (repository.getTaskById(name) != null) return null;
        List<M3U8Model> playlists = new ArrayList<>();
        int tsCount = 0;
        // A failure in any playlist abandons the whole task before anything is saved.
        try {
            for (GroupListBean.GroupInfo group : groups) {
                HttpUrl url = HttpUrl.get(group.m3u8Url);
                if (mode == 1) url = url.newBuilder().host("127.0.0.1").port(localTFPort).build();
                String m3u8Id = name + "_" + group.groupId;
                M3U8Model playlist = new M3U8Model(m3u8Id, name, url.toString());
                List<TsModel> segments = new ArrayList<>();
                Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new java.io.IOException("HTTP " + response.code());
                }
                // string() reads the whole body and closes the response.
                String body = response.body().string();
                for (String line : body.split("\n")) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    segments.add(new TsModel(null, m3u8Id, m3u8Id + "_" + segments.size(), url.resolve(line).toString()));
                }
                playlist.setTsInfos(segments);
                playlists.add(playlist);
                tsCount += segments.size();
            }
        } catch (Exception e) {
            Logger.d(TAG, "playlist failed: " + e);
            return null;
        }
        // The device and start time come from the first group, while the segment total spans all
        // groups.
        TaskModel task = new TaskModel(name, AccountManager.getInstance().getAccount(), groups.get(0).did, name, 0, 1,
                tsCount, groups.get(0).tsStart);
        task.setM3u8Infos(playlists);
        // Saves the task first, then each playlist followed by its segments.
        repository.saveTask(task);
        for (M3U8Model playlist : playlists) {
            repository.saveM3u8Model(playlist);
            repository.saveTsModels(playlist.getTsInfos().toArray(new TsModel[0]));
        }
        return task;
    }

    private void runPending() {
        DownloadRepository repository = DownloadRepository.getInstance();
        // Tasks already downloading come before waiting ones; each is marked 1 and gets its own
        // VideoDownloader.
        List<TaskModel> tasks = new ArrayList<>(repository.getDownloadingTasks());
        tasks.addAll(repository.getWaitingTasks());
        for (TaskModel task : tasks) {
            task.setStatus(1);
            repository.updateTasks(task);
            new VideoDownloader(0, task, this).start();
        }
    }

    /**
     * An id with no stored task is ignored.
     */
    private void finish(String taskId, int status) {
        TaskModel task = DownloadRepository.getInstance().getTaskById(taskId);
        if (task != null) {
            task.setStatus(status);
            DownloadRepository.getInstance().updateTasks(task);
        }
    }

    @Override
    public void onSuccess(String taskId) {
        finish(taskId, 4);
    }

    /**
     * Progress and merging are not recorded; only end states reach the repository.
     */
    @Override
    public void onProgress(String taskId, float progress, long speed) {
    }

    @Override
    public void onFailure(String taskId) {
        finish(taskId, 3);
    }

    @Override
    public void onMerging(String taskId) {
    }
}
