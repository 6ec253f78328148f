/*
 * Downloads a replay range end to end. The device is registered and its URLs fetched, two
 * recordings are added, and a record-group query over the surrounding window gives the groups
 * handed to DownloadManager. The test polls DownloadRepository until task1 reaches status 4. It
 * then builds the expected bytes by fetching each group's playlist and segments itself, and
 * compares them with the MP4 in the account's video directory. A task for a playlist that does not
 * exist is queued first, so the test also checks that it neither holds up the good task nor stays
 * in the repository.
 */
package net.jalvinex.wansviewplus.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.download.DownloadManager;
import net.jalvinex.wansviewplus.download.DownloadRepository;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.CloudStorageApi;
import net.jalvinex.wansviewplus.support.core.api.DeviceApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.device.DeviceListBean;
import net.jalvinex.wansviewplus.support.core.bean.download.TaskModel;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Download a replay range: the cloud groups' playlists are fetched, their segments joined into an MP4 in the video album. */
public class RecordDownloadTest extends AppTestBase {

    /**
     * Reads the whole response body; try-with-resources closes the stream.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void rangeDownloadLandsInTheVideoAlbum() throws Exception {
        signInByApi("play@example.com");
        // The UTC time zone matches the "UTC" passed to queryRecordGroups below.
        server.addDevice("play@example.com", "{deviceId:'REC001', deviceType:1, accessKey:'key-REC001', timeConfig:{tzName:'UTC', tzValue:'UTC'}}");
        DeviceListBean devices = new Gson().fromJson(server.deviceList("play@example.com"), DeviceListBean.class);
        app.getDeviceCache().upDate(devices.conDevices, devices.devGenerals);
        boolean[] urls = new boolean[1];
        new DeviceApi(app).getDeviceUrls(Arrays.asList("REC001"), new ResultCallback<List<net.jalvinex.wansviewplus.support.core.bean.DeviceUrlBean.UrlInfo>>() {
            @Override
            public void onSuccess(List<net.jalvinex.wansviewplus.support.core.bean.DeviceUrlBean.UrlInfo> data) {
                urls[0] = true;
            }

            @Override
            public void onFail(int code, String message) {
                // Throws from the callback so that a failed lookup shows up as an error rather
                // than as a wait that never ends.
                throw new AssertionError(message);
            }
        });
        idleUntil(() -> urls[0]);
        // A range of two recordings: 15 s (two segments) and 5 s (one).
        server.addRecording("REC001", 1700000000000L, 1700000015000L);
        server.addRecording("REC001", 1700000020000L, 1700000025000L);
        GroupListBean[] day = new GroupListBean[1];
        // The window runs from 1699999000000 to 1700001000000, which is 2,000,000 ms (about 33
        // minutes) and holds both recordings.
        new CloudStorageApi(app).queryRecordGroups(app.getDeviceCache().get("REC001").getCloudStorUrl(), "REC001", "key-REC001", "UTC",
                1699999000000L, 1700001000000L, new ResultCallback<GroupListBean>() {
                    @Override
                    public void onSuccess(GroupListBean data) {
                        day[0] = data;
                    }

                    @Override
                    public void onFail(int code, String message) {
                        throw new AssertionError(message);
                    }
                });
        idleUntil(() -> day[0] != null);
        // A group whose playlist the cloud answers with an error page makes no task.
        GroupListBean.GroupInfo gone = new GroupListBean.GroupInfo();
        gone.groupId = "gone";
        gone.did = "REC001";
        // Built from the first group's URL by adding "-gone" before the extension, so ".../x.m3u8"
        // becomes ".../x-gone.m3u8".
        gone.m3u8Url = day[0].groups.get(0).m3u8Url.replace(".m3u8", "-gone.m3u8");
        DownloadManager.getInstance().addTask(Arrays.asList(gone), "broken", 0, 0);
        // Queued after the broken task, so it has to finish even though a failing task is ahead of
        // it.
        DownloadManager.getInstance().addTask(day[0].groups, "task1", 0, 0);

        idleUntil(() -> {
            TaskModel task = DownloadRepository.getInstance().getTaskById("task1");
            return task != null && task.getStatus() == 4;
        });
        // Two segments from the 15 s recording plus one from the 5 s recording make 3.
        assertEquals(3, DownloadRepository.getInstance().getTaskById("task1").getTsCount());
        File album = new File(MainApplication.storageManager.getVideoDirectory(AccountManager.getInstance().getAccount()));
        // Only the file whose name ends in "__task1.mp4" counts, and exactly one must exist.
        File[] videos = album.listFiles((dir, name) -> name.endsWith("__task1.mp4"));
        assertNotNull(videos);
        assertEquals(1, videos.length);
        // The segments' own bytes, in order, as the cloud serves them.
        ByteArrayOutputStream segments = new ByteArrayOutputStream();
        for (GroupListBean.GroupInfo group : day[0].groups) {
            for (String line : new String(get(group.m3u8Url), StandardCharsets.UTF_8).split("\n")) {
                // Lines not starting with "#" are segment URIs. They are resolved against the
                // playlist URL, so relative names work.
                if (!line.startsWith("#")) segments.write(get(new URL(new URL(group.m3u8Url), line).toString()));
            }
        }
        byte[] mp4 = Files.readAllBytes(videos[0].toPath());
        assertArrayEquals(segments.toByteArray(), mp4);
        // Playlist text must not leak into the output.
        assertFalse(new String(mp4, StandardCharsets.UTF_8).contains("#EXTM3U"));
        assertTrue(DownloadRepository.getInstance().getWaitingTasks().isEmpty());
        // The broken task is gone, and nothing is left waiting.
        assertNull(DownloadRepository.getInstance().getTaskById("broken"));
    }
}
