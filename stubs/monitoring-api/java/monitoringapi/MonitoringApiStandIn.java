// Stand-in for the hosted monitoring service's REST API (v3), which can't be had here. It answers
// the calls that the plug-in makes, from an in-memory state loaded from data.json beside it.
package monitoringapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A small working stand-in for the monitoring service's REST API. Settings (system properties):
 * {@code port} (8089), {@code username} (admin), {@code password} (secret), {@code token}
 * (token123) and {@code data} (stubs/monitoring-api/data.json).
 */
public class MonitoringApiStandIn {

    private static final Logger logger = LoggerFactory.getLogger(MonitoringApiStandIn.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final String basicCredentials;
    private final String token;
    private final ObjectNode state;
    private long nextId = 10000;

    /**
     * Starts the stand-in on the port (0 takes a free one) with the data file's state.
     */
    public MonitoringApiStandIn(int port, Path dataFile, String username, String password, String token)
            throws IOException {
        // The state is read from the data file only here, and later changes are held only in
        // memory and never written back, so a restart brings back the file's state, unlike the
        // hosted service, which keeps the monitors and maintenances that calls have changed or
        // created.
        this.state = (ObjectNode) MAPPER.readTree(dataFile.toFile());
        this.basicCredentials = Base64.getEncoder()
                .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.token = token;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v3/", this::handle);
        server.start();
        logger.info("Monitoring API stand-in listening at http://localhost:{}", getPort());
    }

    /** Starts the stand-in with the settings from the system properties. */
    public static void main(String[] args) throws IOException {
        MonitoringApiStandIn standIn = new MonitoringApiStandIn(Integer.getInteger("port", 8089),
                Paths.get(System.getProperty("data", "stubs/monitoring-api/data.json")),
                System.getProperty("username", "admin"), System.getProperty("password", "secret"),
                System.getProperty("token", "token123"));
        System.out.println("Monitoring API stand-in listening at http://localhost:" + standIn.getPort());
    }

    /** @return the port it listens on */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Stops the stand-in. */
    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring("/v3/".length()).split("/");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        logger.info("{} {}", method, exchange.getRequestURI());
        try {
            if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, message("Invalid credentials"));
                return;
            }
            route(exchange, method, path, query, body);
        } catch (Exception e) {
            send(exchange, 400, message("Bad request: " + e.getMessage()));
        }
    }

    private void route(HttpExchange exchange, String method, String[] path, Map<String, String> query, String body)
            throws IOException {
        String route = method + " " + path[0] + (path.length > 1 ? "/" + (isId(path[1]) ? "{id}" : path[1]) : "")
                + (path.length > 2 ? "/" + path[2] : "") + (path.length > 3 ? "/{id}" : "");
        switch (route) {
            case "GET folders":
                send(exchange, 200, state.get("folders"));
                break;
            case "GET monitors":
                send(exchange, 200, findMonitors(query));
                break;
            case "PUT monitors/activate":
            case "PUT monitors/deactivate":
                send(exchange, 200, changeState(query.getOrDefault("monitor", ""), "activate".equals(path[1])));
                break;
            case "PUT monitors/{id}":
                updateMonitor(exchange, Long.parseLong(path[1]), body);
                break;
            case "GET check/{id}":
                checkMonitor(exchange, Long.parseLong(path[1]));
                break;
            case "GET maintenances":
                send(exchange, 200, maintenances());
                break;
            case "POST maintenances":
                createMaintenance(exchange, body);
                break;
            case "GET maintenances/{id}":
            case "DELETE maintenances/{id}":
            case "GET maintenances/{id}/windows":
            case "POST maintenances/{id}/windows":
            case "DELETE maintenances/{id}/windows/{id}":
                maintenance(exchange, method, path, body);
                break;
            default:
                send(exchange, 404, message("No such resource: " + method + " " + String.join("/", path)));
        }
    }

    private boolean authorized(String header) {
        return header != null && (header.equals("Basic " + basicCredentials) || header.equals("Bearer " + token));
    }

    private ArrayNode findMonitors(Map<String, String> query) {
        String name = query.get("name");
        boolean partial = "partial".equalsIgnoreCase(query.get("nameMatchType"));
        ArrayNode found = MAPPER.createArrayNode();
        for (JsonNode monitor : state.get("monitors")) {
            String monitorName = monitor.path("name").asText();
            boolean matches = name == null || (partial
                    ? monitorName.toLowerCase().contains(name.toLowerCase())
                    : monitorName.equalsIgnoreCase(name));
            if (query.containsKey("folderId")) {
                matches &= query.get("folderId").equals(monitor.path("folderId").asText());
            }
            if (query.containsKey("tag")) {
                boolean tagged = false;
                for (JsonNode tag : monitor.path("tags")) {
                    tagged |= tag.asText().equalsIgnoreCase(query.get("tag"));
                }
                matches &= tagged;
            }
            if (matches) {
                found.add(monitor);
            }
        }
        return found;
    }

    private ObjectNode changeState(String ids, boolean active) {
        ArrayNode responses = MAPPER.createArrayNode();
        for (String id : ids.split(",")) {
            ObjectNode entry = responses.addObject();
            ObjectNode monitor = isId(id) ? find(state.get("monitors"), Long.parseLong(id)) : null;
            entry.put("id", isId(id) ? Long.parseLong(id) : null);
            if (monitor == null) {
                entry.put("status", 404).put("message", "Monitor not found");
            } else {
                monitor.put("active", active);
                entry.put("status", 200).put("message", active ? "Monitor activated" : "Monitor deactivated");
            }
        }
        ObjectNode answer = MAPPER.createObjectNode();
        answer.putObject("data").set("responses", responses);
        return answer;
    }

    private void updateMonitor(HttpExchange exchange, long id, String body) throws IOException {
        ObjectNode monitor = find(state.get("monitors"), id);
        if (monitor == null) {
            send(exchange, 404, message("Monitor not found: " + id));
            return;
        }
        JsonNode settings;
        try {
            settings = MAPPER.readTree(body);
        } catch (IOException e) {
            settings = null;
        }
        if (settings == null || !settings.isObject()) {
            send(exchange, 400, message("The monitor settings are not a JSON object"));
            return;
        }
        ((ObjectNode) settings).remove("id");
        monitor.setAll((ObjectNode) settings);
        send(exchange, 200, MAPPER.createObjectNode().put("id", id).put("status", 200)
                .put("message", "Monitor updated"));
    }

    private void checkMonitor(HttpExchange exchange, long id) throws IOException {
        ObjectNode monitor = find(state.get("monitors"), id);
        if (monitor == null) {
            send(exchange, 404, message("Monitor not found: " + id).put("status", 404));
            return;
        }
        ObjectNode answer = MAPPER.createObjectNode().put("id", String.valueOf(nextId++));
        answer.set("monitor", monitor.deepCopy().without("result"));
        answer.set("result", monitor.get("result"));
        send(exchange, 200, answer);
    }

    private ObjectNode maintenances() {
        ObjectNode answer = MAPPER.createObjectNode();
        ArrayNode folders = answer.putArray("folders");
        for (JsonNode folder : state.get("maintenanceFolders")) {
            ObjectNode rendered = folders.addObject().setAll((ObjectNode) folder);
            rendered.set("maintenances", renderMaintenances(m -> m.path("folderId").asLong(-1) == folder.get("id").asLong()));
        }
        answer.set("maintenances", renderMaintenances(m -> !m.hasNonNull("folderId")));
        return answer;
    }

    private ArrayNode renderMaintenances(Predicate<JsonNode> which) {
        ArrayNode rendered = MAPPER.createArrayNode();
        for (JsonNode maintenance : state.get("maintenances")) {
            if (which.test(maintenance)) {
                rendered.add(render(maintenance));
            }
        }
        return rendered;
    }

    private void createMaintenance(HttpExchange exchange, String body) throws IOException {
        ObjectNode request = (ObjectNode) MAPPER.readTree(body);
        if (!request.hasNonNull("name")) {
            send(exchange, 400, message("A maintenance needs a name"));
            return;
        }
        if (request.hasNonNull("folderId") && find(state.get("maintenanceFolders"), request.get("folderId").asLong()) == null) {
            send(exchange, 400, message("Unknown maintenance folder: " + request.get("folderId")));
            return;
        }
        ZoneId zone = ZoneId.of(request.path("timeZone").asText("GMT"));
        ObjectNode maintenance = MAPPER.createObjectNode().put("id", nextId++);
        JsonNode requestedWindows = request.remove("windows");
        maintenance.setAll(request);
        maintenance.put("timeZone", zone.getId());
        ArrayNode windows = maintenance.putArray("windows");
        for (JsonNode window : requestedWindows == null ? MAPPER.createArrayNode() : requestedWindows) {
            windows.add(newWindow(window));
        }
        ((ArrayNode) state.get("maintenances")).add(maintenance);
        send(exchange, 201, render(maintenance));
    }

    private void maintenance(HttpExchange exchange, String method, String[] path, String body) throws IOException {
        ArrayNode all = (ArrayNode) state.get("maintenances");
        int index = indexOf(all, Long.parseLong(path[1]));
        if (index < 0) {
            send(exchange, 404, message("Maintenance not found: " + path[1]));
            return;
        }
        ObjectNode maintenance = (ObjectNode) all.get(index);
        ArrayNode windows = (ArrayNode) maintenance.get("windows");
        if (path.length == 2) {
            if ("GET".equals(method)) {
                send(exchange, 200, render(maintenance));
            } else {
                all.remove(index);
                send(exchange, 204, null);
            }
        } else if (path.length == 3) {
            if ("GET".equals(method)) {
                send(exchange, 200, render(maintenance).get("windows"));
            } else {
                ObjectNode window = newWindow(MAPPER.readTree(body));
                windows.add(window);
                send(exchange, 201, renderWindow(window, ZoneId.of(maintenance.get("timeZone").asText())));
            }
        } else {
            int windowIndex = indexOf(windows, Long.parseLong(path[3]));
            if (windowIndex < 0) {
                send(exchange, 404, message("Time window not found: " + path[3]));
            } else {
                windows.remove(windowIndex);
                send(exchange, 204, null);
            }
        }
    }

    private ObjectNode newWindow(JsonNode request) {
        LocalDateTime from = LocalDateTime.parse(request.get("from").asText());
        LocalDateTime to = LocalDateTime.parse(request.get("to").asText());
        if (to.isBefore(from)) {
            throw new IllegalArgumentException("A time window cannot end before it starts");
        }
        return MAPPER.createObjectNode().put("id", nextId++).put("type", request.path("type").asText("fixed"))
                .put("from", from.toString()).put("to", to.toString());
    }

    private ObjectNode render(JsonNode maintenance) {
        ObjectNode rendered = maintenance.deepCopy();
        ZoneId zone = ZoneId.of(maintenance.get("timeZone").asText());
        ArrayNode windows = rendered.putArray("windows");
        maintenance.get("windows").forEach(window -> windows.add(renderWindow(window, zone)));
        return rendered;
    }

    private ObjectNode renderWindow(JsonNode window, ZoneId zone) {
        String to = withOffset(window.get("to").asText(), zone);
        return MAPPER.createObjectNode().put("id", window.get("id").asLong()).put("type", window.get("type").asText())
                .put("from", withOffset(window.get("from").asText(), zone)).put("to", to).put("effectiveTo", to);
    }

    private static String withOffset(String localDateTime, ZoneId zone) {
        return LocalDateTime.parse(localDateTime).atZone(zone).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    private static ObjectNode find(JsonNode items, long id) {
        int index = indexOf(items, id);
        return index < 0 ? null : (ObjectNode) items.get(index);
    }

    private static int indexOf(JsonNode items, long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).path("id").asLong() == id) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isId(String text) {
        return text.matches("\\d+");
    }

    private static ObjectNode message(String text) {
        return MAPPER.createObjectNode().put("message", text);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
