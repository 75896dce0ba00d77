// Stand-in for the app's server (OTA, feedback, watch faces) and the weather server, which can't be had here:
// a small HTTP server on loopback that computes each answer from the request and the tables below.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

public class AppServer {
    /** Latest firmware version per "adapterID/protoID". */
    public final Map<String, String> firmware = new HashMap<>(Map.of("A100/0", "1.2.0", "B200/0", "2.0.1"));
    public final Set<String> testKeys = new HashSet<>(Set.of("tester-key"));
    /** Dials: name -> {hardwareInfo, lcd}. */
    public final Map<String, String[]> dials = new LinkedHashMap<>();
    public final Set<String> weatherKeys = new HashSet<>(Set.of("weather-key"));
    /** Cities: name -> {id, country, lat, lon, temperature in °C, weather id, weather main, description}. */
    public final Map<String, Object[]> cities = new HashMap<>();
    /** Every request path, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> updateReports = Collections.synchronizedList(new ArrayList<>());
    public final List<Feedback> feedbacks = Collections.synchronizedList(new ArrayList<>());

    private final String crcSeed;
    private final Gson gson = new Gson();
    private HttpServer http;

    public static class Feedback {
        public Map<String, Object> model;
        public String message;
        public final List<byte[]> pictures = new ArrayList<>();
    }

    public AppServer(String crcSeed) {
        this.crcSeed = crcSeed;
        dials.put("Sport", new String[]{"A100", "240*240"});
        dials.put("Classic", new String[]{"A100", "240*240"});
        dials.put("Digital", new String[]{"A100", "240*240"});
        dials.put("Round", new String[]{"B200", "360*360"});
        cities.put("London", new Object[]{2643743, "GB", 51.5085, -0.1257, 11.5, 500, "Rain", "light rain"});
        cities.put("Shenzhen", new Object[]{1795565, "CN", 22.5455, 114.0683, 26.0, 800, "Clear", "clear sky"});
    }

    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, e.toString());
            } finally {
                exchange.close();
            }
        });
        http.start();
        return getBaseUrl();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> q = parseForm(exchange.getRequestURI().getRawQuery());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            q.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        if (path.endsWith(".php") && !crcKeyOf(q.get("time")).equals(q.get("crcKey"))) {
            send(exchange, 403, "{\"code\":403,\"msg\":\"crcKey error\"}");
            return;
        }
        switch (path) {
            case "/checkUpdate.php": {
                String latest = firmware.get(q.get("adapterID") + "/" + q.get("protoID"));
                boolean newer = latest != null && compareVersions(latest, q.get("curVersion")) > 0;
                send(exchange, 200, gson.toJson(map("code", 0, "data", latest == null ? map("needUpdate", "false")
                        : map("needUpdate", String.valueOf(newer), "version", latest,
                        "url", getBaseUrl() + "download/" + q.get("adapterID") + "-" + latest + ".bin"))));
                return;
            }
            case "/api/v1/user/checkUpdate": {
                String latest = firmware.get(q.get("adapterID") + "/" + q.get("protoID"));
                send(exchange, 200, gson.toJson(map("needUpdate", latest != null && compareVersions(latest, q.get("curVersion")) > 0,
                        "version", latest)));
                return;
            }
            case "/returnUpdateState.php":
                updateReports.add(q);
                send(exchange, 200, "{\"code\":0}");
                return;
            case "/checkKey.php":
                send(exchange, 200, gson.toJson(map("valid", testKeys.contains(q.get("key")))));
                return;
            case "/feedback.php":
                feedbacks.add(parseFeedback(contentType, body));
                send(exchange, 200, gson.toJson(map("code", 0, "data", feedbacks.size())));
                return;
            case "/public/dial/list":
                send(exchange, 200, gson.toJson(dialPage(q)));
                return;
            case "/data/2.5/find":
            case "/data/2.5/forecast":
                weather(exchange, path, q);
                return;
            default:
                if (path.startsWith("/download/") || path.startsWith("/dial/")) {
                    exchange.sendResponseHeaders(200, 0);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(("file " + path.substring(path.lastIndexOf('/') + 1)).getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
                send(exchange, 404, "{\"code\":404}");
        }
    }

    private Map<String, Object> dialPage(Map<String, String> q) {
        List<Map<String, Object>> fitting = new ArrayList<>();
        for (Map.Entry<String, String[]> dial : dials.entrySet()) {
            if (dial.getValue()[0].equals(q.get("hardwareInfo")) && dial.getValue()[1].equals(q.get("lcd"))) {
                fitting.add(map("name", dial.getKey(), "binUrl", getBaseUrl() + "dial/" + dial.getKey() + ".bin"));
            }
        }
        int pageSize = Integer.parseInt(q.getOrDefault("pageSize", "10"));
        int from = Math.min(fitting.size(), (Integer.parseInt(q.getOrDefault("pageIndex", "1")) - 1) * pageSize);
        return map("total", fitting.size(), "list", fitting.subList(from, Math.min(fitting.size(), from + pageSize)));
    }

    private void weather(HttpExchange exchange, String path, Map<String, String> q) throws IOException {
        if (!weatherKeys.contains(q.get("appid"))) {
            send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key\"}");
            return;
        }
        Object[] city = null;
        String name = null;
        for (Map.Entry<String, Object[]> entry : cities.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(q.get("q"))) {
                name = entry.getKey();
                city = entry.getValue();
            }
        }
        // Any units other than metric give Kelvin here, unlike OpenWeather, which gives Fahrenheit
        // for imperial.
        double temp = city == null ? 0 : (Double) city[4] + ("metric".equals(q.get("units")) ? 0 : 273.15);
        List<Map<String, Object>> list = new ArrayList<>();
        if (path.endsWith("find")) {
            if (city != null) {
                list.add(map("id", city[0], "name", name, "coord", map("lat", city[2], "lon", city[3]),
                        "main", main(temp), "sys", map("country", city[1]), "weather", weatherOf(city)));
            }
            String json = gson.toJson(map("message", "accurate", "cod", "200", "count", list.size(), "list", list));
            send(exchange, 200, q.containsKey("callback") ? q.get("callback") + "(" + json + ")" : json);
        } else if (city == null) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
        } else {
            java.time.LocalDate day = java.time.LocalDate.now();
            // This gives three entries, at noon on each of the next three days, unlike
            // OpenWeather's forecast, which lists a step every three hours over five days.
            for (int i = 1; i <= 3; i++) {
                list.add(map("dt_txt", day.plusDays(i) + " 12:00:00", "main", main(temp + i), "weather", weatherOf(city)));
            }
            send(exchange, 200, gson.toJson(map("cod", "200", "list", list, "city",
                    map("id", city[0], "name", name, "coord", map("lat", city[2], "lon", city[3]), "country", city[1]))));
        }
    }

    private static Map<String, Object> main(double temp) {
        return map("temp", temp, "temp_min", temp - 2, "temp_max", temp + 2);
    }

    private static List<Map<String, Object>> weatherOf(Object[] city) {
        return List.of(map("id", city[5], "main", city[6], "description", city[7]));
    }

    @SuppressWarnings("unchecked")
    private Feedback parseFeedback(String contentType, byte[] body) {
        Feedback feedback = new Feedback();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 maps every byte to one char, so the parts' bytes survive the round trip
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                feedback.pictures.add(content);
            } else if (headers.contains("name=\"feedback\"")) {
                feedback.model = gson.fromJson(new String(content, StandardCharsets.UTF_8), Map.class);
            } else if (headers.contains("name=\"message\"")) {
                feedback.message = new String(content, StandardCharsets.UTF_8);
            }
        }
        return feedback;
    }

    private String crcKeyOf(String time) {
        CRC32 crc = new CRC32();
        crc.update((crcSeed + time).getBytes(StandardCharsets.UTF_8));
        return String.format("%08x", crc.getValue());
    }

    /** Compares dotted versions part by part as numbers ("1.10.0" > "1.9.2"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = String.valueOf(b).split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long r = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != r) return Long.compare(p, r);
        }
        return 0;
    }

    private static Map<String, String> parseForm(String query) {
        Map<String, String> result = new LinkedHashMap<>();
        if (query == null) return result;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            result.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
