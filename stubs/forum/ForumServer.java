// Stand-in for the forum server that a forum module talks to: JDK only, JSON over HTTP on
// loopback. Its config flags and users come from stubs/forum.properties. GET /config gives the
// flags; POST /signin {"username", "password"} gives a session cookie; GET /user gives the
// session's user; POST /signout ends the session. Run: java forum.ForumServer [port]
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ForumServer {
    private static final String[] FLAGS = {"signUpEnabled", "peopleEnabled", "guestSearchEnabled", "messagingEnabled", "conversationEnabled"};
    private static HttpServer server;
    private final Properties data = new Properties();
    // session id -> user name
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    private ForumServer() throws IOException {
        try (FileReader in = new FileReader("stubs/forum.properties")) {
            data.load(in);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Forum server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    // Starts the server once in this JVM
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        ForumServer forum = new ForumServer();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                forum.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String session = cookie(exchange.getRequestHeaders().getFirst("Cookie"));
        String user = session == null ? null : sessions.get(session);
        switch (route) {
            case "GET /config": {
                StringBuilder json = new StringBuilder();
                for (String flag : FLAGS) {
                    json.append(json.length() == 0 ? "{" : ",").append(quote(flag)).append(':').append(quote(data.getProperty(flag, "0")));
                }
                send(exchange, 200, json.append('}').toString());
                break;
            }
            case "POST /signin": {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String name = field(body, "username");
                String[] entry = entry(name);
                if (entry == null || !entry[0].equals(field(body, "password"))) {
                    send(exchange, 401, "{\"error\":\"Wrong username or password\"}");
                    break;
                }
                String id = UUID.randomUUID().toString();
                sessions.put(id, name);
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/; HttpOnly");
                send(exchange, 200, "{\"userName\":" + quote(name) + "}");
                break;
            }
            case "GET /user": {
                String[] entry = entry(user);
                if (entry == null) {
                    send(exchange, 401, "{\"error\":\"Not signed in\"}");
                    break;
                }
                send(exchange, 200, "{\"userId\":" + entry[1] + ",\"userName\":" + quote(user)
                        + ",\"avatarUrl\":" + quote(entry[2]) + ",\"restricted\":" + entry[3] + "}");
                break;
            }
            case "POST /signout":
                if (user == null) {
                    send(exchange, 401, "{\"error\":\"Not signed in\"}");
                } else {
                    sessions.remove(session);
                    send(exchange, 200, "{}");
                }
                break;
            default:
                send(exchange, 404, "{\"error\":\"Not found\"}");
        }
    }

    // password, id, avatar URL, restricted; null for an unknown user
    private String[] entry(String name) {
        String value = name == null ? null : data.getProperty("user." + name);
        return value == null ? null : value.split(",", -1);
    }

    private static String cookie(String header) {
        Matcher matcher = Pattern.compile("(?:^|;\\s*)session=([^;]+)").matcher(header == null ? "" : header);
        return matcher.find() ? matcher.group(1) : null;
    }

    // A string field of a flat JSON object, or null
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
