package net.jalvinex.wansviewplus.common.data.remote;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the free link ids that MainService hands to the session manager: local ports that are
 * free on this phone now, one for each device's local relay (LocalRelayHelper listens on the id
 * it takes). When none can be had the list is empty and the session manager keeps its counter.
 */
public class ListLoader {
    private static final int COUNT = 16;

    public interface Callback {
        void onLoaded(List<Integer> list);
    }

    public void load(Callback callback) {
        List<Integer> ports = new ArrayList<>();
        List<ServerSocket> held = new ArrayList<>();
        try {
            // Held together while asked, so that the ports differ.
            while (held.size() < COUNT) {
                ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                held.add(socket);
                ports.add(socket.getLocalPort());
            }
        } catch (IOException e) {
            // the ports had so far
        }
        for (ServerSocket socket : held) {
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
        callback.onLoaded(ports);
    }
}
