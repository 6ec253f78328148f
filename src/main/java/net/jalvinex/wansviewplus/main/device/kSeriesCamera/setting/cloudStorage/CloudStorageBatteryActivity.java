package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.cloudStorage;

/** A battery camera's cloud storage. */
public class CloudStorageBatteryActivity extends CloudStorageActivity {
}
