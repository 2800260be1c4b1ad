// Replacement for the app's socket server: the Pusher protocol over TLS (wss) for the real
// pusher-java-client (connection_established with a socket_id, signed private-channel
// subscriptions, ping/pong, and events sent by the room server).
package roomserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the Pusher WebSocket protocol over TLS with a self-signed key: each connection that names
 * this app key gets a random socket id, and events passed to trigger reach only the connections
 * that joined that channel.
 */
class SocketServer extends WebSocketServer {

    private final String appKey;
    private final String appSecret;
    private final SecureRandom random = new SecureRandom();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    /** What the server keeps for one connection: its socket id and the channels it joined. */
    private static class Client {
        final String socketId;
        final Set<String> channels = ConcurrentHashMap.newKeySet();

        Client(String socketId) {
            this.socketId = socketId;
        }
    }

    SocketServer(String host, int port, String appKey, String appSecret) throws Exception {
        super(new InetSocketAddress(host, port));
        this.appKey = appKey;
        this.appSecret = appSecret;
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls(host)));
    }

    /**
     * The server speaks TLS with a key for the host's address that the JDK's keytool makes once
     * and leaves in RoomServer.KEY_STORE; whoever connects has to trust that store.
     */
    private static SSLContext tls(String host) throws Exception {
        File file = new File(RoomServer.KEY_STORE);
        char[] password = RoomServer.KEY_STORE_PASSWORD.toCharArray();
        synchronized (SocketServer.class) {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                        "-genkeypair", "-alias", "socket", "-keyalg", "EC", "-dname", "CN=" + host,
                        "-ext", "san=ip:" + host, "-validity", "3650", "-storetype", "PKCS12",
                        "-keystore", file.getPath(), "-storepass", RoomServer.KEY_STORE_PASSWORD).inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IllegalStateException("keytool could not make " + file);
                }
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Starts the selector thread and returns once the port is bound (or throws why it is not). */
    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("socket server did not start");
        }
        if (startError != null) {
            throw startError;
        }
    }

    /** The signature a private channel needs: key:hex(HMAC-SHA256(secret, socket_id:channel)). */
    static String auth(String appKey, String appSecret, String socketId, String channelName) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sum = mac.doFinal((socketId + ":" + channelName).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(appKey).append(':');
            for (byte b : sum) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends an event to every connection subscribed to the channel; data is sent as a string. */
    void trigger(String channelName, String eventName, String data) {
        String message = message(eventName, channelName, data);
        for (WebSocket conn : getConnections()) {
            Client client = conn.getAttachment();
            if (client != null && client.channels.contains(channelName) && conn.isOpen()) {
                conn.send(message);
            }
        }
    }

    private static String message(String eventName, String channelName, String data) {
        JsonObject json = new JsonObject();
        json.addProperty("event", eventName);
        if (channelName != null) {
            json.addProperty("channel", channelName);
        }
        json.addProperty("data", data);
        return json.toString();
    }

    private static String error(int code, String text) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("message", text);
        return message("pusher:error", null, data.toString());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // The client connects to /app/<key>?protocol=...; another key is not this app.
        String path = handshake.getResourceDescriptor();
        if (!path.equals("/app/" + appKey) && !path.startsWith("/app/" + appKey + "?")) {
            conn.send(error(4001, "App key not in this app"));
            conn.close(4001, "App key not in this app");
            return;
        }
        Client client = new Client(random.nextInt(1_000_000_000) + "." + random.nextInt(1_000_000_000));
        conn.setAttachment(client);
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", client.socketId);
        data.addProperty("activity_timeout", 120);
        conn.send(message("pusher:connection_established", null, data.toString()));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Client client = conn.getAttachment();
        if (client == null) {
            return;
        }
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        String event = json.get("event").getAsString();
        if (event.equals("pusher:ping")) {
            conn.send(message("pusher:pong", null, "{}"));
        } else if (event.equals("pusher:subscribe")) {
            JsonObject data = json.getAsJsonObject("data");
            String channelName = data.get("channel").getAsString();
            String auth = data.has("auth") ? data.get("auth").getAsString() : null;
            // Only private- channels that carry a matching signature are joined here. The Pusher
            // service also lets a client subscribe to a public channel with no auth. In this stub,
            // a public or presence- channel name gets a 4009 error and is never joined.
            if (channelName.startsWith("private-")
                    && auth(appKey, appSecret, client.socketId, channelName).equals(auth)) {
                client.channels.add(channelName);
                conn.send(message("pusher_internal:subscription_succeeded", channelName, "{}"));
            } else {
                conn.send(error(4009, "Invalid signature for " + channelName));
            }
        } else if (event.equals("pusher:unsubscribe")) {
            client.channels.remove(json.getAsJsonObject("data").get("channel").getAsString());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // No connection: the server socket itself failed, e.g. the port is taken.
            startError = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
