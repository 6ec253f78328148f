/*
 * Runs an incoming visitor call as a foreground service. Each start command reads the device id
 * from "did" and posts an ongoing high-priority notification. Tapping it, or its full-screen
 * intent, opens BatteryPlayActivity in call mode for that device. Each start also restarts a
 * 61-second timeout. When the timeout ends, a DeviceSelectedEvent for the latest device is posted
 * and the foreground notification is removed. onDestroy cancels the timer and also removes the
 * notification.
 */
package net.jalvinex.wansviewplus.support.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.DeviceSelectedEvent;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.BatteryPlayActivity;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.tools.Logger;

import org.greenrobot.eventbus.EventBus;

public class VisitorCallService extends Service {
    private static final String TAG = VisitorCallService.class.getSimpleName();

    private CallTimeoutTimer timer;
    /**
     * Overwritten by every start command; the timer reads it when it finishes, so a timeout
     * reports the most recent call.
     */
    private String callDeviceId;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.log(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(TAG, "onStartCommand");
        // Entering the foreground first satisfies the platform rule that a started foreground
        // service must call startForeground promptly.
        startCallForeground(intent);
        // A repeated start cancels the previous timeout, so only the newest call's 61 seconds
        // count.
        if(timer != null){
            timer.cancel();
        }
        // 61*1000 is 61000 ms with 1000 ms ticks. The ticks do nothing, so only onFinish matters.
        timer = new CallTimeoutTimer(61*1000, 1000);
        timer.start();
        // START_NOT_STICKY means the system will not recreate the service after killing it, so a
        // call does not resume on its own.
        return Service.START_NOT_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startCallForeground(Intent intent) {
        callDeviceId = intent.getStringExtra("did");
        String callFace = intent.getStringExtra("avatar");
        Camera deviceCamera = MainApplication.getInstance().getDeviceCache().get(callDeviceId);
        // The truncated millisecond clock gives each call its own notification id.
        int notifyId = (int) System.currentTimeMillis();
        Intent sourceIntent = new Intent();
        sourceIntent.setClass(VisitorCallService.this, BatteryPlayActivity.class);
        sourceIntent.putExtra("deviceId", callDeviceId);
        sourceIntent.putExtra("type", 0);
        sourceIntent.putExtra("isCall", true);
        // Request code 0 combined with FLAG_CANCEL_CURRENT means each new call replaces the
        // previous PendingIntent, so only the latest extras survive.
        PendingIntent pIntent = PendingIntent.getActivity(VisitorCallService.this, 0, sourceIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(VisitorCallService.this, "notice")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(getResources().getString(R.string.home_visitor_call))
                .setContentText(getResources().getString(R.string.home_visitor_call_tips))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentIntent(pIntent)
                .setFullScreenIntent(pIntent, true)
                .build();
        startForeground(notifyId, notification);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void onDestroy() {
        Logger.log(TAG, "onDestroy()");
        if(timer != null){
            timer.cancel();
        }
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }


    private class CallTimeoutTimer extends CountDownTimer {

        public CallTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Reports the timed-out call's device to EventBus subscribers before dropping the
            // foreground notification.
            EventBus.getDefault().post(new DeviceSelectedEvent(callDeviceId));
            stopForeground(true);
        }
    }
}
