package net.jalvinex.wansviewplus.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.download.DownloadManager;
import net.jalvinex.wansviewplus.download.DownloadRepository;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.core.bean.download.TaskModel;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** D5, download a replay range: the group's playlist is fetched, its segments joined into the video album. */
public class RecordDownloadTest extends AppTestBase {

    @Test
    public void rangeDownloadLandsInTheVideoAlbum() throws Exception {
        SigninBean signin = new SigninBean();
        signin.uid = "u1";
        AccountManager.getInstance().saveLoginSession(0, "play@example.com", "pw", signin);
        HttpServer media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        media.createContext("/rec/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.endsWith(".m3u8") ? "#EXTM3U\n#EXTINF:2,\nseg0.ts\n#EXTINF:2,\nseg1.ts\n#EXT-X-ENDLIST\n"
                    : path.substring(path.lastIndexOf('/') + 1)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        media.start();
        try {
            GroupListBean.GroupInfo group = new GroupListBean.GroupInfo();
            group.groupId = "g1";
            group.did = "cam1";
            group.tsStart = 1700000000000L;
            group.tsEnd = 1700000004000L;
            group.m3u8Url = "http://127.0.0.1:" + media.getAddress().getPort() + "/rec/g1.m3u8";
            DownloadManager.getInstance().addTask(Collections.singletonList(group), "task1", 0, 0);

            idleUntil(() -> {
                TaskModel task = DownloadRepository.getInstance().getTaskById("task1");
                return task != null && task.getStatus() == 4;
            });
            TaskModel task = DownloadRepository.getInstance().getTaskById("task1");
            assertEquals(2, task.getTsCount());
            File album = new File(MainApplication.assetReader.getVideoDirectory(AccountManager.getInstance().getAccount()));
            File[] videos = album.listFiles((dir, name) -> name.endsWith("__task1.mp4"));
            assertNotNull(videos);
            assertEquals(1, videos.length);
            assertEquals("seg0.tsseg1.ts", new String(Files.readAllBytes(videos[0].toPath()), StandardCharsets.UTF_8));
            assertTrue(DownloadRepository.getInstance().getWaitingTasks().isEmpty());
        } finally {
            media.stop(0);
        }
    }
}
