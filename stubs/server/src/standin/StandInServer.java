// Stand-in for the app's backend (test use only): a small HTTP server on 127.0.0.1 answering the
// app's JSON protocol (see Backend), the weather and time-zone services the app asks, the
// connectivity probe, HEAD on any path and the media files named by the data.
//
// Build and run (JDK alone, from stubs/server; build.sh does the same):
//   javac --release 8 -d target/classes $(find src -name '*.java')
//   java -cp target/classes standin.StandInServer [--port N] [--data DIR]
// --port 0 (the default) takes a free port; the first line printed is "listening on 127.0.0.1:PORT".
// --data defaults to stubs/server/data (relative to the working directory, else beside src/).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    private static final Pattern CONTENTS = Pattern.compile("/api/apps/(\\d+)/views/(\\d+)/contents");

    private final Data data;
    private final Backend backend;

    private StandInServer(Data data) {
        this.data = data;
        this.backend = new Backend(data);
    }

    /** Lines about what a call kept, printed after that call's own line. */
    private static final ThreadLocal<List<String>> NOTES = ThreadLocal.withInitial(ArrayList::new);

    /** Every line logged so far, for tests that run the server in their own JVM. */
    private static final List<String> LOGGED = new ArrayList<>();

    public static synchronized List<String> logged() {
        return new ArrayList<>(LOGGED);
    }

    static synchronized void log(String line) {
        LOGGED.add(line);
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
        System.out.flush();
    }

    static void note(String line) {
        NOTES.get().add(line);
    }

    public static void main(String[] args) throws IOException {
        int port = 0;
        String dataDir = null;
        for (int k = 0; k < args.length; k++) {
            if ("--port".equals(args[k]) && k + 1 < args.length) port = Integer.parseInt(args[++k]);
            else if ("--data".equals(args[k]) && k + 1 < args.length) dataDir = args[++k];
            else {
                System.err.println("usage: StandInServer [--port N] [--data DIR]");
                System.exit(2);
            }
        }
        File dir = dataDir != null ? new File(dataDir) : defaultData();
        if (!dir.isDirectory()) {
            System.err.println("No data folder " + dir);
            System.exit(2);
        }
        HttpServer http = start(port, dir);
        System.out.println("listening on 127.0.0.1:" + http.getAddress().getPort());
    }

    /** Serves the data folder on 127.0.0.1 (port 0: a free one) until stopped. */
    public static HttpServer start(int port, File dir) throws IOException {
        StandInServer s = new StandInServer(new Data(dir));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        log("data " + dir.getAbsolutePath() + ", applications " + s.data.appIds());
        return http;
    }

    private static File defaultData() {
        File here = new File("stubs/server/data");
        if (here.isDirectory()) return here;
        File beside = new File("data");
        return beside.isDirectory() ? beside : here;
    }

    private void handle(HttpExchange ex) throws IOException {
        NOTES.get().clear();
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        String what = method + " " + path + (query != null ? "?" + query : "");
        try {
            String body = readBody(ex.getRequestBody());
            if ("HEAD".equals(method)) {
                send(ex, 200, null, null, what, "host up");
            } else if ("/generate_204".equals(path)) {
                ex.getResponseHeaders().set("Content-Length", "0"); // as the real probe answers
                send(ex, 204, null, null, what, "probe");
            } else if (path.endsWith("/JsonProtocolHandler.ashx")) {
                Map<String, String> p = Backend.parameters(query);
                String call = Backend.callName(p);
                if (call == null) {
                    json(ex, Backend.Answer.error(400, "No call in request"), base, what, "?");
                } else {
                    String note = call + " app=" + p.get("applicationid") + describe(p) + (body.isEmpty() ? "" : " body " + body.length() + "b");
                    json(ex, backend.call(call, p, method, body, base), base, what, note);
                }
            } else if (CONTENTS.matcher(path).matches()) {
                Matcher m = CONTENTS.matcher(path);
                m.matches();
                String lang = queryParam(query, "language");
                json(ex, backend.viewContents(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), lang), base, what,
                        "contents app=" + m.group(1) + " view=" + m.group(2) + " lang=" + lang);
            } else if (path.startsWith("/data/2.5/weather") || path.startsWith("/data/2.5/forecast/daily")) {
                json(ex, weather(path.startsWith("/data/2.5/weather"), query), base, what, "weather");
            } else if ("/".equals(path) && queryParam(query, "lat") != null) {
                json(ex, timeZone(query), base, what, "time zone");
            } else if (path.startsWith("/Upload/")) {
                media(ex, path.substring("/Upload/".length()), what);
            } else {
                json(ex, Backend.Answer.error(404, "Nothing at " + path), base, what, "unknown path");
            }
        } catch (RuntimeException e) {
            json(ex, Backend.Answer.error(500, String.valueOf(e.getMessage())), base, what, "error " + e);
        } finally {
            ex.close();
        }
    }

    /** The call's own parameters (without the identification block) for the log line. */
    private static String describe(Map<String, String> p) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            if (k.equals("applicationid") || k.equals("customerid") || "true".equals(e.getValue())) continue;
            b.append(' ').append(k).append('=').append(e.getValue());
        }
        return b.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).equals(name)) {
                try {
                    return java.net.URLDecoder.decode(part.substring(eq + 1), "UTF-8");
                } catch (Exception e) {
                    return part.substring(eq + 1);
                }
            }
        }
        return null;
    }

    private void json(HttpExchange ex, Backend.Answer a, String base, String what, String note) throws IOException {
        if (a.empty) {
            send(ex, a.status, new byte[0], "application/json; charset=utf-8", what, note);
            return;
        }
        byte[] bytes = Json.write(Data.resolve(a.body, base)).getBytes(StandardCharsets.UTF_8);
        send(ex, a.status, bytes, "application/json; charset=utf-8", what, note);
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type, String what, String note) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean none = body == null || body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, none ? -1 : body.length);
        if (!none) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        log(what + " -> " + status + " " + (body == null ? 0 : body.length) + "b [" + note + "]");
        for (String line : NOTES.get()) log("  " + line);
        NOTES.get().clear();
    }

    private void media(HttpExchange ex, String relative, String what) throws IOException {
        File root = new File(data.dir, "media").getCanonicalFile();
        File f = new File(root, java.net.URLDecoder.decode(relative, "UTF-8")).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "Not found".getBytes(StandardCharsets.UTF_8), "text/plain", what, "no media");
            return;
        }
        String name = f.getName().toLowerCase(Locale.US);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".mp3") ? "audio/mpeg"
                : "application/octet-stream";
        send(ex, 200, Files.readAllBytes(f.toPath()), type, what, "media");
    }

    // ---- Weather (the OpenWeatherMap calls the app makes) ----

    /**
     * The data's place nearest to lat/lon answers; temperatures are kept in Celsius in the data and
     * turned into Fahrenheit for units=imperial (Kelvin when no units are asked).
     */
    private Backend.Answer weather(boolean current, String q) {
        // Any non-empty appid passes here, while OpenWeatherMap checks the key itself and answers
        // 401 for an unknown one.
        if (queryParam(q, "appid") == null || queryParam(q, "appid").isEmpty()) {
            return new Backend.Answer(401, Json.map("cod", 401, "message", "Invalid API key."));
        }
        Double lat = number(queryParam(q, "lat")), lon = number(queryParam(q, "lon"));
        if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            return new Backend.Answer(400, Json.map("cod", "400", "message", "wrong latitude or longitude"));
        }
        String units = String.valueOf(queryParam(q, "units")).toLowerCase(Locale.US);
        Map<String, Object> place = null;
        double best = Double.MAX_VALUE;
        // The nearest place wins however far away it is, so a point on another continent still
        // gets that place's weather and name.
        for (Object o : Json.list(data.readObj("weather.json").get("places"))) {
            Map<String, Object> pl = Json.obj(o);
            double d = Data.km(lat, lon, Json.num(pl.get("lat"), 0), Json.num(pl.get("lon"), 0));
            if (d < best) {
                best = d;
                place = pl;
            }
        }
        if (place == null) return new Backend.Answer(404, Json.map("cod", "404", "message", "city not found"));
        Map<String, Object> coord = Json.map("lat", lat, "lon", lon);
        long now = System.currentTimeMillis() / 1000;
        if (current) {
            Map<String, Object> c = Json.obj(place.get("current"));
            double t = temp(Json.num(c.get("temp"), 15), units);
            // The current-weather answer holds only coord, weather, main, wind speed, dt, name and
            // cod. OpenWeatherMap's answer has more fields, such as sys, clouds and wind
            // direction.
            return Backend.Answer.ok(Json.map("coord", Json.map("lon", lon, "lat", lat),
                    "weather", Json.list(Json.copy(c.get("weather"))),
                    "main", Json.map("temp", t, "temp_min", temp(Json.num(c.get("temp_min"), 15), units),
                            "temp_max", temp(Json.num(c.get("temp_max"), 15), units),
                            "pressure", c.get("pressure"), "humidity", c.get("humidity")),
                    "wind", Json.map("speed", c.get("wind")), "dt", now, "name", place.get("name"), "cod", 200));
        }
        int cnt = number(queryParam(q, "cnt")) == null ? 7 : number(queryParam(q, "cnt")).intValue();
        List<Object> days = Json.list(place.get("daily"));
        List<Object> list = new ArrayList<>();
        long noon = LocalDate.now(ZoneOffset.UTC).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
        for (int k = 0; k < cnt && !days.isEmpty(); k++) {
            // Past the end of the place's daily entries the list wraps around. With 3 entries and
            // cnt 7, days 4 to 7 reuse entries 1, 2, 3 and 1, where OpenWeatherMap forecasts each
            // day separately.
            Map<String, Object> d = Json.obj(days.get(k % days.size()));
            double min = Json.num(d.get("min"), 10), max = Json.num(d.get("max"), 20);
            list.add(Json.map("dt", noon + k * 86400L,
                    "temp", Json.map("day", temp((min + max) / 2, units), "min", temp(min, units), "max", temp(max, units)),
                    "humidity", d.get("humidity"), "weather", Json.list(Json.copy(d.get("weather")))));
        }
        return Backend.Answer.ok(Json.map("city", Json.map("name", place.get("name"), "coord", coord),
                "cod", "200", "cnt", list.size(), "list", list));
    }

    private static double temp(double celsius, String units) {
        double t = "imperial".equals(units) ? celsius * 9 / 5 + 32 : "metric".equals(units) ? celsius : celsius + 273.15;
        return Math.round(t * 100) / 100.0;
    }

    private static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- Time zone (the TimeZoneDB call the app makes) ----

    /** The zone of the data's nearest place within 1000 km, else the whole-hour zone of the longitude. */
    private Backend.Answer timeZone(String q) {
        Double lat = number(queryParam(q, "lat")), lng = number(queryParam(q, "lng"));
        if (lat == null || Math.abs(lat) > 90) return Backend.Answer.ok(failed("Invalid latitude value."));
        if (lng == null || Math.abs(lng) > 180) return Backend.Answer.ok(failed("Invalid longitude value."));
        String zone = null, country = "";
        double best = 1000;
        for (Object o : Json.list(data.readObj("timezones.json").get("zones"))) {
            Map<String, Object> z = Json.obj(o);
            double d = Data.km(lat, lng, Json.num(z.get("lat"), 0), Json.num(z.get("lon"), 0));
            if (d < best) {
                best = d;
                zone = String.valueOf(z.get("zoneName"));
                country = String.valueOf(z.get("countryCode"));
            }
        }
        if (zone == null) {
            // Fallback by whole hours of longitude: lng -47 gives round(-3.13) = -3 and the zone
            // Etc/GMT+3, since the Etc names invert the sign. Half-hour zones and daylight saving
            // therefore never appear here, though TimeZoneDB reports them from real zone
            // boundaries.
            int hours = (int) Math.round(lng / 15);
            zone = hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours);
        }
        ZoneId id = ZoneId.of(zone);
        Instant now = Instant.now();
        int offset = id.getRules().getOffset(now).getTotalSeconds();
        boolean dst = id.getRules().isDaylightSavings(now);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("status", "OK");
        a.put("message", "");
        a.put("countryCode", country);
        a.put("zoneName", zone);
        a.put("abbreviation", TimeZone.getTimeZone(zone).getDisplayName(dst, TimeZone.SHORT, Locale.US));
        a.put("gmtOffset", offset);
        a.put("dst", dst ? "1" : "0");
        a.put("timestamp", now.getEpochSecond() + offset);
        return Backend.Answer.ok(a);
    }

    private static Map<String, Object> failed(String message) {
        return Json.map("status", "FAILED", "message", message);
    }
}
