package net.jalvinex.wansviewplus.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.alert.AlarmLoader;
import net.jalvinex.wansviewplus.main.alert.AlertDetailActivity;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.AlarmBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** A camera's alerts (alert tab, AlertDetailActivity): its day from its events server, then filtered pages. */
public class AlertTest extends AppTestBase {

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
    public void showsTheDayFromTheBatteryPathAndFiltersHumanoids() {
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

        Intent intent = new Intent(app, AlertDetailActivity.class).putExtra("deviceId", "B100").putExtra("date", "20261216");
        AlertDetailActivity activity = Robolectric.buildActivity(AlertDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_alarm);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        TextView newest = list.getChildAt(0).findViewById(android.R.id.text1);
        assertEquals("20261216 20261216090000", newest.getText().toString());
        assertEquals("/emc/v1/3/alarms-list", server.lastRequest("alarms-list").path);

        AlarmLoader loader = new AlarmLoader();
        loader.updateFilterType("humanoid");
        List<AlarmBean> humans = await(cb -> loader.loadPage(10, cb));
        assertEquals(1, humans.size());
        assertEquals("1", humans.get(0).cts);
    }
}
