package net.jalvinex.wansviewplus.main.device.kSeriesCamera;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import java.lang.ref.WeakReference;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.support.core.bean.LinkInfo;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.core.video.player.VideoChangeLitener;
import net.jalvinex.wansviewplus.support.customview.SwipeRefreshLayout;
import net.jalvinex.wansviewplus.support.customview.video.VideoView4to3;

@Deprecated
public class DeviceDetailActivity extends BaseTittleActivity implements View.OnClickListener,
        VideoChangeLitener, LinkInfo.MessageAdvancedCallback, VideoView4to3.OnVideoStateListener, SwipeRefreshLayout.OnRefreshListener {

    private Camera camera;

    private boolean autoPlay3 = true;
    private PopupWindow qualityPopup;
    private LinearLayout cloudPanel;

    /**
     * Drives playback steps from message codes. Codes 0–4 and 8–11 each call seekVideo with their
     * own code, and 8–11 also schedule a follow-up 500 ms later.
     */
    private class MessageHandler extends Handler {
        private final WeakReference<DeviceDetailActivity> mActivity;

        public MessageHandler(DeviceDetailActivity activity) {
            mActivity = new WeakReference<DeviceDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceDetailActivity activity = mActivity.get();
            // A message that arrives after the referenced activity is gone does nothing.
            if (activity == null) {
                return;
            }
            switch (msg.what) {

                // With private live support, only the first message 0 seeks, because it clears
                // autoPlay3. Without that support, every message 0 seeks.
                case 0:
                    if (camera.capability.isSupportPrivateLive()) {
                        if (autoPlay3) {
                            autoPlay3 = false;
                            seekVideo(0);
                        }
                    } else {
                        seekVideo(0);
                    }
                    break;
                case 1:
                    // Codes 1–4 act only while autoPlay3 is still set, so they become no-ops once
                    // message 0 has run with private live support.
                    if (autoPlay3 && camera.capability.isSupportPrivateLive()) {
                        seekVideo(1);
                    }
                    break;
                case 2:
                    if (autoPlay3 && camera.capability.isSupportPrivateLive()) {
                        seekVideo(2);
                    }
                    break;
                case 3:
                    if (autoPlay3 && camera.capability.isSupportPrivateLive()) {
                        seekVideo(3);
                    }
                    break;
                case 4:
                    if (autoPlay3 && camera.capability.isSupportPrivateLive()) {
                        seekVideo(4);
                    }
                    break;
                case 8:
                    seekVideo(8);
                    // With private live support, code 8 hands off once to code 1 after 500 ms.
                    // Likewise 9 hands off to 2, 10 to 3 and 11 to 4.
                    if (camera.capability.isSupportPrivateLive()) {
                        sendEmptyMessageDelayed(1, 500);
                    } else {
                        // Otherwise the code reposts itself every 500 ms. Dropping all pending
                        // 8–11 first leaves only one of these loops queued, so the code handled
                        // last wins.
                        removeMessages(9);
                        removeMessages(10);
                        removeMessages(11);
                        removeMessages(8);
                        sendEmptyMessageDelayed(8, 500);
                    }

                    break;
                case 9:
                    seekVideo(9);
                    if (camera.capability.isSupportPrivateLive()) {
                        sendEmptyMessageDelayed(2, 500);
                    } else {
                        // Same repeating loop as for code 8.
                        removeMessages(9);
                        removeMessages(10);
                        removeMessages(11);
                        removeMessages(8);
                        sendEmptyMessageDelayed(9, 500);
                    }

                    break;
                case 10:
                    seekVideo(10);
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
                    seekVideo(11);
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
            }
        }
    }
}
