/*
 * Receives Firebase Cloud Messaging callbacks and passes their results on. A new registration
 * token is saved in the ACCOUNT preferences when FCM is enabled, and the isPushSetting flag is
 * cleared on every cached camera. An incoming message that carries a notification payload is
 * logged. Its title, image, body and data map are then handed to the running MainService, which
 * routes and displays it. Data-only messages, and messages that arrive while no MainService
 * instance exists, produce nothing here.
 */
package net.jalvinex.wansviewplus.support.service;

import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.tools.Logger;
import net.jalvinex.wansviewplus.support.utils.PreferenceKeys;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

public class GoogleFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.log("FirebaseMessagingService", "Refreshed token");
        // Storing the token and resetting the cameras happen on every refresh, not only on the
        // first token.
        handleRefreshedToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a notification block fail this check and are dropped without any
        // logging.
        if(remoteMessage.getNotification() != null){
            String title = remoteMessage.getNotification().getTitle();
            Uri imageUrl = remoteMessage.getNotification().getImageUrl();
            String body = remoteMessage.getNotification().getBody();
            Map<String, String> data = remoteMessage.getData();

            Logger.log("FirebaseMessagingService", "Message Notification Image: " + imageUrl);
            Logger.log("FirebaseMessagingService", "Message Notification Body: " + body);
            Logger.log("FirebaseMessagingService", "Message Notification Data: " + remoteMessage.getData());

            // getInstance is non-null only between MainService.onCreate and onDestroy, so while
            // that service is not running the message is discarded.
            if (MainService.getInstance() != null) {
                MainService.getInstance().showRoutedNotification(title, imageUrl, body, data);
            }

        }
    }

    private void handleRefreshedToken(String token) {
        // The token is saved only when FCM is enabled, but the camera flags below are cleared
        // either way.
        if (ApiConfig.isFcmEnabled()) {
            PreferenceStore.getInstance(this, "ACCOUNT").put(PreferenceKeys.PUSH_TOKEN, token);
        }
        // Any exception while walking the device cache is only printed, so the token saved above
        // still stands.
        try {
            Iterator<Camera> iterator = MainApplication.getInstance().getDeviceCache().getAllDevices().iterator();
            while (iterator.hasNext()) {
                    iterator.next().isPushSetting = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
