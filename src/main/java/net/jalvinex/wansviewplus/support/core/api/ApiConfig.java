/*
 * Holds the app's process-wide API settings as mutable static fields: service hosts, endpoint URLs
 * derived from them, host-less device paths, push topic names and build-flavour switches. Endpoint
 * URLs are computed from the default hosts when the class loads. applyAppConfig replaces the hosts
 * from a start-up config and then applyBaseUrls rebuilds the endpoints built on them, while
 * setSdcBaseUrl, restoreStartupUrl and setCloudStorPortalUrl each rebuild their own smaller URL
 * group. buildRequestJson and buildDeviceRequestJson wrap request bodies in a meta/data envelope.
 * Push topics go through Firebase Messaging when useFcm is set, and through Alibaba cloud push
 * tags otherwise.
 */
package net.jalvinex.wansviewplus.support.core.api;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.firebase.messaging.FirebaseMessaging;

import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.bean.start.AppConfigBean;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.LocaleUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口拼接地址常量封装
 */

public class ApiConfig {
    public static int configVersion = 1;

    /**
     * Vendor code used in the FAQ and mail-guide URLs, the topic names and the request metadata.
     * Those field values are concatenated once at class load, so a later assignment only reaches
     * code that reads vendorCode at call time, such as buildRequestJson and unsubscribeAllTopics.
     */
    public static String vendorCode = "SPT";
    /**
     * Assigned straight from the start-up config in applyAppConfig, with no empty check, so a null
     * there becomes null here.
     */
    public static String wanIp = "";
    public static String lanDiscoVendorCodes = "SPT";

    /**
     * Null until applyAppConfig receives a non-empty value; cloudStorAgreementUrl and privacyUrl
     * behave the same way.
     */
    public static String agreementUrl;
    public static String faqUrl = "http://faq.platform-a.example/#/";
    public static String faqV2Url = "https://faq.platform-a.example/v2/index.html#/" + vendorCode.toLowerCase() + "+/en";
    public static String tutorialVideoUrl = "";
    /**
     * The three mail-guide variants differ only in scheme and host, and each embeds the
     * lower-cased vendor code, so with "SPT" the path ends in "/spt/".
     */
    public static String mailGuideUrl = "https://adhoc.platform-a.example/mail-account-guide/" + vendorCode.toLowerCase() + "/";
    public static String mailGuideSecondaryUrl = "http://adhoc.platform-b.example/mail-account-guide/" + vendorCode.toLowerCase() + "/";
    public static String mailGuideTertiaryUrl = "https://adhoc.platform-c.example/mail-account-guide/" + vendorCode.toLowerCase() + "/";

    public static String mallUrl = "";    //商城地址

    public static String cloudStorAgreementUrl;
    public static String privacyUrl;

    /**
     * Whatever LocaleUtils.resolveCountry returns for this list is fixed here at class load and
     * becomes the middle segment of every topic field below. buildRequestJson passes this stored
     * value through resolveCountry a second time for appCountryCode.
     */
    public static String countryCodes = LocaleUtils.resolveCountry("US,GB,DE,FR,IT,ES,JP,CN");

    /**
     * Topic names follow vendorCode-countryCodes-Suffix, so if countryCodes were "US" this one
     * would read "SPT-US-StorNoSale". None of these fields is rebuilt after class load.
     */
    public static String storNoSaleTopic = vendorCode + "-" + countryCodes + "-StorNoSale";
    public static String storExpiredTrialTopic = vendorCode + "-" + countryCodes + "StorExpiredTrial";
    public static String storExpiredPayTopic = vendorCode + "-" + countryCodes + "StorExpiredPay";
    public static String storInUsePayTopic = vendorCode + "-" + countryCodes + "-StorInUsePay";
    public static String storInUseTrialTopic = vendorCode + "-" + countryCodes + "-StorInUseTrial";
    public static String storCancelTopic = vendorCode + "-" + countryCodes + "-StorCancel";
    public static String storCancelBatteryTopic = vendorCode + "-" + countryCodes + "-StorCancelBattery";
    public static String storNoSaleBatteryTopic = vendorCode + "-" + countryCodes + "-StorNoSaleBattery";
    public static String storInUseBatteryTopic = vendorCode + "-" + countryCodes + "-StorInUseBattery";
    public static String storExpiredBatteryTopic = vendorCode + "-" + countryCodes + "-StorExpiredBattery";
    public static String noticesTopic = vendorCode + "-" + countryCodes + "-Notices";
    public static String marketingTopic = vendorCode + "-" + countryCodes + "-Marketing";
    public static String devNotOutdoorTopic = vendorCode + "-" + countryCodes + "-DevNotOutdoor";
    public static String devNotDoorbellTopic = vendorCode + "-" + countryCodes + "-DevNotDoorbell";
    public static String devNotInDoorTopic = vendorCode + "-" + countryCodes + "-DevNotInDoor";
    public static String devNotBatteryTopic = vendorCode + "-" + countryCodes + "-DevNotBattery";
    public static String devHasOutdoorTopic = vendorCode + "-" + countryCodes + "-DevHasOutdoor";
    public static String devHasDoorbellTopic = vendorCode + "-" + countryCodes + "-DevHasDoorbell";
    public static String devHasInDoorTopic = vendorCode + "-" + countryCodes + "-DevHasInDoor";
    public static String devHasBatteryTopic = vendorCode + "-" + countryCodes + "-DevHasBattery";

    /**
     * Default service hosts. applyAppConfig replaces each one only with a non-empty config value,
     * and then applyBaseUrls rebuilds the versioned URLs from them.
     */
    public static String uacBaseUrl = "https://uac.platform-a.example/api";
    public static String capBaseUrl = "https://sdc.platform-a.example/api";
    public static String emcPortalBaseUrl = "https://emc-portal.platform-a.example/api";
    public static String storePortalBaseUrl = "https://cloud-stor-portal.platform-a.example/api";
    /**
     * Chooses the push backend on every topic call: true routes to Firebase Messaging, false to
     * Alibaba cloud push tags. Because it is read per call, changing it between a subscribe and a
     * later unsubscribe sends the two calls to different backends.
     */
    public static boolean useFcm = true;

    public static boolean isFcmEnabled() {
        return useFcm;
    }

    /** This build shows the intro guide once per version, after the splash animation. */
    public static boolean isGuideFlavor() {
        return true;
    }

    public static boolean isSplashAnimationDisabled() {
        return false;
    }

    /** The flavours with their own storage hosts (BackblazeUrlUtils): none in this build. */
    public static boolean isPrimaryFlavor() {
        return false;
    }

    public static boolean isSecondaryFlavor() {
        return false;
    }

    // v1
    public static String uacV1Url = uacBaseUrl + "/v1";
    /**
     * Static initializers run in declaration order, so these versioned roots and every endpoint
     * concatenated from them take the default hosts at class load. Only applyBaseUrls refreshes
     * them after a host changes.
     */
    public static String capV1Url = capBaseUrl + "/v1";
    public static String emcV1Url = emcPortalBaseUrl + "/v1";
    public static String storeV1Url = storePortalBaseUrl + "/v1";

    /**
     * The store endpoints mix /v1, /v2 and /v4 roots of the same host; orderListExUrl and
     * storePlanListExtUrl, for instance, use /v4.
     */
    public static String storeV2Url = storePortalBaseUrl + "/v2";
    public static String storeV4Url = storePortalBaseUrl + "/v4";

    /**
     * Start-up host, kept separate from the four service hosts: applyBaseUrls never touches it,
     * while setSdcBaseUrl and restoreStartupUrl replace it.
     */
    public static String sdcBaseUrl = "https://sdc-us.platform-b.example";


    // v2
    public static String uacV2Url = uacBaseUrl + "/v2";

    /**
     * Only appStartupUrl, devConfigUrl, wipeDataUrl and timezonesUrl depend on sdcBaseUrl, and
     * both sdc setters rebuild exactly these four.
     */
    public static String appStartupUrl = sdcBaseUrl + "/api/v1/app-startup";
    public static String devConfigUrl = sdcBaseUrl + "/api/v1/dev-config";
    public static String wipeDataUrl = sdcBaseUrl + "/api/v1/wipe-data";

    public static String timezonesUrl = sdcBaseUrl + "/api/v1/timezones";

    /* UAC v1接口 */
    public static String challengeUrl = uacV1Url + "/challenge";
    public static String innerChallengeUrl = uacV1Url + "/inner-challenge";
    public static String signinUrl = uacV1Url + "/signin";
    // v2
    public static String resetPasswordUrl = uacV2Url + "/reset-password";
    public static String signupUrl = uacV2Url + "/signup";
        //账号激活
    public static String accountActiveUrl = uacV2Url + "/account-active";

    //邮箱绑定请求
    public static String emailBindReqUrl = uacV1Url + "/email-bind-req";
    //邮箱绑定验证
    public static String emailBindVerifyUrl = uacV1Url+"/email-bind-verify";
    //邮箱绑定检查
    public static String emailBindCheckUrl = uacV1Url + "/email-bind-check";

    public static String signoutUrl = uacV1Url + "/signout";
    public static String userActiveUrl = uacV1Url + "/user-active";
    //修改密码
    public static String changePasswordUrl = uacV2Url + "/change-password";
    // 令牌更新
    public static String refreshTokenUrl = uacV1Url + "/refresh-token";
    // 注销
    public static String logoutUrl = uacV1Url + "/logout";
    // 手机注册
    public static String smsSignupUrl = uacV2Url + "/sms-signup";
    // 验证码
    public static String verifyCodeUrl = uacV2Url + "/verifycode";
    // 忘记密码
    public static String smsResetPasswordUrl = uacV2Url + "/sms-reset-password";
    // 检查邮箱是否已被注册
    public static String signupCheckUrl = uacV2Url + "/signup-check";
    //快速登录/注册
    public static String fastSigninUrl = uacV1Url + "/fast-signin";
    //快速登出
    public static String fastLogoutUrl = uacV1Url + "/fast-logout";
    /* UAC v1接口 */

    /* Group v1 接口 */
    public static String groupAddUrl = uacV1Url + "/group/add";
    public static String groupDelUrl = uacV1Url + "/group/del";
    public static String groupRenameUrl = uacV1Url + "/group/rename";
    public static String groupAddEntryUrl = uacV1Url + "/group/add-entry";
    public static String groupDelEntryUrl = uacV1Url + "/group/del-entry";
    public static String groupSyncUrl = uacV1Url + "/group/sync";
    /* Group v1 接口 */


    /* UnReg v1接口 */
    public static String reqBindUrl = uacV1Url + "/req-bind";
    public static String bindStatusUrl = uacV1Url + "/bind-status";
    /* UnReg v1接口 */


    /* Reg  v1接口 */
    public static String checkBindUrl = uacV1Url + "/check-bind";
    public static String deviceListUrl = uacV1Url + "/device-list";
    public static String changeAliasNameUrl = uacV1Url + "/change-alias-name";
    public static String unbindUrl = uacV1Url + "/unbind";
    public static String subUnbindUrl = uacV1Url + "/sub-unbind";
    public static String shareCameraUrl = uacV1Url + "/share-camera";
    public static String deleteShareAllUrl = uacV1Url + "/delete-share-all";
    public static String bindInviteCameraUrl = uacV1Url + "/bind-invite-camera";
    public static String unbindInviteCameraUrl = uacV1Url + "/unbind-invite-camera";
    public static String addShareEntryUrl = uacV1Url + "/add-share-entry";
    public static String shareSendingInfoUrl = uacV1Url + "/share-sending-info";
    public static String shareReceivingInfoUrl = uacV1Url + "/share-receiving-info";
    public static String delShareEntryUrl = uacV1Url + "/del-share-entry";
    public static String receiveSharingUrl = uacV1Url + "/receive-sharing";
    public static String deleteSharingUrl = uacV1Url + "/delete-sharing";
    public static String pinnerAddUrl = uacV1Url + "/pinner/add";
    public static String pinnerDelUrl = uacV1Url + "/pinner/del";

    //修改设备推送状态
    public static String pushSettingPath = "/v1/push-setting";
    //拉取告警事件
    public static String alarmsListPath = "/v1/alarms-list";
    //移除告警事件
     public static String alarmsRemovePath = "/v1/alarms-remove";
    /**
     * Fields ending in Path carry no host, so callers must prefix one. Neither applyBaseUrls nor
     * any setter in this class changes them.
     */
    public static String removeShareRelPath = "/v1/remove-share-rel";
    //告警统计
     public static String alarmsSurveyUrl = emcV1Url + "/alarms-survey";

    /**
     * The alarms-survey and system-message endpoints sit on the emc portal host and are rebuilt by
     * applyBaseUrls with the rest.
     */
    public static String sysmsgListUrl = emcV1Url + "/sysmsg-list";
    public static String sysmsgStatusUrl = emcV1Url + "/sysmsg-status";
    public static String sysmsgGotoneUrl = emcV1Url + "/sysmsg-gotone";

    /* Reg  v1接口 */

    /* Dev v1接口 */

    public static String fetchInfosPath = "/v1/fetch-infos";
    //修改别名
    public static String aliasNamePath = "/v1/alias-name";
    //获取标签配置
    public static String labelConfigPath = "/v1/label-config";
    //获取快照
    public static String snapshotPath = "/v1/snapshot";
    //获取动检配置
    public static String moveMonitorConfigPath = "/v1/move-monitor-config";
    //获取画面方向配置
    public static String orientationConfigPath = "/v1/orientation-config";
    //获取夜视配置
    public static String nightVisionConfigPath = "/v1/night-vision-config";
    //获取音量配置
    public static String audioConfigPath = "/v1/audio-config";
    //获取本地存储配置
    public static String localStorConfigPath = "/v1/local-stor-config";
    //获取云存配置
    public static String cloudStorConfigPath = "/v1/cloud-stor-config";
    //获取活动识别配置
    public static String actionDetectConfigPath = "/v1/action-detect-config";
    //时间配置
    public static String timeConfigPath = "/v1/time-config";
    //重启摄像机
    public static String restartPath = "/v1/restart";
    //摄像机恢复出厂设置
    public static String resetPath = "/v1/reset";
    public static String removePath = "/v1/remove";

    //获取视频片段上传令牌
     public static String uploadTokenPath = "/v1/upload-token";
    //上传完成通知
     public static String uploadNotifyPath = "/v1/upload-notify";
     //获取实时安全令牌
     public static String liveSecTokenPath = "/v1/live-sec-token";
     //设备端电子畸变矫正
     public static String viewAngleRemovalPath = "/v1/view-angle-removal";
     //设备端软件转向
     public static String viewAngleTurnPath = "/v1/view-angle-turn";
     //视角配置
     public static String viewAngleConfigPath = "/v1/view-angle-config";
     //PTZ云台转向控制
     public static String ptzControlPath = "/v1/ptz-control";
     //设备端在线升级确认
     public static String upgradeConfirmPath = "/v1/upgrade-confirm";
     //获取云存套餐
     public static String cloudStorPlanPath = "/v1/cloud-stor-plan";
     //拉取一个自然日范围告警事件编号列表
     public static String alarmsCalendarPath = "/v1/alarms-calendar";
     //格式化SD卡
     public static String tfcardFormatPath = "/v1/tfcard-format";
    //子设备进入配对模式
     public static String subPairingModePath = "/v1/sub-pairing-mode";
     //ONVIF配置
     public static String onvifConfigPath = "/v1/onvif-config"; 
     //摄像机本地账号配置
     public static String localAccountConfigPath = "/v1/local-account-config";
     //获取灯效频率模式
     public static String lightingFreqConfigPath = "/v1/lighting-freq-config";
     //获取设备指示灯开关模式
     public static String indicatorLightConfigPath = "/v1/indicator-light-config";
     //获取设备的休眠时间
     public static String hibernateConfigPath = "/v1/hibernate-config";
     //镜头控制
     public static String lensControlPath = "/v1/lens-control";
    //无线在线设置
     public static String wlanOnlineSetPath = "/v1/wlan-online-set";
     //获取无线在线设置结果
     public static String wlanOnlineResultPath = "/v1/wlan-online-result";
     //获取Pelco-D配置模式 
     public static String pelcoConfigPath = "/v1/pelco-config";
      //设备唤醒
      public static String wakeupPath = "/v1/wakeup";
      //获取白光灯开关模式
     public static String whiteLightConfigPath = "/v1/white-light-config";
     //获取智能活动开关模式
     public static String detectionsConfigPath = "/v1/detections-config";
     //获取rtsp开关配置
     public static String rtspConfigPath = "/v1/rtsp-config";
     //获取PIR灵敏度配置
     public static String pirConfigPath = "/v1/pir-config";
     //获取floodlight配置
     public static String floodlightConfigPath = "/v1/floodlight-config";
     //激活floodlight
     public static String floodlightControlPath = "/v1/floodlight-control";
     //获取siren配置
     public static String sirenConfigPath = "/v1/siren-config";
     //激活siren
     public static String sirenControlPath = "/v1/siren-control";

     /* Dev v1接口 */

    /* CAP v1接口 */
    public static String capabilityUrl = capV1Url + "/capability";

    //获取设备的事件序列
    public static String groupListPath = "/v1/group-list";
    //拉取一个自然日范围事件序列
    public static String groupCalendarPath = "/v1/group-calendar";
    //清除事件序列
    public static String removeGroupsPath = "/v1/remove-groups";
    /**
     * The fields that hold %1$s are String.format patterns: String.format(groupListExFormatPath,
     * "abc") yields "/v1/abc/group-list-ex".
     */
    public static String removeListPath = "/v1/remove-list";
    //拉取事件序列
    public static String groupListExPath = "/v1/group-list-ex";
    //拉取一个自然日范围事件序列
    public static String groupCalendarExPath = "/v1/group-calendar-ex";

     //获取设备的事件序列
    public static String groupListExFormatPath = "/v1/%1$s/group-list-ex";
    //拉取一个自然日范围事件序列
    public static String groupCalendarExFormatPath = "/v1/%1$s/group-calendar-ex";
    //清除事件序列
    public static String removeGroupsFormatPath = "/v1/%1$s/remove-groups";
    /* CAP v1接口 */


    /* Store v1接口 */
    public static String planListUrl = storeV1Url + "/plan-list";
    public static String planListExtUrl = storeV1Url + "/plan-list-ext";
    public static String orderRelDeviceUrl = storeV1Url + "/order-rel-device";
    public static String orderUnrelDeviceUrl = storeV1Url + "/order-unrel-device";
    public static String orderReqnewUrl = storeV1Url + "/order-reqnew";
    public static String orderReqnewChnUrl = storeV1Url + "/order-reqnew-chn";
    public static String trialOrderReqnewChnUrl = storeV1Url + "/trial-order-reqnew-chn";
    public static String orderCancelUrl = storeV1Url + "/order-cancel";
    public static String orderRemoveUrl = storeV1Url + "/order-remove";
    public static String transactionListUrl = storeV1Url + "/transaction-list";
    public static String orderListExUrl = storeV4Url + "/order-list-ex";
    public static String orderListUrl = storeV1Url + "/order-list";
    public static String verifyOrderUrl = storeV1Url + "/order-verify";
    public static String orderStatusUrl = storeV1Url + "/order-status";
    /**
     * Although it is grouped with the store endpoints, this URL is built on the uac /v2 root, not
     * the store host.
     */
    public static String storeDeviceListUrl = uacV2Url + "/device-list";
    /* Store v1接口 */


    /* Store v2接口 */
    public static String storeOrderReqnewUrl = storeV2Url + "/order-reqnew";
    /**
     * Built on the /v4 root even though it sits among the v2 store endpoints.
     */
    public static String storePlanListExtUrl = storeV4Url + "/plan-list-ext";
    public static String paypalCancelUrl = storeV2Url + "/paypal-cancel";
    public static String paypalReturnUrl = storeV2Url + "/paypal-return";
    public static String storeOrderCancelUrl = storeV2Url + "/order-cancel";
    /* Store v2接口 */

    //拉取告警事件
    public static String alarmsListFormatPath = "/v1/%1$s/alarms-list";

    //移除告警事件
    public static String alarmsRemoveFormatPath = "/v1/%1$s/alarms-remove";

    //告警日历
    public static String alarmsCalendarFormatPath = "/v1/%1$s/alarms-calendar";

    /**
     * Fixed to false in this build.
     */
    public static boolean isOfflineMode() {
        return false;
    }

    /**
     * 订阅推送主题
     */
    public static  void subscribeTopics(final String... topics){
        // With FCM each topic is subscribed on its own and the returned tasks are not awaited, so
        // failures are not reported here. Otherwise the whole array is bound in one asynchronous
        // bindTag call (target 1, null alias) whose callback only logs.
        if (useFcm) {
            for (String topic : topics) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            }
        } else {
            // Alias of the parameter that the success callback reads to log each bound tag.
            final String[] finalTopics = topics;
            PushServiceFactory.getCloudPushService().bindTag(1, topics, null, new CommonCallback() {

                @Override
                public void onSuccess(String s) {
                    for (String topic : finalTopics) {
                        Logger.log("pushService=====", "bindTag:" + topic);
                    }
                }

                @Override
                public void onFailed(String s, String s1) {
                    // A failure logs the two error strings, and nothing is retried.
                    Logger.log("pushService=====", "bindTag:" + s + "\t" + s1);
                }
            });
        }
    }

    /**
     * 取消本地推送服务
     */
    public static void unsubscribeAllTopics(){
        // Builds twelve topic names at call time from vendorCode and LocaleUtils.getLanguage3(),
        // not from countryCodes. They therefore equal the topic fields only when those two values
        // agree, and only these fixed suffixes are released.
        final String[] topics = new String[]{ApiConfig.vendorCode + "-" + LocaleUtils.getLanguage3() + "-StorNoSale",
                                            ApiConfig.vendorCode + "-" + LocaleUtils.getLanguage3() + "-StorNoContinue",
                                            ApiConfig.vendorCode + "-" + LocaleUtils.getLanguage3() + "-StorInUse",
                                            ApiConfig.vendorCode + "-" + LocaleUtils.getLanguage3() + "-Notices",
                                            ApiConfig.vendorCode + "-" + LocaleUtils.getLanguage3() + "-DevNotOutdoor",
                                            ApiConfig.vendorCode + "-" + LocaleUtils.getLanguage3() + "-DevNotDoorbell",
                                            ApiConfig.vendorCode + "-" + LocaleUtils.getLanguage3() + "-DevNotInDoor",
                                            ApiConfig.vendorCode + "-" + LocaleUtils.getLanguage3() + "-DevNotBattery",
                                            ApiConfig.vendorCode + "-" + LocaleUtils.getLanguage3() + "-DevHasOutdoor",
                                            ApiConfig.vendorCode + "-" + LocaleUtils.getLanguage3() + "-DevHasDoorbell",
                                            ApiConfig.vendorCode + "-" + LocaleUtils.getLanguage3() + "-DevHasInDoor",
                                            ApiConfig.vendorCode + "-" + LocaleUtils.getLanguage3() + "-DevHasBattery"};


        // Uses the same backend switch as subscribeTopics, read here through isFcmEnabled.
        if (isFcmEnabled()) {
            for (String topic : topics) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        } else {
            // Releases all twelve tags in one call. On success the callback logs each name; on
            // failure it logs a fixed message without the error strings.
            PushServiceFactory.getCloudPushService().unbindTag(1, topics, null, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    for (String topic : topics) {
                        Logger.log("pushService=====", "unbindTag:" + topic);
                    }
                }

                @Override
                public void onFailed(String s, String s1) {
                    Logger.log("pushService=====", "unbindTag:onFailed");
                }
            });
        }
    }

    /**
     * 取消本地推送服务
     */
    public static  void unsubscribeTopics(final String... topics){
        // Releases exactly the topics passed in, so passing the same array, such as
        // getNotificationTopics(), undoes an earlier subscribeTopics call.
        if (isFcmEnabled()) {
            for (String topic : topics) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        }else{
            PushServiceFactory.getCloudPushService().unbindTag(1, topics, null, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    for (String topic : topics) {
                        Logger.log("pushService=====", "unbindTag:" + topic);
                    }
                }
                @Override
                public void onFailed(String s, String s1) {
                    Logger.log("pushService=====", "unbindTag:onFailed");
                }
            });
        }
    }



    /**
     * Wraps data as {"meta":{...},"data":data}, with the device id added only when it is
     * non-empty. org.json removes a key whose value is null, so a null data leaves out the "data"
     * entry. Any exception, including one from the application or account singletons, is printed
     * and the method returns null, so callers must check for null.
     */
    public static String buildRequestJson(JSONObject data, String deviceId) {
        try {
            JSONObject meta = new JSONObject();
            // Locale and time zone are read fresh on each call from the application's local info,
            // so a language change shows up in the next request.
            meta.put("locale", MainApplication.getInstance().getLocalInfo().getAppLang());
            meta.put("localtz", MainApplication.getInstance().getLocalInfo().timeZone);
            meta.put("appName", "vendor_alpha");
            meta.put("appVersion", getAppVersionName());
            meta.put("appVendorCode", vendorCode);
            // countryCodes is passed through LocaleUtils.resolveCountry once more rather than sent
            // as stored.
            meta.put("appCountryCode", LocaleUtils.resolveCountry(countryCodes));
            // The access token is read at call time, so a body built before a token refresh
            // carries the old token.
            meta.put("accessToken", AccountManager.getInstance().getAccessToken());
            // TextUtils.isEmpty treats null and "" alike, so both leave out deviceId.
            if (!TextUtils.isEmpty(deviceId)) {
                meta.put("deviceId", deviceId);
            }
            JSONObject postData = new JSONObject();
            postData.put("meta", meta);
            postData.put("data", data);
            // Strips every backslash from the serialized text; for example, org.json writes "a/b"
            // as "a\/b", and this turns it back into "a/b".
            return postData.toString().replace("\\","");
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Device variant of the envelope. It writes appVendorCode into the caller's data object
     * instead of meta, and it adds deviceType only together with a non-empty deviceId. It catches
     * only JSONException, so a null data throws NullPointerException at the first put.
     */
    public static String buildDeviceRequestJson(JSONObject data, String deviceId, int deviceType) {
        try {
            // Mutates the object passed in, so reusing it for another request carries this key
            // along.
            data.put("appVendorCode", vendorCode);
            JSONObject meta = new JSONObject();
            meta.put("locale", MainApplication.getInstance().getLocalInfo().getAppLang());
            meta.put("localtz", MainApplication.getInstance().getLocalInfo().timeZone);
            meta.put("appName", "vendor_alpha");
            meta.put("appVersion", getAppVersionName());
            meta.put("appCountryCode", LocaleUtils.resolveCountry(countryCodes));
            meta.put("accessToken", AccountManager.getInstance().getAccessToken());
            if (!TextUtils.isEmpty(deviceId)) {
                meta.put("deviceId", deviceId);
                meta.put("deviceType", deviceType);
            }
            JSONObject postData = new JSONObject();
            postData.put("meta", meta);
            postData.put("data", data);
            // Backslashes are removed in the same way as in buildRequestJson.
            String jsonStr = postData.toString();
            return jsonStr.replace("\\","");
        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the fourteen topics used for notifications. The cancel, battery-storage and
     * marketing topic fields are left out.
     */
    public static String[] getNotificationTopics() {
        return new String[]{ApiConfig.storExpiredTrialTopic,ApiConfig.storExpiredPayTopic,ApiConfig.storInUseTrialTopic,
                ApiConfig.storInUsePayTopic,ApiConfig.storNoSaleTopic,ApiConfig.noticesTopic,ApiConfig.devHasBatteryTopic,
                ApiConfig.devHasDoorbellTopic,ApiConfig.devHasInDoorTopic,ApiConfig.devHasOutdoorTopic,ApiConfig.devNotBatteryTopic,
                ApiConfig.devNotInDoorTopic, ApiConfig.devNotOutdoorTopic,ApiConfig.devNotDoorbellTopic};
    }

    /**
     * Returns "" when the package lookup fails, and otherwise the declared versionName. That value
     * is also sent as appVersion in both request envelopes.
     */
    public static String getAppVersionName() {
        PackageManager pm = MainApplication.getInstance().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(MainApplication.getInstance().getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo == null) return "";
        return packageInfo.versionName;
    }

    /**
     * Each flavour test of this form compares two string literals, so its result is fixed. Among
     * them, only isVendorAlphaFlavor and isReleaseBuild return true in this build.
     */
    public static boolean isVendorBetaFlavor() {
        return TextUtils.equals("vendor_alpha", "vendor_beta");
    }

    public static boolean isVendorBetaCnFlavor() {
        return TextUtils.equals("vendor_alpha", "vendor_beta_cn");
    }

    public static boolean isVendorGammaFlavor() {
        return TextUtils.equals("vendor_alpha", "vendor_gamma");
    }

    public static boolean isVendorDeltaFlavor() {
        return TextUtils.equals("vendor_alpha", "vendor_delta");
    }

    public static boolean isJalvinexFlavor() {
        return TextUtils.equals("vendor_alpha", "jalvinex");
    }

    public static boolean isVendorEpsilonFlavor() {
        return TextUtils.equals("vendor_alpha", "vendor_epsilon");
    }

    /**
     * Masks the size bits of screenLayout, so large and xlarge screens count as tablets while
     * small and normal ones do not.
     */
    public static boolean isTablet() {
        return (MainApplication.getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isReleaseBuild(){
        return TextUtils.equals("release", "release");
    }

    public static boolean isVendorAlphaFlavor() {
        return TextUtils.equals("vendor_alpha", "vendor_alpha");
    }

    public static boolean isVendorZetaFlavor() {
        return TextUtils.equals("vendor_alpha", "vendor_zeta");
    }

    /** This build (vendor_alpha) shows the cloud and store tabs; the other flavour tests below are off. */
    public static boolean isCloudHidden() {
        return false;
    }

    /**
     * True in this build, because it delegates to isVendorAlphaFlavor.
     */
    public static boolean isStoreFlavor() {
        return isVendorAlphaFlavor();
    }

    public static boolean isBaseFlavor() {
        return false;
    }

    public static boolean isEmailBindFlavor() {
        return false;
    }

    public static boolean isLiveFlavor() {
        return false;
    }

    public static boolean isDefaultFlavor() {
        return false;
    }

    public static boolean isDefaultCnFlavor() {
        return false;
    }

    public static boolean isCameraServiceFlavor() {
        return false;
    }

    public static boolean isGuardServiceFlavor() {
        return false;
    }

    public static boolean isSupportServiceFlavor() {
        return false;
    }

    public static boolean isPartnerServiceFlavor() {
        return false;
    }

    /** The flavour without cloud storage: replay is the SD card only. */
    public static boolean isHomeguardLiveFlavor() {
        return TextUtils.equals("vendor_alpha", "homeguard_live");
    }

    /** Flavours offering e-mail sign-in only, or partner sign-in: none in this build. */
    public static boolean isEmailOnlyFlavor() {
        return false;
    }

    /** Flavour groups the add-device flow asks about; this build (vendor_alpha) is in none of them. */
    public static boolean isHugologFlavor() { return false; }
    public static boolean isFaleemiFlavor() { return false; }
    public static boolean isGlobalFlavor() { return false; }
    public static boolean isChinaFlavor() { return false; }
    public static boolean isRetailFlavor() { return false; }
    public static boolean isResellerFlavor() { return false; }
    public static boolean isResellerBrand() { return false; }
    public static boolean isPartnerCnBrand() { return false; }
    public static boolean isLicensedBrand() { return false; }
    public static boolean isDirectSetupFlavor() { return false; }
    public static boolean isModeOnlyFlavor() { return false; }
    public static boolean isLightSelectFlavor() { return false; }
    public static boolean isJalvinexCnFlavor() { return TextUtils.equals("vendor_alpha", "jalvinex_cn"); }
    public static boolean isCloudReplayDisabled() { return false; }

    public static boolean isPartnerFlavor() {
        return false;
    }

    /**
     * Requires API 23 or later and a non-empty cloudStorPortalBase. That field is private and only
     * setCloudStorPortalUrl changes it, always to a non-empty value, so the API level alone
     * decides the result.
     */
    public static boolean isCloudStorPortalAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        if (!TextUtils.isEmpty(cloudStorPortalBase)) {
            return true;
        }
        return false;
    }

    //===============云存portal url================
    private static String cloudStorPortalBase = "https://cloud-stor-portal.platform-a.example/api";

    public static String infoIpcUrl = cloudStorPortalBase + "/#/info/IPC";
    public static String infoIpcLittleUrl = cloudStorPortalBase + "/#/info/IPC_little";
    public static String infoExpiredUrl = cloudStorPortalBase + "/#/info/expired";
    public static String infoExpiredLittleUrl = cloudStorPortalBase + "/#/info/expired_little";
    public static String activityIpcUrl = cloudStorPortalBase + "/#/activity/IPC";
    public static String activityIpcLittleUrl = cloudStorPortalBase + "/#/activity/IPC_little";
    public static String buyPlanListUrl = cloudStorPortalBase + "/#/buy/planList";
    public static String introductionUrl = cloudStorPortalBase + "/#/info/introduction";

    /**
     * 启动请求sdcBaseUrl还原到初始地址
     */
    public static void restoreStartupUrl() {
        // Reads the saved override stored under "CHANGE_BASE_URL" in the "APP" preference store. A
        // null or empty value falls back to the default start-up host.
        String curSdcUrl = (String) PreferenceStore.getInstance(MainApplication.getInstance(), "APP").get("CHANGE_BASE_URL", null);
        if (TextUtils.isEmpty(curSdcUrl)) {
            sdcBaseUrl = "https://sdc-us.platform-b.example";
        } else {
            sdcBaseUrl = curSdcUrl;
        }
        // These lines must follow the host assignment, because they concatenate the new
        // sdcBaseUrl.
        appStartupUrl = sdcBaseUrl + "/api/v1/app-startup";
        devConfigUrl = sdcBaseUrl + "/api/v1/dev-config";
        wipeDataUrl = sdcBaseUrl +"/api/v1/wipe-data";
        timezonesUrl = sdcBaseUrl + "/api/v1/timezones";
    }


    /**
     * Unlike restoreStartupUrl, it accepts any value with no empty check and writes nothing to
     * preferences. A null argument yields URLs starting with "null/api/v1".
     */
    public static void setSdcBaseUrl(String sdcBaseUrl) {
        ApiConfig.sdcBaseUrl = sdcBaseUrl;
        appStartupUrl = ApiConfig.sdcBaseUrl + "/api/v1/app-startup";
        devConfigUrl = ApiConfig.sdcBaseUrl+"/api/v1/dev-config";
        wipeDataUrl = ApiConfig.sdcBaseUrl+"/api/v1/wipe-data";
        timezonesUrl = ApiConfig.sdcBaseUrl + "/api/v1/timezones";
    }


    /**
     * Public final monitor objects, so any code that synchronizes on one of them contends on the
     * same instance for the life of the process.
     */
    public static final Object startupLock = new Object();
    public static final Object pushTagLock = new Object();
    public static final Object topicLock = new Object();
    public static final Object tokenLock = new Object();
    public static final Object orderLock = new Object();
    public static final Object groupLock = new Object();
    public static final Object shareLock = new Object();
    /** Held while a service base URL is switched to its "-acc" host. */
    public static final Object uacLock = new Object();
    public static final Object emcPortalLock = new Object();
    public static final Object storePortalLock = new Object();
    public static final Object camGwLock = new Object();
    public static final Object cloudStorLock = new Object();
    public static final Object emcLock = new Object();
    /** 1 when the start-up config allows WebRTC live view (webrtcEnable other than "0"). */
    public static int defaultCount = 1;
    /**
     * Set as the first step of applyAppConfig and never cleared in this class, so it only shows
     * that a config has been applied at least once.
     */
    public static boolean configLoaded = false;

    /**
     * Copies the start-up config. Most URL fields keep their current value when the config's value
     * is empty, lanDiscoVendorCodes and mallUrl fall back to fixed defaults, and wanIp is taken as
     * is. The hosts must be assigned before applyBaseUrls runs, and a null config throws
     * NullPointerException after configLoaded is already true.
     */
    public static void applyAppConfig(AppConfigBean config) {
        configLoaded = true;
        wanIp = config.wanIp;
        // A host keeps its current value when the config's value is empty, so a partial config
        // changes only the hosts it names.
        uacBaseUrl = TextUtils.isEmpty(config.uacUrl) ? uacBaseUrl : config.uacUrl;
        capBaseUrl = TextUtils.isEmpty(config.capUrl) ? capBaseUrl : config.capUrl;
        emcPortalBaseUrl = TextUtils.isEmpty(config.emcPortalUrl) ? emcPortalBaseUrl : config.emcPortalUrl;
        storePortalBaseUrl = TextUtils.isEmpty(config.storePortalUrl) ? storePortalBaseUrl : config.storePortalUrl;
        agreementUrl = TextUtils.isEmpty(config.agreementUrl) ? agreementUrl : config.agreementUrl;
        privacyUrl = TextUtils.isEmpty(config.privacyUrl) ? privacyUrl : config.privacyUrl;
        cloudStorAgreementUrl = TextUtils.isEmpty(config.cloudStorAgreementUrl) ? cloudStorAgreementUrl : config.cloudStorAgreementUrl;
        faqUrl = TextUtils.isEmpty(config.faqUrl) ? faqUrl : config.faqUrl + "#/";
        faqV2Url = TextUtils.isEmpty(config.faqv2Url) ? faqV2Url : config.faqv2Url;
        // Unlike the URL fields above, an empty value resets this to "SPT" instead of keeping a
        // value set earlier.
        lanDiscoVendorCodes = TextUtils.isEmpty(config.lanDiscoVendorCodes) ? "SPT" : config.lanDiscoVendorCodes;
        // An empty config value clears the mall URL to "".
        mallUrl = TextUtils.isEmpty(config.mallUrl) ? "" : config.mallUrl;

        applyBaseUrls();

        // The zeta and alpha branches assign the same link, and with the fixed flavour tests the
        // alpha branch is the one taken in this build.
        if (isVendorZetaFlavor()){
            tutorialVideoUrl = "https://youtu.be/nZ3rtnJrB8w";
        } else if (isVendorAlphaFlavor()){
            tutorialVideoUrl = "https://youtu.be/nZ3rtnJrB8w";
        } else {
            tutorialVideoUrl = "";
        }
    }

    /**
     * Rebuilds the seven versioned roots first and then the endpoint fields concatenated from
     * them. The sdc URLs, the Path fields and the cloud-storage portal pages are left alone. Call
     * it after changing any of the four service hosts, or the endpoints keep the old host.
     */
    public static void applyBaseUrls(){
        uacV1Url = uacBaseUrl + "/v1";
        capV1Url = capBaseUrl + "/v1";
        emcV1Url = emcPortalBaseUrl + "/v1";
        storeV1Url = storePortalBaseUrl + "/v1";
        storeV2Url = storePortalBaseUrl +"/v2";
        storeV4Url = storePortalBaseUrl + "/v4";
        uacV2Url = uacBaseUrl + "/v2";

        // Order matters here: these lines read uacV1Url and uacV2Url, which were reassigned just
        // above.
        challengeUrl = uacV1Url + "/challenge";
        innerChallengeUrl = uacV1Url + "/inner-challenge";
        signinUrl = uacV1Url + "/signin";
        // v2
        resetPasswordUrl = uacV2Url + "/reset-password";
        signupUrl = uacV2Url + "/signup";
        //账号激活
        accountActiveUrl = uacV2Url + "/account-active";
        //邮箱绑定请求
        emailBindReqUrl = uacV1Url + "/email-bind-req";
        //邮箱绑定验证
        emailBindVerifyUrl = uacV1Url + "/email-bind-verify";

        //邮箱绑定检查
        emailBindCheckUrl = uacV1Url + "/email-bind-check";
        signoutUrl = uacV1Url + "/signout";
        userActiveUrl = uacV1Url + "/user-active";
        changePasswordUrl = uacV2Url + "/change-password";
        // 令牌更新
        refreshTokenUrl = uacV1Url + "/refresh-token";
        // 注销
        logoutUrl = uacV1Url + "/logout";
        // 手机注册
        smsSignupUrl = uacV2Url + "/sms-signup";
        // 验证码
        verifyCodeUrl = uacV2Url + "/verifycode";
        // 忘记密码
        smsResetPasswordUrl = uacV2Url + "/sms-reset-password";
        // 检查邮箱是否已被注册
        signupCheckUrl = uacV2Url + "/signup-check";
        //快速登录/注册
        fastSigninUrl = uacV1Url + "/fast-signin";
        //快速登出
        fastLogoutUrl = uacV1Url + "/fast-logout";
        /* UAC v1接口 */

        /* Group v1 接口 */
        groupAddUrl = uacV1Url + "/group/add";
        groupDelUrl = uacV1Url + "/group/del";
        groupRenameUrl = uacV1Url + "/group/rename";
        groupAddEntryUrl = uacV1Url + "/group/add-entry";
        groupDelEntryUrl = uacV1Url + "/group/del-entry";
        groupSyncUrl = uacV1Url + "/group/sync";
        /* Group v1 接口 */

        /* UnReg v1接口 */
        reqBindUrl = uacV1Url + "/req-bind";
        bindStatusUrl = uacV1Url + "/bind-status";
        /* UnReg v1接口 */


        /* Reg  v1接口 */
        checkBindUrl = uacV1Url + "/check-bind";
        deviceListUrl = uacV1Url + "/device-list";
        changeAliasNameUrl = uacV1Url + "/change-alias-name";
        unbindUrl = uacV1Url + "/unbind";
        subUnbindUrl = uacV1Url + "/sub-unbind";
        shareCameraUrl = uacV1Url + "/share-camera";
        delShareEntryUrl = uacV1Url + "/del-share-entry";
        deleteShareAllUrl = uacV1Url + "/delete-share-all";
        receiveSharingUrl = uacV1Url + "/receive-sharing";
        deleteSharingUrl = uacV1Url + "/delete-sharing";
        bindInviteCameraUrl = uacV1Url + "/bind-invite-camera";
        unbindInviteCameraUrl = uacV1Url + "/unbind-invite-camera";
        pinnerAddUrl = uacV1Url + "/pinner/add";
        pinnerDelUrl = uacV1Url + "/pinner/del";
        addShareEntryUrl = uacV1Url + "/add-share-entry";
        shareSendingInfoUrl = uacV1Url + "/share-sending-info";
        shareReceivingInfoUrl = uacV1Url + "/share-receiving-info";
        delShareEntryUrl = uacV1Url + "/del-share-entry";

        receiveSharingUrl = uacV1Url + "/receive-sharing";
        deleteSharingUrl = uacV1Url + "/delete-sharing";

        alarmsSurveyUrl = emcV1Url + "/alarms-survey";

        sysmsgListUrl = emcV1Url + "/sysmsg-list";
        sysmsgStatusUrl = emcV1Url + "/sysmsg-status";
        sysmsgGotoneUrl = emcV1Url + "/sysmsg-gotone";

        /* Reg  v1接口 */

        /* CAP v1接口 */
        capabilityUrl = capV1Url + "/capability";
        /* CAP v1接口 */


        /* Store v1接口 */
        planListUrl = storeV1Url + "/plan-list";
        planListExtUrl = storeV1Url + "/plan-list-ext";
        orderRelDeviceUrl = storeV1Url + "/order-rel-device";
        orderUnrelDeviceUrl = storeV1Url + "/order-unrel-device";
        orderReqnewUrl = storeV1Url + "/order-reqnew";
        orderReqnewChnUrl = storeV1Url + "/order-reqnew-chn";
        storeOrderReqnewUrl = storeV2Url + "/order-reqnew";
        storePlanListExtUrl = storeV4Url + "/plan-list-ext";
        paypalCancelUrl = storeV2Url +"/paypal-cancel";
        paypalReturnUrl = storeV2Url + "/paypal-return";
        storeOrderCancelUrl = storeV2Url + "/order-cancel";
        trialOrderReqnewChnUrl = storeV1Url+"/trial-order-reqnew-chn";
        orderCancelUrl = storeV1Url+"/order-cancel";
        orderRemoveUrl = storeV1Url+"/order-remove";
        transactionListUrl = storeV1Url+"/transaction-list";
        orderListExUrl = storeV4Url+"/order-list-ex";
        orderListUrl = storeV1Url+"/order-list";
        verifyOrderUrl = storeV1Url + "/order-verify";
        orderStatusUrl = storeV1Url + "/order-status";
        storeDeviceListUrl = uacV2Url+"/device-list";
        /* Store v1接口 */

    }

    /**
     * Ignores null or empty input and keeps the previous base and pages. Otherwise it replaces the
     * base and rebuilds all eight portal pages from it.
     */
    public static void setCloudStorPortalUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            cloudStorPortalBase = url;
            //重新赋值地址
            infoIpcUrl = cloudStorPortalBase + "/#/info/IPC";
            infoIpcLittleUrl = cloudStorPortalBase + "/#/info/IPC_little";
            infoExpiredUrl = cloudStorPortalBase + "/#/info/expired";
            infoExpiredLittleUrl = cloudStorPortalBase + "/#/info/expired_little";
            activityIpcUrl = cloudStorPortalBase + "/#/activity/IPC";
            activityIpcLittleUrl = cloudStorPortalBase + "/#/activity/IPC_little";
            buyPlanListUrl = cloudStorPortalBase + "/#/buy/planList";
            introductionUrl = cloudStorPortalBase + "/#/info/introduction";
        }
    }
}
