package net.jalvinex.wansviewplus.home;

import static org.junit.Assert.assertEquals;

import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.alert.AlarmLoader;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.AlarmBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The alert tab's loader: a camera's alarms of a day from its events server, then filtered pages. */
public class AlarmLoaderTest extends AppTestBase {

    private List<AlarmBean> await(java.util.function.Consumer<ResultCallback<List<AlarmBean>>> call) {
        AtomicReference<List<AlarmBean>> got = new AtomicReference<>();
        call.accept(new ResultCallback<List<AlarmBean>>() {
            @Override
            public void onSuccess(List<AlarmBean> result) {
                got.set(result);
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                throw new AssertionError(errmsg);
            }
        });
        idleUntil(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void loadsTheDayFromTheBatteryPathAndFiltersHumanoids() {
        server.addAccount("alarms@home.example", "pw123456");
        server.addDevice("alarms@home.example", "{\"deviceId\":\"B100\",\"deviceType\":3}");
        server.addAlarm("{\"did\":\"B100\",\"cts\":\"1\",\"cdate\":\"20261216\",\"ctime\":\"20261216080000\",\"triggerSource\":1,\"cognitives\":[{\"type\":\"Humanoid\"}]}");
        server.addAlarm("{\"did\":\"B100\",\"cts\":\"2\",\"cdate\":\"20261216\",\"ctime\":\"20261216090000\",\"triggerSource\":2}");
        server.addAlarm("{\"did\":\"B100\",\"cts\":\"3\",\"cdate\":\"20261215\",\"ctime\":\"20261215090000\",\"triggerSource\":1}");
        Camera camera = new Camera();
        camera.deviceId = "B100";
        camera.deviceType = 3;
        camera.accessKey = "key";
        camera.timeConfig = new Camera.TimeConfig();
        camera.setEmcUrl(server.baseUrl() + "/emc");
        app.getDeviceCache().upDate(Collections.singletonList(camera), null);

        AlarmLoader loader = new AlarmLoader();
        List<AlarmBean> day = await(cb -> loader.loadAlarms("B100", "20261216", "20261216235959", 1, 0, cb));
        assertEquals(2, day.size());
        assertEquals("2", day.get(0).cts);
        assertEquals("/emc/v1/3/alarms-list", server.lastRequest("alarms-list").path);

        loader.updateFilterType("humanoid");
        List<AlarmBean> humans = await(cb -> loader.loadPage(10, cb));
        assertEquals(1, humans.size());
        assertEquals("1", humans.get(0).cts);
    }
}
