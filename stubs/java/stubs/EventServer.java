/*
 * Stand-in for the event app's server (com.selnenia.irelandevent's ManagerAPI). It is not the real
 * service: a small HTTP server on localhost that records each survey answer in memory, per survey
 * and question, and replies with the Response the app parses.
 *
 * Start: mvn test-compile exec:java -Dexec.mainClass=stubs.EventServer
 * It serves http://localhost:18090, the base URL in ManagerAPI.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventServer {

    public static final int PORT = 18090;
    private static final Pattern ANSWER = Pattern.compile("/surveys/(\\d+)/questions/(\\d+)/answer");

    /** The last answer to each question, keyed "surveyId/questionId": its options or free text. */
    public final Map<String, JsonObject> answers = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        new EventServer().start(PORT);
        System.out.println("Event stand-in on http://localhost:" + PORT);
    }

    public void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Matcher answer = ANSWER.matcher(exchange.getRequestURI().getPath());
            JsonObject reply = new JsonObject();
            int code = 200;
            if (!"POST".equals(exchange.getRequestMethod()) || !answer.matches()) {
                code = 404;
                reply.addProperty("status", "error");
                reply.addProperty("message", "Not found");
            } else {
                JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                if (!body.has("options") && !body.has("freeText")) {
                    code = 400;
                    reply.addProperty("status", "error");
                    reply.addProperty("message", "An answer needs options or free text");
                } else {
                    answers.put(answer.group(1) + "/" + answer.group(2), body);
                    reply.addProperty("status", "success");
                    reply.addProperty("message", "Saved answer to question " + answer.group(2)
                            + " of survey " + answer.group(1));
                }
            }
            NotificationServer.send(exchange, code, reply);
        });
        server.start();
    }
}
