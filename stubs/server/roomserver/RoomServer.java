// Replacement for the app's room server: the HTTP API that RoomService calls (users, tokens,
// rooms, members and their attributes, kept in memory) plus the channel-auth URL, and its
// Pusher-protocol socket server (SocketServer), to which it sends each room's member list.
package roomserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class RoomServer {

    /** The socket server's TLS key store (PKCS12), made on first start; clients trust it. */
    public static final String KEY_STORE = "target/roomserver/socket.p12";
    public static final String KEY_STORE_PASSWORD = "roomserver";

    private final int httpPort;
    private final int socketPort;
    private final String host;
    private final String appKey;
    private final String appSecret;
    private final String eventName;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<Integer, Room> rooms = new HashMap<>();
    private int lastUserId;
    private int lastRoomId;

    private HttpServer httpServer;
    private SocketServer socketServer;

    /** A signed-up user with the attributes update_attrs last sent (reset-call values at first). */
    private static class User {
        int id;
        String email;
        String name;
        String password;
        String token;
        Room room;
        boolean online;
        double latitude;
        double longitude;
        int speed;
        int max;
        int avg;
        String speedUnit = "kph";
        String time = "";
        String distance = "0";
    }

    private static class Room {
        int id;
        String name;
        String channelName;
        User admin;
        final List<User> members = new ArrayList<>();
    }

    /** An answer with its HTTP status. */
    private static class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    public RoomServer(int httpPort, int socketPort, String host, String appKey, String appSecret,
            String eventName) {
        this.httpPort = httpPort;
        this.socketPort = socketPort;
        this.host = host;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.eventName = eventName;
    }

    /** Runs both servers with the settings of strings.xml until the process is ended. */
    public static void main(String[] args) throws Exception {
        RoomServer server = new RoomServer(8085, 6001, "127.0.0.1", "speedometer-key",
                "speedometer-secret", "room-users");
        server.start();
        System.out.println("Room server on http://127.0.0.1:8085/, socket server on wss://127.0.0.1:6001");
        new CountDownLatch(1).await();
    }

    /** Returns once both the HTTP port and the socket port listen. */
    public void start() throws Exception {
        socketServer = new SocketServer(host, socketPort, appKey, appSecret);
        socketServer.startAndWait();
        httpServer = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    /** Frees both ports; the state in memory stays. */
    public void stop() throws Exception {
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
        if (socketServer != null) {
            socketServer.stop(2000);
            socketServer = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("broadcasting/auth")) {
                // HttpAuthorizer sends socket_id and channel_name as a form.
                params.putAll(parse(body));
            }
            synchronized (this) {
                reply = answer(path, params, exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (RuntimeException e) {
            reply = new Reply(400, message("message", String.valueOf(e.getMessage())));
        }
        byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply answer(String path, Map<String, String> params, String token) {
        switch (path) {
            case "get_host_details":
                JsonObject hostDetails = new JsonObject();
                hostDetails.addProperty("auth", "http://" + host + ":" + httpPort + "/broadcasting/auth");
                hostDetails.addProperty("host", host);
                return new Reply(200, hostDetails);
            case "register_user":
                return register(params.get("userEmail"), params.get("userName"), params.get("password"));
            case "register_user_with_email":
                return register(params.get("userEmail"), params.get("userName"), null);
            case "login_user":
                return login(params.get("userEmail"), params.get("password"));
            case "login_user_with_google_email":
                User googleUser = usersByEmail.get(params.get("userEmail"));
                if (googleUser == null) {
                    return new Reply(401, message("Message", "No user with this email"));
                }
                JsonObject googleAnswer = message("Message", "Signed in");
                googleAnswer.addProperty("token", googleUser.token);
                return new Reply(200, googleAnswer);
            default:
                break;
        }
        User user = token == null ? null : usersByToken.get(token);
        if (user == null) {
            return new Reply(401, message("message", "Unauthenticated."));
        }
        switch (path) {
            case "broadcasting/auth":
                return channelAuth(user, params.get("socket_id"), params.get("channel_name"));
            case "create_room":
                return createRoom(user, params.get("room_name"));
            case "join_room":
                return joinRoom(user, params.get("room_id"));
            case "room_existance":
                Room existing = findRoom(params.get("room_id"));
                JsonObject exists = new JsonObject();
                exists.addProperty("result", existing != null);
                exists.addProperty("total", existing == null ? 0 : existing.members.size());
                return new Reply(200, exists);
            case "check_existance":
                return checkExistance(user, params.get("room_id"));
            case "leave_room":
                return leaveRoom(user, params.get("destroy"));
            case "update_attrs":
                return updateAttributes(user, params);
            case "kick":
                return kick(user, params.get("userEmail"));
            default:
                return new Reply(404, message("message", "Not found"));
        }
    }

    /** With a password this is register_user; without one an existing user signs in again. */
    private Reply register(String email, String name, String password) {
        User user = usersByEmail.get(email);
        if (user != null && password != null) {
            return new Reply(409, message("Message", "The email has already been taken."));
        }
        if (user == null) {
            user = new User();
            user.id = ++lastUserId;
            user.email = email;
            user.name = name;
            user.password = password;
            user.token = newToken();
            usersByEmail.put(email, user);
            usersByToken.put(user.token, user);
        }
        return userAnswer(user, password != null ? "User registered" : "User signed in");
    }

    private Reply login(String email, String password) {
        User user = usersByEmail.get(email);
        if (user == null || user.password == null || !user.password.equals(password)) {
            return new Reply(401, message("Message", "Wrong email or password"));
        }
        return userAnswer(user, "User signed in");
    }

    private Reply userAnswer(User user, String text) {
        JsonObject item = new JsonObject();
        item.addProperty("userId", String.valueOf(user.id));
        item.addProperty("userOnline", user.online);
        item.addProperty("userName", user.name);
        item.addProperty("userLongitude", user.longitude);
        item.addProperty("userLatitude", user.latitude);
        item.addProperty("userSpeed", user.speed);
        item.addProperty("userMax", user.max);
        item.addProperty("userAvg", user.avg);
        item.addProperty("userEmail", user.email);
        item.addProperty("speedUnit", user.speedUnit);
        item.addProperty("userTime", user.time);
        item.addProperty("userDistance", user.distance);
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject answer = message("Message", text);
        answer.addProperty("token", user.token);
        answer.add("User", list);
        return new Reply(200, answer);
    }

    /** Signs the channel for the socket only when the caller is a member of that room. */
    private Reply channelAuth(User user, String socketId, String channelName) {
        if (user.room == null || !channelName.equals("private-" + user.room.channelName)) {
            return new Reply(403, message("message", "Not a member of this channel"));
        }
        return new Reply(200, message("auth", SocketServer.auth(appKey, appSecret, socketId, channelName)));
    }

    private Reply createRoom(User user, String roomName) {
        if (user.room != null) {
            return new Reply(409, message("Success", "false"));
        }
        Room room = new Room();
        room.id = ++lastRoomId;
        room.name = roomName;
        room.channelName = "room-" + room.id;
        room.admin = user;
        room.members.add(user);
        rooms.put(room.id, room);
        user.room = room;
        JsonObject answer = message("Success", "true");
        answer.addProperty("room_id", room.id);
        answer.addProperty("channelName", room.channelName);
        answer.addProperty("total", room.members.size());
        return new Reply(201, answer);
    }

    private Reply joinRoom(User user, String roomId) {
        Room room = findRoom(roomId);
        if (room == null) {
            return new Reply(404, message("Success", "false"));
        }
        if (user.room != null) {
            return new Reply(409, message("Success", "false"));
        }
        room.members.add(user);
        user.room = room;
        sendMembers(room);
        JsonObject answer = message("Success", "true");
        answer.addProperty("channelName", room.channelName);
        answer.addProperty("total", room.members.size());
        return new Reply(200, answer);
    }

    /** With a room id: does it exist and is the caller in it; without: is the caller in a room. */
    private Reply checkExistance(User user, String roomId) {
        JsonObject answer = new JsonObject();
        if (roomId == null) {
            answer.addProperty("Room", user.room != null);
            answer.addProperty("User", user.room != null);
            answer.addProperty("total", user.room == null ? 0 : user.room.members.size());
        } else {
            Room room = findRoom(roomId);
            answer.addProperty("Room", room != null);
            answer.addProperty("User", room != null && user.room == room);
            answer.addProperty("total", room == null ? 0 : room.members.size());
        }
        return new Reply(200, answer);
    }

    /** The admin's destroy=YES ends the room for everyone; otherwise only the caller leaves. */
    private Reply leaveRoom(User user, String destroy) {
        Room room = user.room;
        if (room == null) {
            return new Reply(404, message("Success", "false"));
        }
        JsonObject answer = message("Success", "true");
        if (room.admin == user && "YES".equals(destroy)) {
            for (User member : room.members) {
                member.room = null;
            }
            room.members.clear();
            rooms.remove(room.id);
            answer.addProperty("Type", "destroyed");
        } else {
            room.members.remove(user);
            user.room = null;
            answer.addProperty("Type", "left");
        }
        sendMembers(room);
        return new Reply(200, answer);
    }

    private Reply updateAttributes(User user, Map<String, String> params) {
        user.speed = Integer.parseInt(params.get("userSpeed"));
        user.latitude = Double.parseDouble(params.get("userLatitude"));
        user.longitude = Double.parseDouble(params.get("userLongitude"));
        user.speedUnit = params.get("speedUnit");
        user.max = Integer.parseInt(params.get("userMax"));
        user.avg = Integer.parseInt(params.get("userAvg"));
        user.distance = params.get("userDistance");
        user.time = params.get("userTime");
        // The app sends 1 or 0.
        user.online = "1".equals(params.get("userOnline"));
        if (user.room != null) {
            sendMembers(user.room);
        }
        return new Reply(200, message("message", "Attributes updated"));
    }

    /** Only the room's admin removes a member of that room. */
    private Reply kick(User admin, String email) {
        Room room = admin.room;
        User member = usersByEmail.get(email);
        if (room == null || room.admin != admin) {
            return new Reply(403, message("Success", "false"));
        }
        if (member == null || member.room != room || member == admin) {
            return new Reply(404, message("Success", "false"));
        }
        room.members.remove(member);
        member.room = null;
        sendMembers(room);
        JsonObject answer = message("Success", "true");
        answer.addProperty("Action Done by ", admin.name);
        answer.addProperty("total", room.members.size());
        return new Reply(200, answer);
    }

    /** Sends the room's full member list as event_name on private-<channelName>. */
    private void sendMembers(Room room) {
        JsonArray list = new JsonArray();
        for (User member : room.members) {
            JsonObject item = new JsonObject();
            item.addProperty("api_token", member.token);
            item.addProperty("userName", member.name);
            item.addProperty("userEmail", member.email);
            item.addProperty("userOnline", member.online);
            item.addProperty("userLatitude", member.latitude);
            item.addProperty("userLongitude", member.longitude);
            item.addProperty("userSpeed", member.speed);
            item.addProperty("userMax", member.max);
            item.addProperty("userAvg", member.avg);
            item.addProperty("speedUnit", member.speedUnit);
            item.addProperty("userTime", member.time);
            item.addProperty("userDistance", member.distance);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("text", list);
        socketServer.trigger("private-" + room.channelName, eventName, data.toString());
    }

    private Room findRoom(String roomId) {
        return roomId == null ? null : rooms.get(Integer.valueOf(roomId));
    }

    private String newToken() {
        byte[] bytes = new byte[30];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static JsonObject message(String key, String value) {
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        return json;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
