/*
 * Picks the first screen of the add-device flow for a numeric device type and opens it through
 * that screen's static start, using the held context. launchForDeviceType is the only public entry
 * and returns nothing. Some types open a fixed screen. Others go through launchByNetworkConfig,
 * which reads the application capability cache with a hard-coded model string, or through
 * ApiConfig flavor checks, or through startGatewayOrCamera, which scans the application device
 * cache. The caches are read at call time, so the same type can lead to different screens, or to
 * none, depending on what they hold.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera

import android.content.Context
import android.text.TextUtils

import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.main.device.GSeriesGateway.addDevice.AddGSelectActivity
import net.jalvinex.wansviewplus.main.device.addDevice.AddBCameraActivity
import net.jalvinex.wansviewplus.main.device.addDevice.AddBConfirmPowerActivity
import net.jalvinex.wansviewplus.main.device.addDevice.AddBatteryPowerActivity
import net.jalvinex.wansviewplus.main.device.addDevice.AddDeviceCameraPairActivity
import net.jalvinex.wansviewplus.main.device.addDevice.AddDeviceModeActivity
import net.jalvinex.wansviewplus.main.device.addDevice.AddSelectLightActivity
import net.jalvinex.wansviewplus.main.device.addDevice.AddSelectTailActivity
import net.jalvinex.wansviewplus.main.device.addDevice.cable.AddDeviceCableConfirmActivity
import net.jalvinex.wansviewplus.main.device.addDevice.wifi.AddDeviceCameraSettingActivity
import net.jalvinex.wansviewplus.support.core.api.ApiConfig
import net.jalvinex.wansviewplus.support.core.bean.CapabilityBean

/**
 * 添加设备页面跳转导航器
 */
class DeviceAddNavigator(private val context: Context) {

    /**
     * 根据设备能力配置决定跳转目标 Activity。
     * <p>
     * 通过 capability.getNetworkConfigs() 判断：
     *   - 配置数量 >= 2 → AddDeviceModeActivity（模式选择页面）
     *   - 配置数量 == 1：
     *       - 若为 "qr" 且 deviceType == 17 → AddBConfirmPowerActivity（电源确认页）
     *       - 若为 "qr"（否则）→ AddDeviceCameraSettingActivity（相机配置页）
     *       - 若为 "eth"（有线网络）→ AddDeviceCableConfirmActivity（有线配置确认页）
     *   - 配置为 null 或空 → 不跳转
     *
     * @param model      设备型号字符串（如 "K3C"、"B3C" 等，用于查询 capability）
     * @param deviceType 设备类型ID
     * @param deviceId   设备唯一标识符
     * @param isBind     是否绑定模式
     */
    private fun launchByNetworkConfig(model: String, deviceType: Int, deviceId: String, isBind: Boolean) {
        // The cache is keyed by the model string from launchForDeviceType, not by deviceType, so
        // pairs such as 13 and 18 ("Q5S") or 6 and 7 ("K3C") share one config list but still pass
        // their own type on.
        val capability: CapabilityBean? =
            MainApplication.getInstance().capabilityCache.getCapability(model)
        if (capability != null) {
            val configs: Array<String>? = capability.getNetworkConfigs()
            if (configs != null) {
                // Example: configs ["qr", "eth"] has size 2, so the mode page opens for any
                // deviceType, and the entries themselves are not inspected.
                if (configs.size >= 2) {
                    AddDeviceModeActivity.start(context, deviceId, deviceType, isBind)
                } else if (configs.size == 1) {
                    // TextUtils.equals accepts null, so a null first entry matches neither "qr"
                    // nor "eth" and opens nothing.
                    if (TextUtils.equals(configs[0], "qr")) {
                        // Only the type 17 branch calls this with 17, so ["qr"] opens the power
                        // confirm page for type 17 but the camera setting page for, say, type 23.
                        if (deviceType == 17) {
                            AddBConfirmPowerActivity.start(context, deviceId, deviceType, isBind)
                        } else {
                            AddDeviceCameraSettingActivity.start(context, deviceId, deviceType, isBind)
                        }
                    } else if (TextUtils.equals(configs[0], "eth")) {
                        // This start takes no deviceId, so the id given by the caller stops here.
                        // A single entry other than "qr" or "eth" falls through and opens nothing.
                        AddDeviceCableConfirmActivity.start(context, deviceType, isBind)
                    }
                }
            }
        }
    }

    /**
     * 判断设备缓存中是否存在 deviceType == 8 的设备，据此决定跳转页面。
     *   - 存在 → AddGSelectActivity
     *   - 不存在 → AddBCameraActivity
     *
     * @param deviceType 目标设备类型 ID
     */
    private fun startGatewayOrCamera(deviceType: Int) {
        // Stays false when the device cache is empty, which leads to AddBCameraActivity.
        var hasGateway = false
        // The scan stops at the first device of type 8, so duplicates do not change the result.
        for (device in MainApplication.getInstance().deviceCache.getAllDevices()) {
            if (device.deviceType == 8) {
                hasGateway = true
                break
            }
        }
        if (hasGateway) {
            // Only deviceType is passed, because this method is never given the caller's deviceId
            // or isBind.
            AddGSelectActivity.start(context, deviceType)
        } else {
            // The camera page gets fixed arguments here rather than the caller's deviceId and
            // isBind.
            AddBCameraActivity.start(context, "", false, deviceType)
        }
    }

    // ── Public API ────────────────────────────────────────────────

    /**
     * 根据 deviceType 决定跳转目标 Activity。
     * <p>
     * 未覆盖的型号不跳转。
     *
     * @param deviceType 设备型号 ID
     * @param deviceId   设备唯一标识符
     * @param isBind     是否绑定模式
     */
    fun launchForDeviceType(deviceType: Int, deviceId: String, isBind: Boolean) {
        // Direct branches pass a literal equal to the matched type, so the screen receives the
        // same type the caller gave. Editing one literal without the case label would send a
        // different type.
        when (deviceType) {
            61 -> {
                AddDeviceCameraSettingActivity.start(context, deviceId, 61, isBind)
            }

            51 -> {
                // 电池供电流程
                AddBatteryPowerActivity.start(context, deviceId, 51, isBind)
            }

            55 -> {
                AddDeviceCameraPairActivity.start(context, deviceId, 55, isBind)
            }

            23 -> {
                // For this and the other launchByNetworkConfig branches, nothing opens when the
                // cache has no capability for the model.
                launchByNetworkConfig("W5M", 23, deviceId, isBind)
            }

            17 -> {
                launchByNetworkConfig("B3C", 17, deviceId, isBind)
            }

            18 -> {
                launchByNetworkConfig("Q5S", 18, deviceId, isBind)
            }

            13 -> {
                launchByNetworkConfig("Q5S", 13, deviceId, isBind)
            }

            12 -> {
                launchByNetworkConfig("W5S", 12, deviceId, isBind)
            }

            11 -> {
                launchByNetworkConfig("W5C", 11, deviceId, isBind)
            }

            10 -> {
                launchByNetworkConfig("Y3C", 10, deviceId, isBind)
            }

            9 -> {
                launchByNetworkConfig("Y3C", 9, deviceId, isBind)
            }

            8 -> {
                launchByNetworkConfig("Q3S", 8, deviceId, isBind)
            }

            7 -> {
                launchByNetworkConfig("K3C", 7, deviceId, isBind)
            }

            6 -> {
                launchByNetworkConfig("K3C", 6, deviceId, isBind)
            }

            5 -> {
                // 按渠道分流：直接跳转相机配置页或电源确认页
                if (ApiConfig.isDirectSetupFlavor()) {
                    AddDeviceCameraSettingActivity.start(context, deviceId, 5, isBind)
                } else {
                    AddBConfirmPowerActivity.start(context, deviceId, 5, isBind)
                }
            }

            4 -> {
                // 按渠道分流：选灯页或模式选择页
                if (!ApiConfig.isPrimaryFlavor()
                    && !ApiConfig.isGlobalFlavor()
                    && !ApiConfig.isChinaFlavor()
                    && !ApiConfig.isDirectSetupFlavor()
                    && !ApiConfig.isModeOnlyFlavor()
                ) {
                    // Reached only when all five flavor checks are false. If any one is true, for
                    // example isGlobalFlavor(), type 4 goes to the mode page.
                    AddSelectLightActivity.start(context, deviceId, 4, isBind)
                } else {
                    AddDeviceModeActivity.start(context, deviceId, 4, isBind)
                }
            }

            42 -> {
                // 按渠道分流：选灯页、选尾部页或模式选择页
                if (!ApiConfig.isPrimaryFlavor()
                    && !ApiConfig.isGlobalFlavor()
                    && !ApiConfig.isChinaFlavor()
                ) {
                    // Only three flavor checks guard this path, so a flavor where only
                    // isDirectSetupFlavor() or isModeOnlyFlavor() is true reaches the light or
                    // tail page here, while type 4 would go to the mode page.
                    if (ApiConfig.isLightSelectFlavor()) {
                        AddSelectLightActivity.start(context, deviceId, 42, isBind)
                    } else {
                        AddSelectTailActivity.start(context, deviceId, 42, isBind)
                    }
                } else {
                    AddDeviceModeActivity.start(context, deviceId, 42, isBind)
                }
            }

            3 -> {
                AddDeviceCameraSettingActivity.start(context, deviceId, 3, isBind)
            }

            2 -> {
                AddDeviceCameraSettingActivity.start(context, deviceId, 2, isBind)
            }

            1 -> {
                AddDeviceModeActivity.start(context, deviceId, 1, isBind)
            }

            71 -> {
                AddDeviceModeActivity.start(context, deviceId, 71, isBind)
            }

            22 -> {
                AddBConfirmPowerActivity.start(context, deviceId, 22, isBind)
            }

            14 -> {
                reserved(14)
            }

            15 -> {
                // Types 15 and 16 give the same choice, which depends only on the device cache,
                // not on deviceId or isBind.
                startGatewayOrCamera(15)
            }

            16 -> {
                startGatewayOrCamera(16)
            }

            else -> {
                // 未覆盖型号 → 不跳转
            }
        }
    }

    private fun reserved(target: Int) {
        // 无操作
    }
}
