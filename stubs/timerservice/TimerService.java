// Small working replacement of the timer web service that the app downloads its timers from and
// reports events to, on the JDK's HTTP server. Its events are in events.json beside it, in the app's
// own JSON shape: each start there is the minutes from the service's start to the location's first
// event, and every inc minutes after that (both ways) another follows; inc "0" is a one-off event.
//   GET  /ws/eventTimers.php  the timers, each start the minutes from now to the next event
//   POST /ws/report.php       form field locId: that location's event is happening now
// The app's URLs name another host: point the JVM's http.proxyHost and http.proxyPort at this one.
package timerservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimerService {

    private final HttpServer server;
    private final JsonArray planets;
    /** The epoch ms of one event of each location, by locId. */
    private final Map<String, Long> eventTimes = new HashMap<String, Long>();

    /** Starts the service on the loopback address; port 0 picks a free one. */
    public TimerService(int port) throws IOException {
        planets = JsonParser.parseReader(new InputStreamReader(
                TimerService.class.getResourceAsStream("events.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject location : locations()) {
            eventTimes.put(location.get("locId").getAsString(), now + location.get("start").getAsLong() * 60000);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ws/eventTimers.php", this::timers);
        server.createContext("/ws/report.php", this::report);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private List<JsonObject> locations() {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement planet : planets) {
            for (JsonElement location : planet.getAsJsonObject().getAsJsonArray("mapLocations")) {
                all.add(location.getAsJsonObject());
            }
        }
        return all;
    }

    /**
     * Whole minutes from now up to the event (rounded up, so an event that has just happened is
     * 0), moved to the next one when the location repeats.
     */
    static long minutesToNextEvent(long eventTime, long inc, long now) {
        long minutes = -Math.floorDiv(now - eventTime, 60000);
        return inc > 0 ? Math.floorMod(minutes, inc) : minutes;
    }

    private synchronized void timers(HttpExchange exchange) throws IOException {
        long now = System.currentTimeMillis();
        for (JsonObject location : locations()) {
            long eventTime = eventTimes.get(location.get("locId").getAsString());
            long start = minutesToNextEvent(eventTime, location.get("inc").getAsLong(), now);
            location.addProperty("start", String.valueOf(start));
        }
        reply(exchange, 200, "application/json", planets.toString());
    }

    private synchronized void report(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String locId = null;
        for (String field : body.split("&")) {
            if (field.startsWith("locId=")) {
                locId = URLDecoder.decode(field.substring(6), "UTF-8");
            }
        }
        if (locId == null || !eventTimes.containsKey(locId)) {
            reply(exchange, 404, "text/plain", "Unknown location: " + locId + ". Nothing was changed.");
            return;
        }
        eventTimes.put(locId, System.currentTimeMillis());
        reply(exchange, 200, "text/plain", "Thank you! Location " + locId + " is happening now.");
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
