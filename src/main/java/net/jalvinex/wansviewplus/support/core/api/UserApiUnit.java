/*
 * Client for the account, sharing, device-push and group endpoints. Public methods mostly build a
 * JSON body, wrap it with ApiConfig.buildRequestJson, post it through OkGo tagged with this unit,
 * and turn the reply into one onSuccess or onFail on the caller's ResultCallback. Password flows
 * first fetch a server challenge through requestChallenge, then hand the encrypting step to a
 * helper object that reads this unit's context and localInfo. Session state lives in
 * AccountManager and PreferenceStore. ensureValidToken is the one blocking call, and it serializes
 * token refreshes on tokenLock.
 */
package net.jalvinex.wansviewplus.support.core.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.SimpleDateFormat;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.entity.LocalInfo;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.group.GroupInfoData;
import net.jalvinex.wansviewplus.security.crypto.password.TokenReader;
import net.jalvinex.wansviewplus.support.core.bean.ChallengeBean;
import net.jalvinex.wansviewplus.support.core.bean.CheckEmailBean;
import net.jalvinex.wansviewplus.support.core.bean.RefreshTokenBean;
import net.jalvinex.wansviewplus.support.core.bean.ResponseBean;
import net.jalvinex.wansviewplus.support.core.bean.ShareResultBean;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.core.bean.TimezoneInfo;
import net.jalvinex.wansviewplus.support.core.bean.device.ShareDeviceBean;
import net.jalvinex.wansviewplus.support.core.bean.start.AppStartUpBean;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.device.DeviceInfoDictionary;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.core.okgo.callback.JsonCallback;
import net.jalvinex.wansviewplus.support.core.okgo.callback.StringCallback;
import net.jalvinex.wansviewplus.support.core.okgo.model.Response;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.tools.account.TimezoneRepository;
import net.jalvinex.wansviewplus.support.utils.LocaleUtils;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;
import net.jalvinex.wansviewplus.support.utils.PreferenceKeys;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号相关
 */
public class UserApiUnit {
    /**
     * Marker for the action argument of requestChallenge; it has no members and is kept at
     * runtime.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.PARAMETER})
    @interface Challenge {
    }

    /**
     * Shared by all instances, so concurrent ensureValidToken calls refresh one at a time. A
     * caller that waited re-reads the saved expiry, so it gets 0 once the holder before it saved a
     * token with more than 1800 seconds left.
     */
    public static final Object tokenLock = new Object();
    /**
     * Device name and id taken from the application at construction. They fill agentName and
     * agentToken in most requests, and the challenge helper classes read them through this field.
     */
    LocalInfo localInfo;
    Context context;

    /**
     * Formats the token expiry for the log in ensureValidToken, which uses it only while holding
     * tokenLock.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Requires a context whose application context is MainApplication; the cast fails otherwise.
     * The context is kept for resource strings and preferences.
     */
    public UserApiUnit(Context ctx) {
        context = ctx;
        localInfo = ((MainApplication) ctx.getApplicationContext()).getLocalInfo();
    }

    /**
     * Asks the server for the keys used to encrypt a password for the given action and username.
     * When ApiConfig has not been loaded yet, it first runs fetchAppStartup and lets
     * StartupThenChallenge post the same params afterwards. Either path ends with the callback
     * receiving the ChallengeBean or the failure, so the helper objects passed in never need to
     * know which path was taken. A JSONException while filling params is only printed.
     */
    private void requestChallenge(String email, @Challenge String challenge, ResultCallback<ChallengeBean> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("username", email);
            params.put("action", challenge);
            params.put("agentName", localInfo.deviceName);
            params.put("agentToken", localInfo.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ApiConfig.configLoaded) {
            OkGo.<ResponseBean<ChallengeBean>>post(ApiConfig.challengeUrl)
                    .tag(this)
                    .upJson(ApiConfig.buildRequestJson(params, null))
                    .execute(new JsonCallback<ResponseBean<ChallengeBean>>() {

                        // A transport error gives -100 and the localized server-error text. A
                        // parsed reply gives the result, or the server's own code and message;
                        // most callbacks in this class follow the same pattern.
                        @Override
                        public void onError(Response<ResponseBean<ChallengeBean>> response) {
                            super.onError(response);
                            callback.onFail(-100,context.getString(R.string.http_server_error));
                        }

                        @Override
                        public void onSuccess(Response<ResponseBean<ChallengeBean>> response) {
                            ResponseBean<ChallengeBean> responseBean = response.body();
                            if (responseBean.isSuccess()) {
                                callback.onSuccess(responseBean.result);
                            } else {
                                callback.onFail(responseBean.getResultCode(), responseBean.message);
                            }
                        }
                    });
        } else {
            //启动一次startup，然后再获取challenge
            fetchAppStartup(new StartupThenChallenge(this, params,callback));
        }
    }

    /**
     * Posts the account-binding request built by signinWithAccount. When a ChallengeBean is given,
     * the password is encrypted under a fresh nonce and sent inside a nested pwdParam object; with
     * null, pwdParam is left out, which is the empty-password case. On success the returned
     * session replaces the stored one only when an allies account binds its own current user;
     * other account types or another email leave it untouched. The caller receives the whole
     * ResponseBean on success.
     */
    private void signinWithEmail(String email, String identType, String allyCode, String needVerify, String needPwd, String passWord, ChallengeBean challengeBean, ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("identType", identType);
            params.put("allyCode", allyCode);
            params.put("needVerify", needVerify);
            params.put("needPwd", needPwd);
            params.put("agentName", localInfo.deviceName);
            params.put("agentToken", localInfo.deviceId);
            // Here the nonce is sent beside the encrypted password inside pwdParam, not at the top
            // level as in the challenge helper classes.
            if (challengeBean != null) {
                byte[] key = TokenReader.generateNonce();
                String encryptPas = TokenReader.encryptPassword(passWord, challengeBean.clientSecretKey, challengeBean.serverPubKey, key);
                JSONObject pwdParam = new JSONObject();
                pwdParam.put("password", encryptPas);
                pwdParam.put("nonce", new String(Base64.encode(key, Base64.NO_WRAP), "UTF-8"));
                params.put("pwdParam", pwdParam);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<SigninBean>>post(ApiConfig.emailBindReqUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<SigninBean>>() {
                    @Override
                    public void onSuccess(Response<ResponseBean<SigninBean>> response) {
                        ResponseBean<SigninBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            //保存用户信息
                            if (AccountManager.getInstance().isAlliesAccount() && AccountManager.getInstance().isCurrentUser(email)) {
                                AccountManager.getInstance().saveSignin(responseBean.result);
                            }
                            callback.onSuccess(responseBean);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<SigninBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }
                });
    }

    /**
     * Sends the sender uid and the device id, and also passes the device id to buildRequestJson.
     * Any failure is reported with code 1 and shown as a toast. A transport error passes an empty
     * hint to the callback while the toast shows the HTTP message; a refusal passes and toasts the
     * server message.
     */
    public void sendShareRequest(String senderUid, String devUid, final ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("senderUid", senderUid);
            params.put("deviceId", devUid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<Object>>post(ApiConfig.deleteSharingUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, devUid))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFail(1, "");
                        ToastUtils.show(response.message());
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean);
                        } else {
                            callback.onFail(1, responseBean.message);
                            ToastUtils.show(responseBean.message);
                        }

                    }
                });
    }

    /**
     * Same body, device-id argument and error handling as sendShareRequest, but posted to the
     * receive-sharing URL: failures report code 1 and raise a toast with the HTTP or server
     * message.
     */
    public void revokeShareRequest(String senderUid, String devUid, final ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("senderUid", senderUid);//uid
            params.put("deviceId", devUid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<Object>>post(ApiConfig.receiveSharingUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, devUid))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFail(1, "");
                        ToastUtils.show(response.message());
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean);
                        } else {
                            callback.onFail(1, responseBean.message);
                            ToastUtils.show(responseBean.message);
                        }
                    }
                });
    }

    /**
     * Deletes the device on the server. On success it withdraws this phone's push registration for
     * the device, drops the device from the cache and then reports the ResponseBean. A refusal
     * reports -1 with the server message, and a transport error reports -100 with the localized
     * text. The push update's own outcome is ignored.
     */
    public void removeDevice(String deviceId, ResultCallback<ResponseBean> callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("deviceId", deviceId);
            OkGo.<ResponseBean<Object>>post(ApiConfig.deleteSharingUrl)
                    .tag(this)
                    .upJson(ApiConfig.buildRequestJson(params, null))
                    .execute(new JsonCallback<ResponseBean<Object>>() {
                        @Override
                        public void onSuccess(Response<ResponseBean<Object>> response) {
                            ResponseBean<Object> responseBean = response.body();
                            if (responseBean.isSuccess()) {
                                // updateDevicePush looks the camera up in the device cache when it
                                // is called, so it has to run before the removal below; otherwise
                                // it would find no camera and return without sending anything.
                                UserApiUnit unit = new UserApiUnit(context);
                                unit.updateDevicePush("remove", deviceId, new ResultCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object result) {

                                    }

                                    @Override
                                    public void onFail(int resultCode, String hint) {

                                    }
                                });
                                MainApplication.getInstance().getDeviceCache().remove(deviceId);
                                callback.onSuccess(responseBean);
                            } else {
                                callback.onFail(-1, responseBean.message);
                            }

                        }

                        @Override
                        public void onError(Response<ResponseBean<Object>> response) {
                            super.onError(response);
                            callback.onFail(-100, context.getString(R.string.http_server_error));
                        }
                    });
        } catch (Exception e) {
            // Only exceptions while building params or posting are caught here; they are printed
            // and the callback is not called.
            e.printStackTrace();
        }
    }

    /**
     * Requests a challenge for an action on the signed-in account, posting to the inner challenge
     * URL with the account type, vendor code and device details. The account type is "phone" for
     * phone accounts, "allies" for allies accounts and "email" otherwise; phone wins if both
     * checks were true. The vendor code is the one last set by fetchAppStartup. Results are
     * reported as in requestChallenge.
     */
    public void requestAccountChallenge(String devId, String action, ResultCallback<ChallengeBean> callback) {
        JSONObject params = new JSONObject();
        try {
            // Whatever the caller passes goes under username; signinWithAccount passes the current
            // user's alias.
            params.put("username", devId);
            params.put("action", action);
            params.put("accountType", AccountManager.getInstance().isPhoneAccount() ? "phone" : AccountManager.getInstance().isAlliesAccount() ? "allies" : "email");
            params.put("origin", "mobile phone");
            String vendorCode = ApiConfig.vendorCode;
            params.put("appVendorCode", vendorCode);
            params.put("agentName", localInfo.deviceName);
            params.put("agentToken", localInfo.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<ResponseBean<ChallengeBean>>post(ApiConfig.innerChallengeUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<ChallengeBean>>() {

                    @Override
                    public void onError(Response<ResponseBean<ChallengeBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<ChallengeBean>> response) {
                        ResponseBean<ChallengeBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.result);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                        }
                    }
                });
    }

    /**
     * Pins (pined 1) or unpins (pined 0) a device for the account. Nothing happens, and the
     * callback is not called, when devId is empty or the device is not in the cache. On success
     * the local pinner list is updated to match: the id is removed and, for 1, put at the front.
     * Example: pinners [A, B, C]; pinning C gives [C, A, B], and unpinning A gives [B, C].
     */
    public void setDevicePinned(final int pined, final String devId, final ResultCallback<Object> callback) {
        if (TextUtils.isEmpty(devId)) return;
        Camera camera = MainApplication.getInstance().getDeviceCache().get(devId);
        if (camera == null) return;

        JSONObject params = new JSONObject();
        try {
            params.put("did", devId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Zero selects the delete URL and any other value the add URL, but only 1 reinserts the id
        // into the local list.
        String url = pined == 0 ? ApiConfig.pinnerDelUrl : ApiConfig.pinnerAddUrl;
        OkGo.<ResponseBean<Object>>post(url).tag(this)
                .upJson(ApiConfig.buildRequestJson(params, devId))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            List<String> pinners = MainApplication.getInstance().getDeviceCache().getPinners();
                            pinners.remove(devId);
                            if (pined == 1) {
                                pinners.add(0, devId);
                            }
                            callback.onSuccess(responseBean.result);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        // Transport errors here pass the HTTP code and message, not -100.
                        callback.onFail(response.code(), response.message());
                    }
                });

    }

    /**
     * Registers ("upsert") or withdraws ("remove") this phone as a push receiver for one camera,
     * posting to that camera's EMC URL plus the push-setting path. The camera must be in the
     * device cache, and for upsert it must also be valid; otherwise the method returns without
     * calling back. Any other operation posts an empty params object. Success passes the body's
     * result, not the whole ResponseBean.
     */
    public void updateDevicePush(String operation, String deviceId, ResultCallback<Object> callback) {
        //获取device详情
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (camera == null) return;

        JSONObject params = new JSONObject();
        // Read once per call from the ACCOUNT preferences under a key built from the user id,
        // defaulting to true when never set.
        boolean checkMotion = (boolean) PreferenceStore.getInstance(context, "ACCOUNT").get(String.format("ALERT_MOTION_%1$s", AccountManager.getInstance().getUserId()), true);

        try {
            // For upsert, an invalid camera returns here, after the cache lookup but before any
            // request, and the callback is not called.
            if (TextUtils.equals(operation, "upsert")) {//更新
                if (!camera.isVaild()) return;
                JSONObject device = new JSONObject();
                device.put("did", deviceId);
                device.put("alias", DeviceInfoDictionary.getNameByDevice(camera));
                device.put("devEmcUrl", camera.getDevEmcUrl());
                device.put("relType", camera.isShare() ? 2 : 1); //默认为1
                JSONObject agent = new JSONObject();
                agent.put("name", localInfo.deviceName);
                agent.put("token", localInfo.deviceId);
                agent.put("accept", 1);
                boolean isAliSpeed = ApiConfig.isVendorBetaFlavor() || ApiConfig.isVendorBetaCnFlavor();
                // "AMS" is used only on the two jalvinex flavors with FCM disabled. Every other
                // flavor, or FCM enabled, gives "FCM".
                String pushType = isAliSpeed && !ApiConfig.isFcmEnabled() ? "AMS" : "FCM";
                agent.put("pushType", pushType);
                String pushToken = (String) PreferenceStore.getInstance(context, "ACCOUNT").get(PreferenceKeys.PUSH_TOKEN, null);
                // Needs both a stored token and motion alerts on; a saved token with alerts turned
                // off still sends an empty pushToken.
                if (!TextUtils.isEmpty(pushToken) && checkMotion) {
                    agent.put("pushToken", pushToken);
                } else {
                    agent.put("pushToken", "");
                }
                // Both topic switches are per user and default to on.
                boolean showNotifications = (boolean) PreferenceStore.getInstance(context, "ACCOUNT").get(String.format("SYSTEM_MESSAGE_%1$s", AccountManager.getInstance().getUserId()), true);
                boolean showActivities = (boolean) PreferenceStore.getInstance(context, "ACCOUNT").get(String.format("MARKETING_MESSAGE_%1$s", AccountManager.getInstance().getUserId()), true);

                // Both topics on gives noticesTopic, a comma and then marketingTopic. Only one on
                // gives that topic alone with no comma, and both off sends an empty pushTopics.
                StringBuilder sb = new StringBuilder();

                if (showNotifications) {
                    sb.append(ApiConfig.noticesTopic);
                }
                if (showActivities) {
                    if (showNotifications) sb.append(",");
                    sb.append(ApiConfig.marketingTopic);
                }
                agent.put("pushTopics", sb.toString());
                params.put("op", operation);
                params.put("device", device);
                params.put("agent", agent);

            } else if (TextUtils.equals(operation, "remove")) {//删除
                // Removal needs no alias, push token or topics; it names the device by id, type
                // and relation, with relType 2 for a shared camera and 1 otherwise.
                JSONObject device = new JSONObject();
                device.put("did", deviceId);
                device.put("deviceType", camera.deviceType);
                device.put("relType", camera.isShare() ? 2 : 1); //默认为1
                JSONObject agent = new JSONObject();
                agent.put("name", localInfo.deviceName);
                agent.put("token", localInfo.deviceId);
                params.put("op", operation);
                params.put("device", device);
                params.put("agent", agent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The host comes from the camera record rather than a fixed ApiConfig URL, so the target
        // can differ per camera.
        OkGo.<ResponseBean<Object>>post(camera.getEmcUrl() + ApiConfig.pushSettingPath)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        // removeDevice passes callbacks that ignore both outcomes, so there the
                        // reply only matters on the server side.
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.result);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                        }
                    }
                });
    }


    /**
     * Callback-free version of the upsert branch of updateDevicePush. It sends the same device and
     * agent body, but with an empty pushToken and no pushTopics, and drops the result and any
     * error. It returns early when the camera is missing from the cache or not valid.
     */
    public void upsertDevice(String deviceId) {
        //获取device详情
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        if (camera == null) return;

        JSONObject params = new JSONObject();

        try {
            if (!camera.isVaild()) return;
            JSONObject device = new JSONObject();
            device.put("did", deviceId);
            device.put("alias", DeviceInfoDictionary.getNameByDevice(camera));
            device.put("devEmcUrl", camera.getDevEmcUrl());
            device.put("relType", camera.isShare() ? 2 : 1); //默认为1
            JSONObject agent = new JSONObject();
            agent.put("name", localInfo.deviceName);
            agent.put("token", localInfo.deviceId);
            agent.put("accept", 1);
            boolean isAliSpeed = ApiConfig.isVendorBetaFlavor() || ApiConfig.isVendorBetaCnFlavor();
            // Push type is chosen as in updateDevicePush.
            String pushType = isAliSpeed && !ApiConfig.isFcmEnabled() ? "AMS" : "FCM";
            agent.put("pushType", pushType);
            agent.put("pushToken", "");
            params.put("op", "upsert");
            params.put("device", device);
            params.put("agent", agent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<Object>>post(camera.getEmcUrl() + ApiConfig.pushSettingPath)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {

                    }
                });
    }

    /**
     * Refreshes the session in the background with the stored access and refresh tokens. Replies
     * are acted on only while the ISLOGIN preference is true, so a reply arriving after logout is
     * dropped. Success saves the new SigninBean without calling the callback. A refusal may log
     * the user out and then reports through onFail. Transport errors are passed only to the base
     * class, and the caller hears nothing.
     */
    public void refreshLogin(final ResultCallback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("agentName", localInfo.deviceName);
            params.put("agentToken", localInfo.deviceId);
            params.put("osName", "android");
            params.put("origin", ApiConfig.isTablet() ? "pad" : "mobile phone");
            params.put("accessToken", AccountManager.getInstance().getAccessToken());
            params.put("refreshToken", AccountManager.getInstance().getRefreshToken());
            OkGo.<ResponseBean<SigninBean>>post(ApiConfig.refreshTokenUrl)
                    .tag(this)
                    .upJson(ApiConfig.buildRequestJson(params, null))
                    .execute(new JsonCallback<ResponseBean<SigninBean>>() {
                        @Override
                        public void onSuccess(Response<ResponseBean<SigninBean>> response) {
                            //已经登录
                            if ((boolean) PreferenceStore.getInstance(MainApplication.getInstance(), "ACCOUNT").get("ISLOGIN", false)) {
                                ResponseBean<SigninBean> responseBean = response.body();
                                if (responseBean.isSuccess()) {
                                    SigninBean signinBean = responseBean.result;
                                    AccountManager.getInstance().saveSignin(signinBean);
                                } else {
                                    // Codes are compared as strings. 1008 logs out without a
                                    // message and 1011 logs out with the new-device string; any
                                    // other code leaves the session stored and only reports.
                                    if (TextUtils.equals(responseBean.code, "1008")) {
                                        Logger.i("UserApiUnit", "token error,please relogin");
                                        //token过期后会自动退出登录
                                        MainApplication.getInstance().logout(false, null);
                                    } else if (TextUtils.equals(responseBean.code, "1011")) {
                                        Logger.i("UserApiUnit", "ccount has been login by another device");
                                        MainApplication.getInstance().logout(true, MainApplication.getInstance().getResources().getString(R.string.login_on_new_device));
                                    }

                                    // The hint is "login out" for every refusal. A code such as
                                    // "1011" becomes 1011, and an empty code becomes -1.
                                    callback.onFail(TextUtils.isEmpty(responseBean.code) ? -1 : Integer.valueOf(responseBean.code), "login out");
                                }
                            }
                        }

                        @Override
                        public void onError(Response<ResponseBean<SigninBean>> response) {
                            super.onError(response);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking token check on the calling thread. Expiry is stored in seconds. When 1800 seconds
     * or fewer remain, it posts a synchronous refresh and returns 1 when the new session is saved.
     * It returns 2 when the refresh is refused, after cancelling pending requests and logging out
     * for 1008 or 1011. It returns 0 when no refresh was needed. An exception, or a reply that
     * arrives while not logged in, also returns 2.
     */
    public int ensureValidToken() {
        synchronized (tokenLock) {
            try {
                final long expireTime = AccountManager.getInstance().getExpireTime();
                // Multiplied by 1000 because expireTime is in seconds and the formatter expects
                // milliseconds.
                Logger.i("UserApiUnit", "当前的token有效期：" + dateFormat.format(expireTime * 1000L));

                // Example: expireTime 10000 with the clock at 8200 s leaves 1800, which triggers a
                // refresh; at 8199 s it leaves 1801 and the method returns 0. An already expired
                // token gives a negative leftTime and is refreshed too.
                final long leftTime = expireTime - System.currentTimeMillis() / 1000;
                boolean isNearExpired = leftTime <= 1800;
                if (isNearExpired) {
                    JSONObject params = new JSONObject();
                    params.put("agentName", localInfo.deviceName);
                    params.put("agentToken", localInfo.deviceId);
                    params.put("osName", "android");
                    params.put("origin", ApiConfig.isTablet() ? "pad" : "mobile phone");
                    params.put("accessToken", AccountManager.getInstance().getAccessToken());
                    params.put("refreshToken", AccountManager.getInstance().getRefreshToken());
                    // execute() without a callback runs the request on this thread and returns the
                    // raw okhttp3 response, which is why the body is parsed by hand with Gson
                    // below.
                    okhttp3.Response response = OkGo.<ResponseBean<SigninBean>>post(ApiConfig.refreshTokenUrl)
                            .tag(this)
                            .upJson(ApiConfig.buildRequestJson(params, null))
                            .execute();
                    //已经登录
                    if ((boolean) PreferenceStore.getInstance(MainApplication.getInstance(), "ACCOUNT").get("ISLOGIN", false)) {
                        String content = response.body().string();
                        Gson gson = new Gson();
                        RefreshTokenBean responseBean = gson.fromJson(content, RefreshTokenBean.class);
                        if (responseBean.isSuccess()) {
                            SigninBean signinBean = responseBean.result;
                            AccountManager.getInstance().saveSignin(signinBean);
                            return 1;
                        } else {
                            OkGo.cancelAll(MainApplication.getInstance().httpClient);
                            // Same code handling as refreshLogin, except that the 1011 logout
                            // shows the server's own message instead of a fixed localized string.
                            // Pending requests on the shared HTTP client are cancelled before
                            // either logout.
                            if (TextUtils.equals(responseBean.code, "1008")) {
                                Logger.i("UserApiUnit", "token error,please relogin");
                                //token过期后会自动退出登录
                                MainApplication.getInstance().logout(false, null);
                            } else if (TextUtils.equals(responseBean.code, "1011")) {
                                Logger.i("UserApiUnit", "ccount has been login by another device");
                                MainApplication.getInstance().logout(true, responseBean.message);
                            }
                            return 2;
                        }
                    }
                    // Reached only when the user is no longer logged in; the response is closed
                    // and the method falls through to return 2.
                    response.close();
                } else {
                    // 0 means the stored token was left as it is, with more than 1800 seconds to
                    // run.
                    return 0;
                }
            } catch (Exception e) {
                // Any exception, including a network failure of the synchronous call, ends here
                // and the method returns 2 on the line below.
                e.printStackTrace();
            }
            return 2;
        }

    }


    /**
     * Email signup in two steps: requestChallenge with action "signup", then SignupChallenge
     * encrypts the password and posts it.
     */
    public void signupByEmail(String email, String passWord, final ResultCallback<Object> callback) {
        requestChallenge(email, "signup", new SignupChallenge(this, passWord, email, callback));
    }

    /**
     * Same challenge as signupByEmail, but SignupVerifyChallenge also sends the verification code,
     * to the SMS signup URL.
     */
    public void signupWithVerifyCode(String email, String passWord, String verifyCode, final ResultCallback<Object> callback) {
        requestChallenge(email, "signup", new SignupVerifyChallenge(this, passWord, email, verifyCode, callback));
    }

    /**
     * Asks the server to send a signup verification code for the username. No challenge or device
     * details are sent. Results follow the usual pattern: -100 on transport errors, and the
     * server's code and message on refusal.
     */
    public void sendSignupVerifyCode(String email, final ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("username", email);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<Object>>post(ApiConfig.signupCheckUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<Object>>() {

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                        }
                    }
                });
    }

    /**
     * Challenge with action "resetpassword"; ResetPasswordChallenge then posts the new password,
     * and ResetPasswordCallback saves it locally on success.
     */
    public void requestPasswordReset(String email, String passWord, final ResultCallback<Object> callback) {
        requestChallenge(email, "resetpassword", new ResetPasswordChallenge(this, passWord, email, callback));
    }

    /**
     * Same challenge action as requestPasswordReset; the verify variant adds the code and uses the
     * SMS reset URL.
     */
    public void resetPasswordWithCode(String email, String passWord, String verifyCode, final ResultCallback<Object> callback) {
        requestChallenge(email, "resetpassword", new ResetPasswordVerifyChallenge(this, passWord, email, verifyCode, callback));
    }

    /**
     * Posts the device id and receiver uid. A transport error reports -100 with the HTTP message
     * rather than the localized text, and a refusal reports -1 with the server message. Exceptions
     * while building are printed, and no callback follows them.
     */
    public void shareDeviceToUser(String deviceId, String uid, ResultCallback<ResponseBean> callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("deviceId", deviceId);
            params.put("receiverUid", uid);

            OkGo.<ResponseBean<Object>>post(ApiConfig.delShareEntryUrl).tag(this)
                    .upJson(ApiConfig.buildRequestJson(params, null))
                    .execute(new JsonCallback<ResponseBean<Object>>() {
                        @Override
                        public void onError(Response<ResponseBean<Object>> response) {
                            super.onError(response);
                            callback.onFail(-100, response.message());
                        }

                        @Override
                        public void onSuccess(Response<ResponseBean<Object>> response) {
                            ResponseBean<Object> responseBean = response.body();
                            if (responseBean.isSuccess()) {
                                callback.onSuccess(responseBean);
                            } else {
                                callback.onFail(-1, responseBean.message);
                            }

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Password sign-in: a challenge with action "signin", then PasswordSigninChallenge posts the
     * encrypted password, and LoginCallback saves the session before the callback fires.
     */
    public void signin(String email, String passWord, final ResultCallback<SigninBean> callback) {
        requestChallenge(email, "signin", new PasswordSigninChallenge(this, passWord, email, callback));
    }

    /**
     * Ends the session on the server for this device's refresh token. On success the callback runs
     * first and the local logout follows it. A refusal or transport error leaves the local session
     * in place.
     */
    public void signOut(ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("agentName", localInfo.deviceName);
            params.put("agentToken", localInfo.deviceId);
            params.put("osName", "android");
            params.put("origin", ApiConfig.isTablet() ? "pad" : "mobile phone");
            params.put("refreshToken", AccountManager.getInstance().getRefreshToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkGo.<ResponseBean<Object>>post(ApiConfig.signoutUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<Object>>() {

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean);
                            MainApplication.getInstance().logout(false, null);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                        }
                    }
                });
    }

    /**
     * Activates an account with the verification code, sending a fixed vendor value with the
     * username. Success hands the whole ResponseBean to the caller; failures follow the usual
     * -100, or code and message, pattern.
     */
    public void verifyAccount(String device, String verifyCode, final ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        try {
            TokenReader.generateNonce();
            params.put("vendor", "SPT");
            params.put("username", device);
            params.put("verifyCode", verifyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<Object>>post(ApiConfig.accountActiveUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                        }
                    }
                });
    }

    /**
     * Loads the app configuration for all supported device models and applies it globally before
     * the callback. It sets the ApiConfig settings, the WebRTC default count, the market country
     * codes, the vendor code and the model capabilities, and on the two flavors checked below it
     * starts push. requestChallenge depends on it through StartupThenChallenge. Transport errors
     * report -1 rather than -100.
     */
    public void fetchAppStartup(final ResultCallback<AppStartUpBean> callback) {
        JSONObject params = new JSONObject();
        JSONArray array = new JSONArray();
        for (String item : DeviceInfoDictionary.getAllSupportDeviceMode()) {
            array.put(item);
        }
        try {
            params.put("deviceModes", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<AppStartUpBean>>post(ApiConfig.appStartupUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<AppStartUpBean>>() {

                    @Override
                    public void onError(Response<ResponseBean<AppStartUpBean>> response) {
                        super.onError(response);
                        callback.onFail(-1, context.getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<AppStartUpBean>> response) {
                        ResponseBean<AppStartUpBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            AppStartUpBean appStartUpBean = responseBean.result;
                            ApiConfig.applyAppConfig(appStartUpBean.appConfig);
                            // webrtcEnable exactly "0" gives 0; any other value, including null or
                            // "1", gives 1.
                            ApiConfig.defaultCount = TextUtils.equals("0", appStartUpBean.appConfig.webrtcEnable) ? 0 : 1;

                            // An empty or missing list keeps the previous country codes.
                            if (!TextUtils.isEmpty(appStartUpBean.appConfig.mktCountryCodes)) {
                                ApiConfig.countryCodes = LocaleUtils.resolveCountry(appStartUpBean.appConfig.mktCountryCodes);
                            }

                            // The vendor code is replaced only when the reply carries a non-empty
                            // one; otherwise requestAccountChallenge keeps sending the earlier
                            // value.
                            if (responseBean.result != null && responseBean.result.appVersion != null) {
                                if (!TextUtils.isEmpty(responseBean.result.appVersion.appVendorCode)) {
                                    ApiConfig.vendorCode = responseBean.result.appVersion.appVendorCode;
                                }
                            }

                            //设备能力
                            if (appStartUpBean.modeCapabilities != null && appStartUpBean.modeCapabilities.size() > 0) {
                                // Added only for a non-empty list; capabilities already cached are
                                // not cleared here.
                                MainApplication.getInstance().getCapabilityCache().addCapabilities(appStartUpBean.modeCapabilities);
                            }

                            // jalvinex flavor: country "CN" turns FCM off and starts push only
                            // after the privacy terms are accepted. Other countries start push at
                            // once. jalvinexCn never uses FCM. Other flavors do not start push
                            // here.
                            if (ApiConfig.isVendorBetaFlavor()) {

                                // Example: country "CN" sets useFcm false and waits for the
                                // privacy terms, while "US" or a missing country sets it true and
                                // starts push at once.
                                boolean useFcm = !TextUtils.equals(appStartUpBean.appConfig.country, "CN");
                                ApiConfig.useFcm = useFcm;
                                if (!useFcm) {//国内
                                    if ((boolean) PreferenceStore.getInstance(context, "APP").get("IS_AGREE_PRIVACY_TERMS", false)) {
                                        MainApplication.getInstance().initPushServices(ApiConfig.isFcmEnabled());
                                    } else {//没有同意
                                        Logger.w("Ali", "没有注册推送服务");
                                    }
                                } else {//国外
                                    MainApplication.getInstance().initPushServices(ApiConfig.isFcmEnabled());
                                }

                            } else if (ApiConfig.isVendorBetaCnFlavor()) {
                                boolean useFcm = false;
                                ApiConfig.useFcm = useFcm;
                                //需要判断是否已经同意条款
                                if ((boolean) PreferenceStore.getInstance(context, "APP").get("IS_AGREE_PRIVACY_TERMS", false)) {
                                    MainApplication.getInstance().initPushServices(ApiConfig.isFcmEnabled());
                                }
                            }

                            // The callback fires only after everything above has been applied, so
                            // callers can read ApiConfig straight away.
                            callback.onSuccess(appStartUpBean);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                        }
                    }
                });
    }


    /**
     * Challenge with action "changepassword" for the given email; ChangePasswordChallenge then
     * sends the old and new passwords encrypted with one nonce. The email is used only for the
     * challenge.
     */
    public void changePassword(String email, String oldPassWord, String newPassWord, final ResultCallback<Object> callback) {
        requestChallenge(email, "changepassword", new ChangePasswordChallenge(this, oldPassWord, newPassWord, callback));
    }

    /**
     * Shares a device with a named receiver of a given type and also passes the device id to
     * buildRequestJson. Every failure is toasted as well as reported: transport errors with the
     * HTTP code and message, refusals with the body's code and message. Success hands over the
     * ShareDeviceBean result.
     */
    public void shareDeviceWithName(String deviceId, String receiverName, String receiverType, String prodName, final ResultCallback<ShareDeviceBean> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("deviceId", deviceId);//uid
            params.put("receiverName", receiverName);
            params.put("receiverType", receiverType);
            // The product name goes inside a nested ext object, not at the top level.
            JSONObject ext = new JSONObject();
            ext.put("prodName", prodName);
            params.put("ext", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<ShareDeviceBean>>post(ApiConfig.addShareEntryUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, deviceId))
                .execute(new JsonCallback<ResponseBean<ShareDeviceBean>>() {

                    @Override
                    public void onError(Response<ResponseBean<ShareDeviceBean>> response) {
                        super.onError(response);
                        callback.onFail(response.code(), response.message());
                        ToastUtils.show(response.message());
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<ShareDeviceBean>> response) {
                        ResponseBean<ShareDeviceBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean.result);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                            ToastUtils.show(responseBean.message);
                        }
                    }
                });
    }

    /**
     * Account logout in two steps: a challenge with action "logout", then LogoutChallenge posts
     * the encrypted password, and LogoutCallback returns the challenge keys on success.
     */
    public void logoutUser(String email, String pass, ResultCallback<Object> callback) {
        requestChallenge(email, "logout", new LogoutChallenge(this, pass, email, callback));
    }


    /**
     * Binds another account to the current one through signinWithEmail, with fields set by the
     * current account type. A phone account gives identType "phone", needVerify "1" and no ally
     * code. An allies account uses the current user name as ally code and needs verification only
     * when the email is not the current user, for example "0" for its own address and "1" for any
     * other. Any other account gives "email" with needVerify "0". An empty password sends needPwd
     * "0" and skips the challenge; otherwise an "emailbind" challenge is fetched first.
     */
    public void signinWithAccount(String email, String password, final ResultCallback<Object> callback) {
        String identType;
        String needVerify;
        String allyCode;
        //判断email是phone or email

        if (AccountManager.getInstance().isPhoneAccount()) {
            identType = "phone";
            needVerify = "1";
            allyCode = "";
        } else if (AccountManager.getInstance().isAlliesAccount()) {
            allyCode = AccountManager.getInstance().getUserInfo().getUserName();
            //判断账号是否是主账号，是主账号，不需要向添加账号发起验证。否则都需要验证
            needVerify = AccountManager.getInstance().isCurrentUser(email) ? "0" : "1";
            identType = "allies";
        } else {
            identType = "email";
            allyCode = "";
            needVerify = "0";
        }


        String needPwd;

        // needPwd follows whether a password was given: null or "" gives "0", and anything else
        // gives "1".
        if (TextUtils.isEmpty(password)) {
            needPwd = "0";
        } else {
            needPwd = "1";
        }
        if (TextUtils.isEmpty(password)) {
            //不需要加密密码
            signinWithEmail(email, identType, allyCode, needVerify, needPwd, password, null, callback);
        } else {
            //需要challenge
            final String accountType = identType;
            final String allyCodeValue = allyCode;
            final String needVerifyValue = needVerify;
            final String needPwdValue = needPwd;
            // The challenge is requested for the signed-in user's alias, not for the email being
            // bound.
            requestAccountChallenge(AccountManager.getInstance().getUserInfo().getAlias(), "emailbind", new ResultCallback<ChallengeBean>() {
                @Override
                public void onSuccess(ChallengeBean result) {
                    // The bind request is sent from inside the challenge callback, using the keys
                    // just received.
                    signinWithEmail(email, accountType, allyCodeValue, needVerifyValue, needPwdValue, password, result, callback);
                }

                @Override
                public void onFail(int resultCode, String hint) {
                    // A challenge failure goes to the caller, and no bind request is sent.
                    callback.onFail(resultCode, hint);
                }
            });
        }
    }

    /**
     * Confirms an account binding with the verification code. On success the returned session is
     * saved in every case, unlike signinWithEmail, and then the ResponseBean goes to the caller.
     */
    public void signinWithVerifyCode(String email, String verifyCode, final ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("verifyCode", verifyCode);
            params.put("agentName", localInfo.deviceName);
            params.put("agentToken", localInfo.deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<SigninBean>>post(ApiConfig.emailBindVerifyUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<SigninBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<SigninBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<SigninBean>> response) {
                        ResponseBean<SigninBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            AccountManager.getInstance().saveSignin(responseBean.result);
                            callback.onSuccess(responseBean);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                        }
                    }
                });
    }

    /**
     * Checks an email for binding and returns the CheckEmailBean. A refusal reports the HTTP
     * response's status code and message rather than the body's code and message.
     */
    public void checkEmail(String email, ResultCallback<CheckEmailBean> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<ResponseBean<CheckEmailBean>>post(ApiConfig.emailBindCheckUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<CheckEmailBean>>() {
                    @Override
                    public void onError(Response<ResponseBean<CheckEmailBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<CheckEmailBean>> response) {
                        if (response.body().isSuccess()) {
                            callback.onSuccess(response.body().result);
                        } else {
                            callback.onFail(response.code(), response.message());
                        }
                    }
                });
    }

    /**
     * Signs out a Google-linked session by sending the ally token, the refresh token and device
     * details. Nothing is cleared locally here; the caller gets the ResponseBean on success, or
     * the usual -100, or code and message, failures.
     */
    public void logoffWithGoogle(String refreshToken, String googleAccount, String allyToken, ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("allyName", "google");
            params.put("allyToken", allyToken);
            params.put("refreshToken", refreshToken);
            params.put("agentName", localInfo.deviceName);
            params.put("agentToken", localInfo.deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<Object>>post(ApiConfig.fastLogoutUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<Object>>() {

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                        }
                    }

                });
    }

    /**
     * Signs in with a Google token. On success it records the identity status when present and
     * saves the Google session before handing the SigninBean to the caller, in the same order
     * LoginCallback uses for password sign-in.
     */
    public void signinWithGoogle(String googleAccount, String token, ResultCallback<SigninBean> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("allyName", "google");
            params.put("allyToken", token);
            params.put("agentName", localInfo.deviceName);
            params.put("agentToken", localInfo.deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<SigninBean>>post(ApiConfig.fastSigninUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<SigninBean>>() {
                    @Override
                    public void onSuccess(Response<ResponseBean<SigninBean>> response) {
                        ResponseBean<SigninBean> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            SigninBean data = responseBean.result;
                            if (data.ident != null) {
                                MainApplication.getInstance().setCurrentIndex(data.ident.status);
                            }
                            AccountManager.getInstance().saveGoogleSession(googleAccount, token, data);
                            callback.onSuccess(data);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                        }
                    }

                    @Override
                    public void onError(Response<ResponseBean<SigninBean>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getString(R.string.http_server_error));
                    }
                });
    }


    /**
     * Lists devices shared with this account. It sends no params and an empty string as the second
     * argument to buildRequestJson. Failures are toasted as well as reported, transport ones with
     * the HTTP code.
     */
    public void listSharedDevices(ResultCallback<List<ShareDeviceBean>> callback) {
        OkGo.<ResponseBean<List<ShareDeviceBean>>>post(ApiConfig.shareReceivingInfoUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(null, ""))
                .execute(new JsonCallback<ResponseBean<List<ShareDeviceBean>>>() {

                    @Override
                    public void onError(Response<ResponseBean<List<ShareDeviceBean>>> response) {
                        super.onError(response);
                        callback.onFail(response.code(), response.message());
                        ToastUtils.show(response.message());
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<List<ShareDeviceBean>>> response) {
                        ResponseBean<List<ShareDeviceBean>> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            List<ShareDeviceBean> shareDeviceBeanList = responseBean.result;
                            callback.onSuccess(shareDeviceBeanList);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                            ToastUtils.show(responseBean.message);
                        }
                    }
                });
    }

    /**
     * Lists the shares of one device, passing the device id to buildRequestJson as well.
     */
    public void listDeviceShares(String deviceId, final ResultCallback<List<ShareDeviceBean>> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns before any request, so the callback never hears about this failure.
            return;
        }

        OkGo.<ResponseBean<List<ShareDeviceBean>>>post(ApiConfig.shareSendingInfoUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, deviceId))
                .execute(new JsonCallback<ResponseBean<List<ShareDeviceBean>>>() {

                    @Override
                    public void onError(Response<ResponseBean<List<ShareDeviceBean>>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<List<ShareDeviceBean>>> response) {
                        ResponseBean<List<ShareDeviceBean>> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            List<ShareDeviceBean> shareDeviceBeanList = responseBean.result;
                            callback.onSuccess(shareDeviceBeanList);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                        }
                    }
                });
    }


    /**
     * Sends the local timezone data version. If the server returns any timezones or districts, it
     * stores them on a new thread, off the thread running this callback. Errors and refusals are
     * ignored, and there is no callback.
     */
    public void syncTimezones() {
        JSONObject params = new JSONObject();
        String version = TimezoneRepository.INSTANCE.getLocalVersion();
        try {
            params.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<ResponseBean<TimezoneInfo>>post(ApiConfig.timezonesUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<TimezoneInfo>>() {

                    @Override
                    public void onError(Response<ResponseBean<TimezoneInfo>> response) {
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<TimezoneInfo>> response) {
                        ResponseBean<TimezoneInfo> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            TimezoneInfo info = responseBean.result;
                            // Example: a reply with an empty timezone list but one district still
                            // triggers a sync, while null info or two empty lists do not.
                            if (info != null && ((info.getTimeZones() != null && info.getTimeZones().size() > 0) || (info.getTzDistricts() != null && info.getTzDistricts().size() > 0))) {
                                new Thread(() -> TimezoneRepository.INSTANCE.syncTimezones(info)).start();
                            }

                        }
                    }
                });
    }


    /**
     * Asks the server to send a verification code for an action to a username. Results follow the
     * same -100, or code and message, pattern.
     */
    public void sendVerifyAction(String action, String username, ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
            params.put("action", action);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<Object>>post(ApiConfig.verifyCodeUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFail(-100, context.getResources().getString(R.string.http_server_error));
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean);
                        } else {
                            callback.onFail(responseBean.getResultCode(), responseBean.message);
                        }
                    }
                });
    }


    /**
     * Creates a named group and returns its id. The reply is read as a raw string and parsed by
     * hand. An empty id, missing keys or invalid JSON all report -1 with an empty hint, and
     * transport errors report -1 with the HTTP message and a toast.
     */
    public void createGroup(String groupName, ResultCallback<String> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("name", groupName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<String>post(ApiConfig.groupAddUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        callback.onFail(-1, response.message());
                        ToastUtils.show(response.message());
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        try {
                            JSONObject object = new JSONObject(body);
                            // getJSONObject and get throw JSONException when result or groupid is
                            // missing, which the catch below turns into a -1 failure.
                            String gid = (String) object.getJSONObject("result").get("groupid");
                            if (TextUtils.isEmpty(gid)) {
                                callback.onFail(-1, "");
                            } else {
                                callback.onSuccess(gid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFail(-1, "");
                        }
                    }
                });
    }

    /**
     * Puts a camera into a numbered slot of a group. All failures report -1 and show a toast with
     * the HTTP or server message.
     */
    public void setGroupSlot(String groupId, int slot, String cameraId, ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("groupid", groupId);
            params.put("slot", slot);
            params.put("did", cameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<Object>>post(ApiConfig.groupAddEntryUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<Object>>() {

                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFail(-1, response.message());
                        ToastUtils.show(response.message());
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean);
                        } else {
                            callback.onFail(-1, responseBean.message);
                            ToastUtils.show(responseBean.message);
                        }
                    }
                });
    }

    /**
     * Deletes a group; errors are handled as in setGroupSlot.
     */
    public void deleteGroup(String groupId, ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("groupid", groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<Object>>post(ApiConfig.groupDelUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFail(-1, response.message());
                        ToastUtils.show(response.message());
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean);
                        } else {
                            callback.onFail(-1, responseBean.message);
                            ToastUtils.show(responseBean.message);
                        }
                    }
                });
    }

    /**
     * Empties one slot of a group, with the same -1 and toast reporting as the other group calls.
     */
    public void clearGroupSlot(String groupId, int slot, ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("groupid", groupId);
            params.put("slot", slot);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<Object>>post(ApiConfig.groupDelEntryUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFail(-1, response.message());
                        ToastUtils.show(response.message());
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean);
                        } else {
                            callback.onFail(-1, responseBean.message);
                            ToastUtils.show(responseBean.message);
                        }
                    }
                });

    }

    /**
     * Renames a group by id; the name comes first in the argument list. Failures report -1 with a
     * toast.
     */
    public void renameGroup(String groupName, String groupId, ResultCallback<Object> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("groupid", groupId);
            params.put("name", groupName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<ResponseBean<Object>>post(ApiConfig.groupRenameUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new JsonCallback<ResponseBean<Object>>() {
                    @Override
                    public void onError(Response<ResponseBean<Object>> response) {
                        super.onError(response);
                        callback.onFail(-1, response.message());
                        ToastUtils.show(response.message());
                    }

                    @Override
                    public void onSuccess(Response<ResponseBean<Object>> response) {
                        ResponseBean<Object> responseBean = response.body();
                        if (responseBean.isSuccess()) {
                            callback.onSuccess(responseBean);
                        } else {
                            callback.onFail(-1, responseBean.message);
                            ToastUtils.show(responseBean.message);
                        }
                    }
                });

    }

    /**
     * Syncs a whole group layout in one call: the group name plus an array of slot and device-id
     * pairs, which is empty when the item list is null or empty. Example: items (0, A) and (2, B)
     * send dids [{slot 0, did A}, {slot 2, did B}].
     */
    public void saveGroup(GroupInfoData groupInfoData, ResultCallback<String> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("group", groupInfoData.name);
            JSONArray dids = new JSONArray();
            List<GroupInfoData.ItemInfo> itemInfos = groupInfoData.dids;
            if (itemInfos != null && itemInfos.size() > 0) {
                for (GroupInfoData.ItemInfo item : groupInfoData.dids) {
                    JSONObject infoObject = new JSONObject();
                    infoObject.put("slot", item.slot);
                    infoObject.put("did", item.did);
                    dids.put(infoObject);
                }
            }
            params.put("dids", dids);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkGo.<String>post(ApiConfig.groupSyncUrl)
                .tag(this)
                .upJson(ApiConfig.buildRequestJson(params, null))
                .execute(new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        callback.onFail(-1, response.message());
                        ToastUtils.show(response.message());
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        try {
                            JSONObject object = new JSONObject(body);
                            // The group id is parsed as in createGroup, with the same -1 failures.
                            String gid = (String) object.getJSONObject("result").get("groupid");
                            if (TextUtils.isEmpty(gid)) {
                                callback.onFail(-1, "");
                            } else {
                                callback.onSuccess(gid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFail(-1, "");
                        }
                    }
                });
    }

    /**
     * Accepts a share invitation code and returns the share result. A refusal reports -1 with the
     * server message, and a transport error reports -100 with the localized text. Exceptions while
     * building are printed, with no callback.
     */
    public void acceptShareInvite(String code, ResultCallback<ShareResultBean> callback) {
        try {
            JSONObject param = new JSONObject();
            param.put("inviteCode", code);
            OkGo.<ResponseBean<ShareResultBean>>post(ApiConfig.bindInviteCameraUrl)
                    .tag(this)
                    .upJson(ApiConfig.buildRequestJson(param, null))
                    .execute(new JsonCallback<ResponseBean<ShareResultBean>>() {

                        @Override
                        public void onError(Response<ResponseBean<ShareResultBean>> response) {
                            super.onError(response);
                            callback.onFail(-100, context.getString(R.string.http_server_error));
                        }

                        @Override
                        public void onSuccess(Response<ResponseBean<ShareResultBean>> response) {
                            ResponseBean<ShareResultBean> result = response.body();
                            if (result.isSuccess()) {
                                callback.onSuccess(result.result);
                            } else {
                                callback.onFail(-1, result.message);
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
