// Stand-in for the camera P2P SDK's local relay: 127.0.0.1:port is piped, byte for byte, to the
// camera HTTP API at the far end of the device's connected link (see AppAPI).
package com.p2p;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Http2P2pAPI {
    private final Map<String, ServerSocket> relays = new ConcurrentHashMap<>();
    private final Map<String, Integer> ports = new ConcurrentHashMap<>();

    public int localRly_launch() {
        return 0;
    }

    /** The relay may be set up before the link: each connection goes to the link as it is then. */
    public int localRly_init(String deviceId, int port) {
        ports.put(deviceId, port);
        return 0;
    }

    public int localRly_startAPPT(String deviceId) {
        Integer port = ports.get(deviceId);
        if (port == null || relays.containsKey(deviceId)) return -1;
        try {
            ServerSocket listener = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
            relays.put(deviceId, listener);
            Thread accept = new Thread(() -> {
                while (!listener.isClosed()) {
                    try {
                        Socket client = listener.accept();
                        String[] target = AppAPI.links.getOrDefault(deviceId, ":").split(":");
                        try {
                            Socket camera = new Socket(target[0], Integer.parseInt(target[1]));
                            pipe(client.getInputStream(), camera.getOutputStream(), camera, null);
                            pipe(camera.getInputStream(), client.getOutputStream(), client, camera);
                        } catch (Exception e) {
                            client.close();
                        }
                    } catch (Exception e) {
                        // listener closed
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public int localRly_stopAPPT(String deviceId) {
        ServerSocket listener = relays.remove(deviceId);
        if (listener == null) return -1;
        try {
            listener.close();
        } catch (Exception e) {
            // already closed
        }
        return 0;
    }

    public int localRly_deinit(String deviceId) {
        localRly_stopAPPT(deviceId);
        return ports.remove(deviceId) != null ? 0 : -1;
    }

    /** Copies until in ends, then ends sink's output; closes sink and other when done, if asked. */
    private static void pipe(InputStream in, OutputStream out, Socket sink, Socket other) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try {
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                sink.shutdownOutput();
            } catch (Exception e) {
                // peer closed
            }
            if (other != null) {
                try {
                    sink.close();
                    other.close();
                } catch (Exception e) {
                    // already closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
