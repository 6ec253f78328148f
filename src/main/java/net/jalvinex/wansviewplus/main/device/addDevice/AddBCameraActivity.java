/*
 * Walks the user through putting a sub-device into pairing mode under a master device given by the
 * "master" extra, and in gateway mode waits until that device shows up online. initView reads the
 * extras; gateway mode starts a 60 s countdown, and loadSlaveDevices queues handler message 300.
 * Message 300 runs fetchDeviceList, and its result goes to checkDeviceCache, which repeats every 3
 * s until some device was activated within the last 10 s. That device triggers queryDeviceUrl,
 * which sets appGatewayUrl and sends message 400. Message 400 runs pollDeviceOnline every 5 s
 * until the device reports onlineStatus "2", which calls finishPairing. If the timer runs out
 * first, both loops stop and the failure screen opens.
 */
package net.jalvinex.wansviewplus.main.device.addDevice;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.entity.LocalInfo;
import net.jalvinex.wansviewplus.event.PairEvent;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.application.PermissionBaseActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.wifi.AddDeviceFailActivity;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.addDevice.AddSuccessfullyActivity;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.bean.DeviceUrlBean;
import net.jalvinex.wansviewplus.support.core.bean.DevicesInfosBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.bean.device.DeviceGeneralsBean;
import net.jalvinex.wansviewplus.support.core.bean.device.DeviceListBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;
import net.jalvinex.wansviewplus.support.core.okgo.request.PostRequest;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.AccountHelper;
import net.jalvinex.wansviewplus.support.tools.zxing.activity.CaptureActivity;
import net.jalvinex.wansviewplus.support.utils.ImageLoader;
import net.jalvinex.wansviewplus.support.utils.TextStyleUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBCameraActivity extends BaseTittleActivity {

    @BindView(R.id.btn_add_b_camera_next)
    Button mNext;
    @BindView(R.id.textView5)
    TextView mContext;
    @BindView(R.id.textView4)
    TextView mTitle;
    @BindView(R.id.imageView4)
    ImageView mImage;
    @BindView(R.id.tv_add_b_not_flashing)
    TextView mNotFlashing;
    @BindView(R.id.textView)
    TextView mTimeNote;
    /**
     * Whole seconds left on the countdown, updated on each tick and passed to
     * AddBWaitConnectionActivity when the button is pressed in pairing mode.
     */
    private int countdownSeconds;
    private boolean isGateway = false;//是否有网关配对
    /**
     * Comes from the "type" extra and defaults to 22; it picks the images and device label, and
     * for 22 or 17 it picks which config key gives the gateway URL.
     */
    private int pairType;
    private String masterId;
    private CountDownTimer countDownTimer;
    /**
     * Tag that marks the button as being in gateway pairing mode; the other mode tags it
     * "No_pair", and onViewClicked branches on this tag.
     */
    private final String pairTag = "B_pair";

    /**
     * Set only by checkDeviceCache; finishPairing treats an empty value as a failed pairing.
     */
    private String deviceId;
    List<String> slaveIds;
    /**
     * Base URL for the online poll, filled from the master's subDevConfigs; while it is empty,
     * pollDeviceOnline just retries later.
     */
    private String appGatewayUrl;
    /**
     * Runs on the main looper, so the callbacks and message handling below touch fields on one
     * thread; code 300 drives the device-list loop and 400 the online-status loop.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 300://获取DeviceList
                    // Work is skipped while another activity is current, for example after moving
                    // to the wait screen, and nothing re-queues it here, so that loop ends.
                    if (MainApplication.getInstance().getCurrentActivity() == AddBCameraActivity.this) {
                        fetchDeviceList();
                    }
                    break;
                case 400://轮询在线状态
                    if (MainApplication.getInstance().getCurrentActivity() == AddBCameraActivity.this) {
                        pollDeviceOnline();
                    }
                    break;
            }
        }
    };


    /**
     * Device type read from the cache in queryDeviceUrl; pollDeviceOnline turns a 0 into 3 and
     * keeps 3 afterwards.
     */
    private int deviceType = 0;

    /**
     * Posts a request whose meta holds locale, time zone and access token; org.json drops a key
     * that is put with a null value, so "data" is left out.
     */
    private void fetchDeviceList() {
        LocalInfo localInfo = ((MainApplication) getApplicationContext()).getLocalInfo();
        JSONObject root = new JSONObject();
        try {
            JSONObject meta = new JSONObject();
            meta.put("locale", localInfo.getAppLang());
            meta.put("localtz", localInfo.timeZone);
            meta.put("accessToken", AccountHelper.getInstance().getAccessToken());
            root.put("meta", meta);
            root.put("data", null);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Removes every backslash from the serialized JSON before upload, so any escape sequences
        // in the values lose their backslash too.
        OkGo.<ResponseBean<DeviceListBean>>post(ApiConfig.storeDeviceListUrl)
                .tag(this).upJson(root.toString().replace("\\", ""))
                .execute(new JsonCallback<ResponseBean<DeviceListBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<DeviceListBean>> response) {
                        super.onError(response);
                        handler.removeMessages(300);
                        // Failure retries the list fetch after 3 s, clearing a pending 300 first
                        // so that only one fetch stays queued.
                        handler.sendEmptyMessageDelayed(300, 3000);
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceListBean>> response) {
                        if (MainApplication.getInstance().getCurrentActivity() == AddBCameraActivity.this) {
                            ResponseBean bean = response.body();
                            if (bean.isSuccess()) {
                                DeviceListBean deviceList = (DeviceListBean) bean.result;
                                // The cache is refreshed before checkDeviceCache, so
                                // queryDeviceUrl can look up the newly found device by id.
                                MainApplication.getInstance().getDeviceCache().upDate(deviceList.conDevices, deviceList.devGenerals);
                                List<DeviceGeneralsBean> devGeneralsBeans = deviceList.devGenerals;
                                checkDeviceCache(devGeneralsBeans);
                            } else {
                                handler.removeMessages(300);
                                handler.sendEmptyMessageDelayed(300, 3000);
                            }
                        }
                    }
                });
    }

    /**
     * Takes the first device whose activeTime is less than 10 000 ms before now; for example, now
     * 1 000 050 000 and activeTime 1 000 045 000 give 5000, so that device is picked. An
     * activeTime in the future gives a negative difference and passes too. An empty list or no
     * match polls again in 3 s.
     */
    private void checkDeviceCache(List<DeviceGeneralsBean> devGeneralsBeans) {
        long currentTime = System.currentTimeMillis();
        for (DeviceGeneralsBean device : devGeneralsBeans) {
            Logger.i("checkDeviceCash  =====:=---currentTime:" + currentTime + "  activeTime:" + device.activeTime + " --" + (currentTime - device.activeTime));
            if ((currentTime - device.activeTime) < 10 * 1000)  //当前时间-设备激活时间 < 10s
            {
                //设备刚激活：停止轮询设备列表，查询网关地址
                handler.removeMessages(300);
                deviceId = device.deviceId;
                queryDeviceUrl();
                return;
            }
        }
        handler.sendEmptyMessageDelayed(300, 3000);
        Logger.i("checkDeviceCash  =====:=---deviceID:" + deviceId);
    }

    /**
     * Both branches leave the screen, and the timer is cancelled so that onFinish cannot open the
     * failure screen a second time.
     */
    private void finishPairing() {
        if (!TextUtils.isEmpty(deviceId)) {
            AddSuccessfullyActivity.start(this, masterId, deviceId, true, pairType);
            finish();
        } else {
            goToPairFailed();
        }
        countDownTimer.cancel();
    }

    /**
     * Reads the new device's type from the cache refreshed by fetchDeviceList, then asks
     * devConfigUrl for the master's configuration, adding the master's deviceType when it is
     * cached.
     */
    private void queryDeviceUrl() {
        Camera bDevice = MainApplication.getInstance().getDeviceCache().get(deviceId);
        deviceType = bDevice.deviceType;
        JSONObject root = new JSONObject();
        try {
            JSONArray devicesArray = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("deviceId", masterId);
            Camera device = MainApplication.getInstance().getDeviceCache().get(masterId);
            if (device != null) {
                object.put("deviceType", device.deviceType);
            }
            devicesArray.put(object);
            root.put("devices", devicesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<DeviceUrlBean>>post(ApiConfig.devConfigUrl)
                .tag(this).upJson(ApiConfig.buildRequestJson(root, null))
                .execute(new JsonCallback<ResponseBean<DeviceUrlBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<DeviceUrlBean>> response) {
                        super.onError(response);
                        // A failed config request goes back to the device-list loop at once.
                        handler.sendEmptyMessage(300);
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<DeviceUrlBean>> response) {

                        ResponseBean bean = response.body();
                        if (bean.isSuccess()) {
                            DeviceUrlBean urlBean = (DeviceUrlBean) bean.result;
                            List<DeviceUrlBean.UrlInfo> deviceUrlInfoList = urlBean.devices;
                            // An empty device list re-queues neither loop, so only the countdown
                            // can end the screen after this.
                            if (deviceUrlInfoList == null || deviceUrlInfoList.size() == 0)
                                return;
                            for (DeviceUrlBean.UrlInfo deviceUrlInfo : urlBean.devices) {
                                // Only the entry for the master device is used.
                                if (!TextUtils.equals(deviceUrlInfo.deviceId, masterId)) {
                                    continue;
                                }
                                Map<String, String> configMap = deviceUrlInfo.subDevConfigs;
                                if (configMap == null) {
                                    // Without a config map, control falls back to the device-list
                                    // loop.
                                    handler.sendEmptyMessage(300);
                                    continue;
                                }
                                // pairType 22 reads key "6.appGatewayUrl" and 17 reads
                                // "3.appGatewayUrl"; other types leave appGatewayUrl as it was,
                                // yet message 400 is still sent, and pollDeviceOnline then keeps
                                // waiting for a URL.
                                if (pairType == 22) {
                                    appGatewayUrl = configMap.get("6.appGatewayUrl");
                                } else if (pairType == 17) {
                                    appGatewayUrl = configMap.get("3.appGatewayUrl");
                                }
                                handler.sendEmptyMessage(400);
                            }
                        }
                    }
                });
    }

    /**
     * Asks the gateway for info on deviceId and finishes once the first returned info has
     * base.onlineStatus "2"; every other outcome retries in 5 s.
     */
    private void pollDeviceOnline() {
        if (TextUtils.isEmpty(appGatewayUrl)) {
            // The pending device-list fetch is dropped here, so from now on only the 400 loop
            // runs.
            handler.removeMessages(300);
            handler.sendEmptyMessageDelayed(400, 5000);
            return;
        }
        JSONObject root = new JSONObject();
        try {
            JSONArray devicesArray = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("did", deviceId);
            object.put("scopes", new JSONArray());
            object.put("isShare", false);
            if (deviceType == 0) {
                deviceType = 3;
            }
            object.put("deviceType", deviceType);
            devicesArray.put(object);
            root.put("devices", devicesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is built from the gateway base plus fetchInfosPath, and the body uses the
        // meta/data wrapper, which carries no access token.
        OkGo.<ResponseBean<DevicesInfosBean>>post(appGatewayUrl + ApiConfig.fetchInfosPath)
                .tag(this).upJson(wrapRequestBody(root, null))
                .execute(new JsonCallback<ResponseBean<DevicesInfosBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<DevicesInfosBean>> response) {
                        super.onError(response);
                        handler.removeMessages(400);
                        handler.sendEmptyMessageDelayed(400, 5000);
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<DevicesInfosBean>> response) {
                        if (MainApplication.getInstance().getCurrentActivity() != AddBCameraActivity.this) {
                            return;
                        }
                        ResponseBean bean = response.body();
                        if (bean.isSuccess()) {
                            DevicesInfosBean devicesInfosBean = (DevicesInfosBean) bean.result;
                            if (devicesInfosBean != null && devicesInfosBean.infos != null && devicesInfosBean.infos.size() > 0) {
                                DevicesInfosBean.DeviceInfoBean deviceInfoBean = devicesInfosBean.infos.get(0);
                                // Only the first info entry is checked; a null base also counts as
                                // not online yet.
                                if (deviceInfoBean.info.base != null && deviceInfoBean.info.base.onlineStatus.equals("2")) {
                                    handler.removeMessages(400);
                                    finishPairing();
                                    return;
                                }
                            }
                            handler.removeMessages(400);
                            handler.sendEmptyMessageDelayed(400, 5000);
                        } else {
                            handler.removeMessages(400);
                            handler.sendEmptyMessageDelayed(400, 5000);
                        }
                    }
                });
    }

    /**
     * Wraps dataBody as "data" next to a "meta" holding locale and time zone, adding "deviceId"
     * only when did is non-empty; returns null if building the JSON fails.
     */
    private JSONObject wrapRequestBody(JSONObject dataBody, String did) {
        JSONObject metaBody = new JSONObject();
        try {
            metaBody.put("locale", MainApplication.getInstance().getLocalInfo().getAppLang());
            metaBody.put("localtz", MainApplication.getInstance().getLocalInfo().timeZone);
            if (!TextUtils.isEmpty(did)) {
                metaBody.put("deviceId", did);
            }
            JSONObject root = new JSONObject();
            root.put("meta", metaBody);
            root.put("data", dataBody);
            return root;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opened with isBind true, unlike the timer's failure path, which sends false; deviceId may be
     * null here.
     */
    private void goToPairFailed() {
        Intent intent = new Intent(this, AddDeviceFailActivity.class);
        intent.putExtra("isBind", true);
        intent.putExtra("type", pairType);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
        finish();
    }

    /**
     * Copies the master's slave ids from the cache, then starts the device-list loop with its
     * first fetch 3 s later.
     */
    private void loadSlaveDevices() {
        slaveIds = new ArrayList<>();
        Camera gateway = MainApplication.getInstance().getDeviceCache().get(masterId);
        List<String> slaves = gateway.slaves;
        slaveIds.addAll(slaves);
        Logger.i("----saveDeviceIds---gateway: -" + deviceId + "  ---slaves:" + slaveIds.size());
        handler.sendEmptyMessageDelayed(300, 3000);
    }

    /**
     * The extra keys used here ("isGateway", "master", "type") must match the ones initView reads.
     */
    public static void start(Context context, String deviceId, boolean isGateway, int pairType) {
        Intent intent = new Intent(context, AddBCameraActivity.class);
        intent.putExtra("isGateway", isGateway);
        intent.putExtra("master", deviceId);
        intent.putExtra("type", pairType);
        context.startActivity(intent);
    }

    /**
     * A granted camera permission opens the QR scanner; a denial shows a toast, and a permanent
     * denial also opens the app's settings page.
     */
    private void requestCameraPermission() {
        checkPermissions(new String[]{"android.permission.CAMERA"}, new PermissionBaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                CaptureActivity.start(AddBCameraActivity.this, 14, true);
            }

            @Override
            public void onDenied(boolean isCanceledAlways) {
                Toast.makeText(AddBCameraActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                if (isCanceledAlways) {
                    toAppDetailSetting();
                }
            }
        });
    }

    /**
     * pairTypes 15, 16 and 22 each set an image and a device label; any other type leaves the
     * image unchanged and an empty label. The button is then tagged with pairTag, the 60 s timer
     * starts, and polling begins.
     */
    private void setupGatewayPairView() {
        String deviceName = "";
        if (pairType == 15) {
            ImageLoader.getInstance().loadActivityResourceOriginal(this, R.drawable.ic_battery_enter_b2, mImage);
            deviceName = getString(R.string.add_device_battery);
        } else if (pairType == 16) {
            ImageLoader.getInstance().loadActivityResourceOriginal(this, R.drawable.ic_battery_enter_b1, mImage);
            deviceName = getString(R.string.add_device_battery);
        } else if (pairType == 22) {
            ImageLoader.getInstance().loadActivityResourceOriginal(this, R.drawable.ic_pair_power_wifi_d1, mImage);
            deviceName = getString(R.string.common_doorbell);
        }
        mTitle.setText(String.format(getResources().getString(R.string.add_gateway_enter_pair), deviceName));
        mContext.setText(TextStyleUtils.highlight(getResources().getString(R.string.add_camera_enter_pair_tips),
                getResources().getString(R.string.add_blue_red_led), ContextCompat.getColor(this, R.color.gray_first)));
        mNext.setText(R.string.add_flashing_button);
        mTimeNote.setText(String.format(getResources().getString(R.string.add_complete_count_down), "60"));
        mNext.setTag(pairTag);

        startCountDown();

        loadSlaveDevices();

    }

    private void startCountDown() {
        // Ticks once per second for 60 000 ms; on finish it clears both message codes before
        // opening the failure screen with isBind false, so no queued poll runs after the screen is
        // replaced.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder; for example, 45 300 ms left shows 45.
                countdownSeconds = (int) (millisUntilFinished / 1000);
                mTimeNote.setText(String.format(getResources().getString(R.string.add_complete_count_down), String.valueOf(countdownSeconds)));
            }

            @Override
            public void onFinish() {
                if (handler != null) {
                    handler.removeMessages(400);
                    handler.removeMessages(300);
                }
                Intent intent = new Intent(AddBCameraActivity.this, AddDeviceFailActivity.class);
                intent.putExtra("isBind", false);
                intent.putExtra("type", pairType);
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
                finish();
            }
        }.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_b_camera;
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected void initView() {
        // Views are bound before super.initView runs, and the toolbar is set up after it.
        ButterKnife.bind(this);
        super.initView();
        getToolbar().setTittle(R.string.add_battery_camera);
        getToolbar().setLeftImg(R.mipmap.ic_back);

        if (getIntent() != null) {
            isGateway = getIntent().getBooleanExtra("isGateway", false);
            masterId = getIntent().getStringExtra("master");
            // A missing "type" extra falls back to 22.
            pairType = getIntent().getIntExtra("type", 22);
        }
        // Non-gateway mode only sets an image and tags the button "No_pair"; it starts no timer
        // and no polling.
        if (isGateway) {
            setupGatewayPairView();
            mNotFlashing.setText(R.string.add_not_flash_tittle);
        } else {
            if (pairType == 16) {
                mImage.setImageResource(R.mipmap.ic_pair_no_gateway_b1);
            } else if (pairType == 15) {
                mImage.setImageResource(R.mipmap.ic_pair_no_gateway_b3);
            } else if (pairType == 22) {
                mImage.setImageResource(R.mipmap.ic_pair_no_gateway_d1);
            }
            mNext.setTag("No_pair");
            mNotFlashing.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onFinish from starting the failure screen after this activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @OnClick({R.id.btn_add_b_camera_next, R.id.tv_add_b_not_flashing})
    public void onViewClicked(View view) {
        // In pairing mode, both loops stop and the master id, device id and seconds left go to the
        // wait screen. Otherwise, camera permission is requested for the QR scan and a sticky
        // PairEvent is posted. In both cases the timer is cancelled, but this activity is not
        // finished.
        if (view == mNext) {
            if (mNext.getTag().equals(pairTag)) {
                if (handler != null) {
                    handler.removeMessages(300);
                    handler.removeMessages(400);
                }
                AddBWaitConnectionActivity.start(this, masterId, deviceId, countdownSeconds, pairType, true);
            } else {//扫描二维码
                requestCameraPermission();
                EventBus.getDefault().postSticky(new PairEvent(true, pairType));
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
        if (view == mNotFlashing) {
            AddDeviceNotFlashActivity.start(this, pairType);
        }
    }
}
