// Stand-in for the WebRTC trial's regional signalling server (webrtc/RegionServers): a WebSocket
// server on 127.0.0.1 that speaks webrtc/SignalingClient's JSON frames {"event", "room", "id", "data"}.
// "join" answers "joined" (and "otherjoin" to the member already there; a third gets "full"),
// "message" goes to the other member, "leave" or a closed socket answers "leaved" and sends "bye" to
// the other. SignalingServer.start() runs it; the "APP" setting WEBRTC_HOST = url() points the app at it.
package net.jalvinex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SignalingServer {
    private final Map<String, List<WebSocket>> rooms = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final WebSocketServer socket = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket member, ClientHandshake handshake) {
            member.setAttachment(String.valueOf(member.getRemoteSocketAddress().getPort()));
        }

        @Override
        public void onMessage(WebSocket member, String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            String room = frame.get("room").getAsString();
            switch (frame.get("event").getAsString()) {
                case "join":
                    join(member, room);
                    break;
                case "message":
                    relay(member, room, frame.get("data"));
                    break;
                case "leave":
                    leave(member);
                    break;
            }
        }

        @Override
        public void onClose(WebSocket member, int code, String reason, boolean remote) {
            leave(member);
        }

        @Override
        public void onError(WebSocket member, Exception e) {
            e.printStackTrace();
        }
    };

    public static SignalingServer start() throws InterruptedException {
        SignalingServer server = new SignalingServer();
        server.socket.start();
        server.started.await(10, TimeUnit.SECONDS);
        return server;
    }

    /** The server's address, for the "APP" setting WEBRTC_HOST. */
    public String url() {
        return "http://127.0.0.1:" + socket.getPort();
    }

    /** The rooms that have members now. */
    public synchronized List<String> rooms() {
        return new ArrayList<>(rooms.keySet());
    }

    private synchronized void join(WebSocket member, String room) {
        List<WebSocket> members = rooms.computeIfAbsent(room, key -> new ArrayList<>());
        if (members.size() == 2) {
            send(member, "full", room, member, null);
            return;
        }
        members.add(member);
        send(member, "joined", room, member, null);
        if (members.size() == 2) {
            send(members.get(0), "otherjoin", room, member, null);
        }
    }

    private synchronized void relay(WebSocket from, String room, JsonElement data) {
        for (WebSocket member : rooms.getOrDefault(room, new ArrayList<>())) {
            if (member != from) {
                send(member, "message", room, from, data);
            }
        }
    }

    /** Takes member out of its room: it gets "leaved", the other member "bye". */
    private synchronized void leave(WebSocket member) {
        for (Map.Entry<String, List<WebSocket>> room : new ArrayList<>(rooms.entrySet())) {
            if (room.getValue().remove(member)) {
                send(member, "leaved", room.getKey(), member, null);
                for (WebSocket other : room.getValue()) {
                    send(other, "bye", room.getKey(), member, null);
                }
                if (room.getValue().isEmpty()) {
                    rooms.remove(room.getKey());
                }
            }
        }
    }

    /** Sends a frame about member (its id is its port) to a socket still open. */
    private static void send(WebSocket to, String event, String room, WebSocket member, JsonElement data) {
        if (!to.isOpen()) {
            return;
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.addProperty("room", room);
        frame.addProperty("id", member.<String>getAttachment());
        if (data != null) {
            frame.add("data", data);
        }
        to.send(frame.toString());
    }
}
