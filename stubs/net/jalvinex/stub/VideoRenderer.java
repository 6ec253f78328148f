// Stand-in for the video decoding/rendering engine the app's players drive (native in the product).
// It opens the stream URL over HTTP (an rtsp:// URL is asked as http:// on the same host and path),
// reports "playing" once the stream answers (size from its X-Video-Size header), keeps the bytes it
// received, and draws the player's view into a JPEG file for a snapshot. No decoding happens.
// Talk goes to the stream's host (the camera, or the relay to it) as a POST /talk naming the voice,
// and its end as a POST /talk saying stop; there is no microphone here, so no audio goes with it.
package net.jalvinex.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoRenderer {
    public interface Listener {
        void onPlaying(int width, int height);

        void onError(String reason);
    }

    private final Listener listener;
    private volatile Thread thread;
    private volatile byte[] received = new byte[0];
    private volatile long openedAt;
    private volatile String source;

    public VideoRenderer(Listener listener) {
        this.listener = listener;
    }

    public void open(String url) {
        stop();
        source = url;
        Thread t = new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url.replaceFirst("^rtsp:", "http:")).openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(5000);
                if (conn.getResponseCode() != 200) throw new Exception("stream answered " + conn.getResponseCode());
                String[] size = String.valueOf(conn.getHeaderField("X-Video-Size")).split("x");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                if (thread != Thread.currentThread()) return;
                received = out.toByteArray();
                openedAt = System.currentTimeMillis();
                listener.onPlaying(size.length == 2 ? Integer.parseInt(size[0]) : 0, size.length == 2 ? Integer.parseInt(size[1]) : 0);
            } catch (Exception e) {
                if (thread == Thread.currentThread()) listener.onError(String.valueOf(e));
            }
        });
        thread = t;
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        thread = null;
        received = new byte[0];
    }

    /** Starts sending the phone's talk audio in this voice to the camera the stream comes from. */
    public void talk(String voice) {
        sendTalk("{\"voice\":\"" + voice + "\"}");
    }

    /** Stops sending the talk audio. */
    public void stopTalk() {
        sendTalk("{\"stop\":true}");
    }

    private void sendTalk(String json) {
        String url = source;
        if (url == null) return;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(new URL(url.replaceFirst("^rtsp:", "http:")), "/talk").openConnection();
            conn.setConnectTimeout(3000);
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            conn.getResponseCode();
        } catch (Exception e) {
            // the camera took no talk: the video plays on
        }
    }

    /** The stream bytes received so far. */
    public byte[] received() {
        return received;
    }

    /** Received KB per second since the stream answered. */
    public float rate() {
        long ms = System.currentTimeMillis() - openedAt;
        return openedAt == 0 ? 0 : received.length / 1024f * 1000f / Math.max(ms, 1000);
    }

    /** Draws the view (the shown frame) scaled to width x height into file as JPEG. */
    public static boolean writePicture(View view, int width, int height, File file) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            canvas.scale(width / (float) view.getWidth(), height / (float) view.getHeight());
            view.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
