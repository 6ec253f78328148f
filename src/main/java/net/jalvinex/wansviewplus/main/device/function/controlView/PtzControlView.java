/*
 * Turns presses on a direction pad into pan/tilt commands, which are sent to the playing stream
 * from a background HandlerThread. Up, down, left and right map to codes 11, 9, 8 and 10.
 * queuePtzCommand queues each code after clearing pending work, or refuses it with a throttled
 * snackbar when the camera is offline or not playing. PtzMessageHandler runs each code on
 * ptzThread through performPtzControl. It then either re-posts the code every 500 ms or, on
 * private-live devices, follows it with one repeat code. onRelease and onStop post code 0 to stop.
 * repeatAllowed and lastCommandTime are set on every press and decide whether a private-live
 * release sends that stop.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia;
import net.jalvinex.wansviewplus.support.core.video.player.PrivateMedia;
import net.jalvinex.wansviewplus.support.customview.camera.CloudDirectionLayout;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

public class PtzControlView extends AbstractControlView implements CloudDirectionLayout.DirectionListener {

    /**
     * A release within 500 ms of a press on a private-live device clears this, which suppresses
     * both the delayed repeat code and the stop. Each new press sets it back to true.
     */
    private boolean repeatAllowed = true;
    /**
     * Time of the last queued press, compared with the release time in onRelease and onStop.
     */
    private long lastCommandTime;
    /**
     * Started in the constructor; ptzHandler needs its looper to exist. Quit in onStart.
     */
    private final HandlerThread ptzThread = new HandlerThread("AbstractControlView");
    private final PtzMessageHandler ptzHandler;
    long lastToastTime;
    /**
     * Runs on the main thread and shows msg.obj as a snackbar at most once per 1500 ms, dropping
     * messages that arrive sooner. For example, after a snackbar at time T, a message at T+1000
     * shows nothing and one at T+1600 shows.
     */
    private final Handler toastHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ((System.currentTimeMillis() - lastToastTime) > 1500) {
                ToastUtils.showSnackbar(getRootView(), (String) msg.obj);
                lastToastTime = System.currentTimeMillis();
            }
        }
    };

    public PtzControlView(Context context) {
        super(context);
        ptzThread.start();
        ptzHandler = new PtzMessageHandler(ptzThread.getLooper());
    }

    @Override
    String getTittle() {
        return contentView.getContext().getString(R.string.play_tab_Console);
    }

    @Override
    void bindViews(View contentView) {
        CloudDirectionLayout directionControl = contentView.findViewById(R.id.ptz_direction_control);
        directionControl.setListener(this);
    }

    @Override
    public void setup() {

    }

    /**
     * The controller calls this when its activity is destroyed (see RecordControlView); the
     * thread then quits after the commands already queued.
     */
    @Override
    public void onStart() {
        super.onStart();
        ptzThread.quitSafely();
    }

    private void queuePtzCommand(int command) {
        repeatAllowed = true;
        lastCommandTime = System.currentTimeMillis();
        // Clearing the queue first ends the repeat loop of an earlier direction, even when this
        // press is then refused.
        ptzHandler.removeCallbacksAndMessages(null);
        // Status 1 is treated as offline here and in the other callbacks, while performPtzControl
        // sends only at status 2.
        if (camera.onlineStatus == 1) {
            Message message = new Message();
            message.obj = getResources().getString(R.string.play_msg_offline);
            toastHandler.sendMessage(message);
            return;
        }
        if (media.getPlayerState() != CustomMedia.STATE_PLAYING) {
            Message message = new Message();
            message.obj = getResources().getString(R.string.play_msg_not_play);
            toastHandler.sendMessage(message);
            return;
        }
        ptzHandler.sendEmptyMessage(command);
    }

    /**
     * Runs on ptzThread. It sends only when onlineStatus is 2 and the player is playing, so
     * commands still queued after such a state change do nothing.
     */
    private void performPtzControl(int command) {
        if (camera.onlineStatus == 2 && media.getPlayerState() == CustomMedia.STATE_PLAYING) {
            if (media == null) {
                return;
            }
            // PrivateMedia takes remapped commands; its repeat commands (1-4) are sent with false
            boolean isPressCommand = true;
            // For example, a left press sends 8, which becomes ptzControl(3, true), and the
            // follow-up code 1 500 ms later becomes ptzControl(3, false). Each direction thus
            // keeps one device code for its press and its repeat. Stop code 0 goes out as
            // ptzControl(0, false), and other media get the code unchanged with true.
            if (media instanceof PrivateMedia) {
                if (command == 8) {
                    command = 3;
                } else if (command == 10) {
                    command = 1;
                } else if (command == 9) {
                    command = 4;
                } else if (command == 11) {
                    command = 2;
                } else {
                    if (command == 1) {
                        command = 3;
                    } else if (command == 3) {
                        command = 1;
                    } else if (command == 2) {
                        command = 4;
                    } else if (command == 4) {
                        command = 2;
                    } else {
                        command = 0;
                    }
                    isPressCommand = false;
                }
            }
            media.ptzControl(command, isPressCommand);
        }
    }

    @Override
    public void onMoveUp() {
        queuePtzCommand(11);
    }

    @Override
    public boolean canControl() {
        if (camera.onlineStatus == 1) {
            return false;
        } else if (media.getPlayerState() != CustomMedia.STATE_PLAYING) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onMoveDown() {
        queuePtzCommand(9);
    }

    @Override
    public void onMoveLeft() {
        queuePtzCommand(8);
    }

    @Override
    public void onRelease() {
        // When offline or not playing, the queue is cleared and the reason shown, but no stop is
        // sent.
        if (camera.onlineStatus == 1) {
            ptzHandler.removeCallbacksAndMessages(null);
            Message message = new Message();
            message.obj = getResources().getString(R.string.play_msg_offline);
            toastHandler.sendMessage(message);
            return;
        }
        if (media.getPlayerState() != CustomMedia.STATE_PLAYING) {
            ptzHandler.removeCallbacksAndMessages(null);
            Message message = new Message();
            message.obj = getResources().getString(R.string.play_msg_not_play);
            toastHandler.sendMessage(message);
            return;
        }
        // On private-live devices, a release less than 500 ms after the press only clears
        // repeatAllowed, so the pending repeat code and the stop are both skipped and the device
        // keeps just the press command. A later release clears the queue and posts 0, and other
        // devices take that path here too.
        if (camera.capability.isSupportPrivateLive()) {
            long now = System.currentTimeMillis();
            if (now > lastCommandTime && (now - lastCommandTime) < 500) {
                repeatAllowed = false;
            } else {
                ptzHandler.removeCallbacksAndMessages(null);
                ptzHandler.sendEmptyMessage(0);
            }
        } else {
            ptzHandler.removeCallbacksAndMessages(null);
            ptzHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onMoveRight() {
        queuePtzCommand(10);
    }

    @Override
    public void onTouchDenied() {
        // Only reports why control is refused; nothing is queued or cleared.
        if (camera.onlineStatus == 1) {
            Message message = new Message();
            message.obj = getResources().getString(R.string.play_msg_offline);
            toastHandler.sendMessage(message);
            return;
        }
        if (media.getPlayerState() != CustomMedia.STATE_PLAYING) {
            Message message = new Message();
            message.obj = getResources().getString(R.string.play_msg_not_play);
            toastHandler.sendMessage(message);
            return;
        }
    }

    @Override
    public void onNotPlaying() {
        toastHandler.removeCallbacksAndMessages(0);
        Message message = new Message();
        message.obj = getResources().getString(R.string.play_msg_not_play);
        toastHandler.sendMessage(message);
    }

    @Override
    int getLayoutId() {
        return R.layout.view_ptz_new;
    }

    @Override
    public void onStop() {

        // Follows the same offline, not-playing and quick-release rules as onRelease.
        if (camera.onlineStatus == 1) {
            ptzHandler.removeCallbacksAndMessages(null);
            Message message = new Message();
            message.obj = getResources().getString(R.string.play_msg_offline);
            toastHandler.sendMessage(message);
            return;
        }
        if (media.getPlayerState() != CustomMedia.STATE_PLAYING) {
            ptzHandler.removeCallbacksAndMessages(null);
            Message message = new Message();
            message.obj = getResources().getString(R.string.play_msg_not_play);
            toastHandler.sendMessage(message);
            return;
        }
        if (camera.capability.isSupportPrivateLive()) {
            long now = System.currentTimeMillis();
            if (now > lastCommandTime && (now - lastCommandTime) < 500) {
                repeatAllowed = false;
            } else {
                ptzHandler.removeCallbacksAndMessages(null);
                ptzHandler.sendEmptyMessage(0);
            }
        } else {
            ptzHandler.removeCallbacksAndMessages(null);
            ptzHandler.sendEmptyMessage(0);
        }
    }

    private class PtzMessageHandler extends Handler {

        public PtzMessageHandler(@NonNull Looper looper) {
            super(looper);
        }

        // 0 stops; 8-11 start a move; on private-live devices 1-4 follow them after 500 ms
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // On private-live devices the stop goes out at most once per press. The first
                    // 0 clears repeatAllowed, and later ones do nothing until queuePtzCommand sets
                    // it again.
                    if (camera.capability.isSupportPrivateLive()) {
                        if (repeatAllowed) {
                            repeatAllowed = false;
                            performPtzControl(0);
                        }
                    } else {
                        performPtzControl(0);
                    }
                    break;
                case 8:
                    performPtzControl(8);
                    if (camera.capability.isSupportPrivateLive()) {
                        // Code 1 is the private-live repeat for left. It runs only if no quick
                        // release or stop has cleared repeatAllowed in the meantime.
                        sendEmptyMessageDelayed(1, 500);
                    } else {
                        // Removing every pending move code before re-posting keeps a single
                        // repeating move. The command then repeats every 500 ms until a release or
                        // a new press clears the queue.
                        removeMessages(9);
                        removeMessages(10);
                        removeMessages(11);
                        removeMessages(8);
                        sendEmptyMessageDelayed(8, 500);
                    }
                    break;
                case 9:
                    performPtzControl(9);
                    if (camera.capability.isSupportPrivateLive()) {
                        sendEmptyMessageDelayed(2, 500);
                    } else {
                        removeMessages(9);
                        removeMessages(10);
                        removeMessages(11);
                        removeMessages(8);
                        sendEmptyMessageDelayed(9, 500);
                    }
                    break;
                case 10:
                    performPtzControl(10);
                    if (camera.capability.isSupportPrivateLive()) {
                        sendEmptyMessageDelayed(3, 500);
                    } else {
                        removeMessages(9);
                        removeMessages(10);
                        removeMessages(11);
                        removeMessages(8);
                        sendEmptyMessageDelayed(10, 500);
                    }
                    break;
                case 11:
                    performPtzControl(11);
                    if (camera.capability.isSupportPrivateLive()) {
                        sendEmptyMessageDelayed(4, 500);
                    } else {
                        removeMessages(9);
                        removeMessages(10);
                        removeMessages(11);
                        removeMessages(8);
                        removeCallbacksAndMessages(11);
                        sendEmptyMessageDelayed(11, 500);
                    }
                    break;
                case 1:
                    if (repeatAllowed && camera.capability.isSupportPrivateLive()) {
                        performPtzControl(1);
                    }
                    break;
                case 2:
                    if (repeatAllowed && camera.capability.isSupportPrivateLive()) {
                        performPtzControl(2);
                    }
                    break;
                case 3:
                    if (repeatAllowed && camera.capability.isSupportPrivateLive()) {
                        performPtzControl(3);
                    }
                    break;
                case 4:
                    if (repeatAllowed && camera.capability.isSupportPrivateLive()) {
                        performPtzControl(4);
                    }
                    break;
            }
        }
    }
}
