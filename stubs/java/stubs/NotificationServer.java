/*
 * Stand-in for the OAuth token server and the push-notification server that the notification
 * library (com.example.postinglibraryDELL) talks to. It is not the real service: a small HTTPS
 * server on localhost that keeps its state in memory. Its client credentials, channels, messages
 * and media come from the data file given at start (stubs/notification-data.json by default).
 *
 * Start: mvn test-compile exec:java -Dexec.mainClass=stubs.NotificationServer
 * It serves https://localhost:18443 with the certificate the build makes in target/stub-certs.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes every request through handle by path. /oauth/token trades the data file's client
 * credentials for a random Bearer token that lapses after tokenSeconds. Every other path, media
 * included, answers 401 unless it carries a token still in the tokens map and unexpired. A device
 * must first be stored, which yields an instanceId, and subscribe adds channel ids to that
 * instance. The messages call then returns only those of the data file's messages whose channelId
 * the instance is subscribed to. Instance calls go through withInstance, which answers 404 for an
 * unknown id, and a RuntimeException from malformed input becomes a 400 carrying its text. start
 * needs the PKCS12 file at KEY_STORE.
 */
public class NotificationServer {

    public static final int PORT = 18443;
    public static final String KEY_STORE = "target/stub-certs/localhost.p12";

    /** One registered device, as the server keeps it. */
    public static class Instance {
        public final JsonObject registration;
        public String country;
        public boolean active = true;
        public final Set<String> channels = ConcurrentHashMap.newKeySet();
        public final Set<String> received = ConcurrentHashMap.newKeySet();
        public final Set<String> read = ConcurrentHashMap.newKeySet();

        Instance(JsonObject registration) {
            this.registration = registration;
        }
    }

    public String clientId;
    public String clientSecret;
    public long tokenSeconds;
    /** The status a registration is answered with: the API answers 200 or 201. */
    public int registeredStatus = 200;
    private final JsonObject channels;
    private final JsonArray messages;
    private final JsonObject media;
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    public final Map<String, Instance> instances = new ConcurrentHashMap<>();

    public NotificationServer(String dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        clientId = data.get("clientId").getAsString();
        clientSecret = data.get("clientSecret").getAsString();
        tokenSeconds = data.get("tokenSeconds").getAsLong();
        channels = data.getAsJsonObject("channels");
        messages = data.getAsJsonArray("messages");
        media = data.getAsJsonObject("media");
    }

    public static void main(String[] args) throws Exception {
        new NotificationServer(args.length > 0 ? args[0] : "stubs/notification-data.json").start(PORT);
        System.out.println("Notification stand-in on https://localhost:" + PORT);
    }

    public void start(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, error(e.toString()));
            }
        });
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/oauth/token")) {
            Map<String, String> form = parameters(body);
            if (!"client_credentials".equals(form.get("grant_type")) || !clientId.equals(form.get("client_id"))
                    || !clientSecret.equals(form.get("client_secret"))) {
                send(exchange, 401, error("Invalid client credentials"));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, System.currentTimeMillis() + tokenSeconds * 1000);
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", token);
            reply.addProperty("token_type", "Bearer");
            reply.addProperty("expires_in", tokenSeconds);
            send(exchange, 200, reply);
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Long expiry = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (expiry == null || expiry <= System.currentTimeMillis()) {
            send(exchange, 401, error("Invalid Authentication"));
            return;
        }
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (path) {
            case "/api/instances/store": {
                String id = UUID.randomUUID().toString();
                instances.put(id, new Instance(json));
                JsonObject payload = new JsonObject();
                payload.addProperty("instanceId", id);
                send(exchange, registeredStatus, payload("payload", payload));
                return;
            }
            case "/api/channels": {
                JsonElement list = channels.get(String.valueOf(query.get("appId")));
                send(exchange, list == null ? 404 : 200, list == null ? error("Unknown app") : payload("payload", list));
                return;
            }
            case "/api/channels/subscribe":
            case "/api/channels/unsubscribe": {
                boolean subscribe = path.endsWith("/subscribe");
                for (JsonElement id : json.getAsJsonArray("instanceId")) {
                    if (!instances.containsKey(id.getAsString())) {
                        send(exchange, 404, error("Unknown instance"));
                        return;
                    }
                }
                for (JsonElement id : json.getAsJsonArray("instanceId")) {
                    Set<String> subscribed = instances.get(id.getAsString()).channels;
                    if (subscribe) {
                        json.getAsJsonArray("channelId").forEach(channel -> subscribed.add(channel.getAsString()));
                    } else {
                        subscribed.remove(json.get("channelID").getAsString());
                    }
                }
                send(exchange, 200, status(subscribe ? "subscribed" : "unsubscribed"));
                return;
            }
            case "/api/instances/updateInstanceTime":
                withInstance(exchange, json.get("instanceId").getAsString(), instance -> {
                    instance.country = json.get("country").getAsString();
                    return "updated";
                });
                return;
            case "/api/instances":
                withInstance(exchange, query.get("instanceId"), instance -> {
                    instances.values().remove(instance);
                    return "deleted";
                });
                return;
            case "/api/instances/activate":
            case "/api/instances/inactivate":
                withInstance(exchange, query.get("instanceId"), instance -> {
                    instance.active = path.endsWith("/activate");
                    return instance.active ? "active" : "inactive";
                });
                return;
            case "/api/notifications/messages":
                withInstance(exchange, query.get("instanceId"), instance -> {
                    JsonArray list = new JsonArray();
                    for (JsonElement message : messages) {
                        if (instance.channels.contains(message.getAsJsonObject().get("channelId").getAsString())) {
                            list.add(message);
                        }
                    }
                    send(exchange, 200, payload("payload", list));
                    return null;
                });
                return;
            case "/api/notifications/setReceived":
            case "/api/notifications/setRead":
                withInstance(exchange, json.get("instance_id").getAsString(), instance -> {
                    String notificationId = json.get("notification_id").getAsString();
                    if (!hasMessage(notificationId)) {
                        send(exchange, 404, error("Unknown notification"));
                        return null;
                    }
                    boolean received = path.endsWith("setReceived");
                    (received ? instance.received : instance.read).add(notificationId);
                    return received ? "received" : "read";
                });
                return;
            default:
                JsonElement file = path.startsWith("/api/media/") ? media.get(path.substring(11)) : null;
                if (file == null) {
                    send(exchange, 404, error("Not found"));
                } else {
                    byte[] bytes = Base64.getDecoder().decode(file.getAsString());
                    exchange.sendResponseHeaders(200, bytes.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(bytes);
                    }
                }
        }
    }

    private interface InstanceAction {
        /** Returns the status to answer, or null when it has answered itself. */
        String apply(Instance instance) throws IOException;
    }

    private void withInstance(HttpExchange exchange, String instanceId, InstanceAction action) throws IOException {
        Instance instance = instanceId == null ? null : instances.get(instanceId);
        if (instance == null) {
            send(exchange, 404, error("Unknown instance"));
            return;
        }
        String status = action.apply(instance);
        if (status != null) {
            send(exchange, 200, status(status));
        }
    }

    private boolean hasMessage(String notificationId) {
        for (JsonElement message : messages) {
            if (message.getAsJsonObject().get("notificationId").getAsString().equals(notificationId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject payload(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static JsonObject status(String status) {
        JsonObject object = new JsonObject();
        object.addProperty("status", status);
        return object;
    }

    private static JsonObject error(String message) {
        JsonObject object = status("Error");
        object.addProperty("message", message);
        return object;
    }

    private static Map<String, String> parameters(String text) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return values;
    }

    static void send(HttpExchange exchange, int code, JsonElement json) throws IOException {
        byte[] bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
