/*
 * Stand-in for the audio-conference service's REST server, which can't be had here. It answers
 * every path of network/API.java from state kept in memory, loaded from seed.json (users, phone
 * book, conferences, participants, live and finished calls) and from timezones.json and
 * favoriteTowns.json. Answers are JSON in the app's model field names inside the
 * {"execStatus", "data"} envelope. Run it as its own process (main, port as the argument) or
 * in-process with start(0).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public class ConferenceServer implements HttpHandler {
    private static final long MINUTE = 60 * 1000L;

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final JsonObject seed;
    private final JsonElement timeZones;
    private final JsonElement towns;
    private long nextId = 50000;

    public static ConferenceServer start(int port) throws IOException {
        ConferenceServer server = new ConferenceServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ConferenceServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Conference server stand-in at " + server.url());
    }

    private ConferenceServer(int port) throws IOException {
        seed = read("seed.json").getAsJsonObject();
        timeZones = read("timezones.json");
        towns = read("favoriteTowns.json");
        // seed times are minutes from now
        long now = System.currentTimeMillis() / MINUTE * MINUTE;
        for (JsonElement conf : seed.getAsJsonArray("conferences")) {
            JsonObject c = conf.getAsJsonObject();
            c.addProperty("startTime", now + c.remove("start").getAsLong() * MINUTE);
        }
        for (JsonElement call : seed.getAsJsonArray("callsDone")) {
            JsonObject c = call.getAsJsonObject();
            for (String name : new String[]{"start", "answer", "stop"}) {
                c.addProperty(name + "Time", now + c.remove(name).getAsLong() * MINUTE);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    private static JsonElement read(String name) throws IOException {
        try (InputStream in = ConferenceServer.class.getResourceAsStream("/" + name)) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The server's state, for a test to look at or change, e.g. state().getAsJsonArray("conferences"). */
    public JsonObject state() {
        return seed;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getRawPath().substring(1).split("/", -1);
            for (int i = 0; i < path.length; i++) {
                path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), "UTF-8");
            }
            if (path[0].equals("j_spring_security_check")) {
                login(ex);
            } else if (path[0].equals("data")) {
                send(ex, 200, envelope(path[1].equals("timezones.json") ? timeZones : towns));
            } else {
                JsonObject user = sessions.get(cookie(ex));
                if (user == null) {
                    send(ex, 401, "{}");
                } else if (path[0].equals("conference")) {
                    send(ex, 200, "{}");
                } else if (path[0].equals("rastel")) {
                    JsonElement data = rastel(ex.getRequestMethod(), path, user);
                    send(ex, data == null ? 404 : 200, data == null ? "{}" : envelope(data));
                } else {
                    send(ex, 404, "{}");
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JsonObject user = user(form.get("j_username"));
        boolean ok = user != null && user.get("password").getAsString().equals(form.get("j_password"));
        String session = UUID.randomUUID().toString().replace("-", "");
        if (ok) {
            sessions.put(session, user);
        }
        // the redirect goes to https, which HttpURLConnection does not follow from http
        String host = "https://" + ex.getRequestHeaders().getFirst("Host");
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        ex.getResponseHeaders().add("Location", host + (ok ? "/conference" : "/login?error=true"));
        send(ex, 302, "");
    }

    private JsonObject user(String username) {
        for (JsonElement u : seed.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("username").getAsString().equals(username)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                if (part.trim().startsWith("JSESSIONID=")) {
                    return part.trim().substring("JSESSIONID=".length());
                }
            }
        }
        return null;
    }

    private JsonElement rastel(String method, String[] p, JsonObject user) {
        String what = p[1];
        if (what.equals("userdata")) {
            if (p[2].equals("getUserProfile")) {
                JsonObject profile = new JsonObject();
                for (String name : new String[]{"id", "noPinOff", "phone", "username"}) {
                    profile.add(name, user.get(name));
                }
                return profile;
            }
            String field = p[2].equals("timezoneid") ? "timezoneid" : "favourites";
            if (method.equals("POST")) {
                user.addProperty(field, p.length > 3 ? p[3] : "");
                return result(1);
            }
            JsonArray row = new JsonArray();
            if (!user.get(field).getAsString().isEmpty()) {
                JsonObject value = new JsonObject();
                value.add("value", user.get(field));
                row.add(value);
            }
            return rows(row);
        }
        if (what.equals("admin")) {
            boolean ok = user.get("password").getAsString().equals(p[2]);
            if (ok) {
                user.addProperty("password", p[3]);
            }
            return result(ok ? 1 : 0);
        }
        if (what.equals("phones")) {
            return seed.get("contacts");
        }
        if (what.equals("conferences")) {
            return conferences(method, p);
        }
        if (what.equals("mon")) {
            return monitor(p);
        }
        if (what.equals("parties")) {
            return parties(method, p);
        }
        return null;
    }

    private JsonElement conferences(String method, String[] p) {
        if (method.equals("DELETE")) {
            return result(remove("conferences", "id", p[2]) ? 1 : 0);
        }
        if (method.equals("POST")) {
            JsonObject conf = new JsonObject();
            conf.addProperty("id", ++nextId);
            conf.addProperty("userPin", String.valueOf(100000 + random.nextInt(900000)));
            fill(conf, p, 2);
            seed.getAsJsonArray("conferences").add(conf);
            JsonObject result = result(1);
            result.getAsJsonObject("result").addProperty("confId", nextId);
            return result;
        }
        if (method.equals("PUT")) {
            JsonObject conf = find("conferences", "id", p[2]);
            if (conf != null) {
                fill(conf, p, 3);
            }
            return result(conf != null ? 1 : 0);
        }
        if (p[2].equals("extend")) {
            JsonObject conf = find("conferences", "id", p[3]);
            if (conf != null) {
                conf.addProperty("duration", conf.get("duration").getAsLong() + Long.parseLong(p[4]));
            }
            return result(conf != null ? 1 : 0);
        }
        if (p[2].equals("calls")) {
            return rows(select("callsDone", "confId", p[3]));
        }
        if (p.length > 4) {
            // conferences/{start}/{finish}/...: the ones that overlap the range
            long from = parseGmt(p[2]);
            long till = parseGmt(p[3]);
            JsonArray list = new JsonArray();
            for (JsonElement c : seed.getAsJsonArray("conferences")) {
                JsonObject conf = c.getAsJsonObject();
                long start = conf.get("startTime").getAsLong();
                if (start <= till && start + conf.get("duration").getAsLong() * MINUTE >= from) {
                    list.add(withMembers(conf));
                }
            }
            return list;
        }
        JsonArray row = new JsonArray();
        JsonObject conf = find("conferences", "id", p[2]);
        if (conf != null) {
            row.add(withMembers(conf));
        }
        return rows(row);
    }

    // path: startTime, fullPin, capacity, duration, startType, whiteList, noPin, subject, creator, presentation
    private static void fill(JsonObject conf, String[] p, int i) {
        conf.addProperty("startTime", parseGmt(p[i]));
        conf.addProperty("fullPin", p[i + 1]);
        conf.addProperty("capacity", Integer.parseInt(p[i + 2]));
        conf.addProperty("duration", Long.parseLong(p[i + 3]));
        conf.addProperty("startType", Integer.parseInt(p[i + 4]));
        conf.addProperty("whiteList", Integer.parseInt(p[i + 5]));
        conf.addProperty("noPin", Integer.parseInt(p[i + 6]));
        conf.addProperty("subject", p[i + 7].replace("_2F_", "/"));
        conf.addProperty("creator", p[i + 8].replace("_2F_", "/"));
        conf.addProperty("presentation", Integer.parseInt(p[i + 9]));
    }

    private JsonObject withMembers(JsonObject conf) {
        JsonObject copy = new JsonParser().parse(conf.toString()).getAsJsonObject();
        copy.addProperty("membersAmount", activeCalls(conf.get("id").getAsString()).size());
        return copy;
    }

    private JsonArray activeCalls(String confId) {
        JsonArray active = new JsonArray();
        for (JsonElement call : select("calls", "confId", confId)) {
            if (call.getAsJsonObject().get("active").getAsBoolean()) {
                active.add(call);
            }
        }
        return active;
    }

    private JsonElement monitor(String[] p) {
        String confId;
        if (p[2].equals("calls_count")) {
            return new Gson().toJsonTree(activeCalls(p[3]).size());
        } else if (p[2].equals("drop") || p[2].equals("mic")) {
            JsonObject call = find("calls", "id", p[3]);
            if (call == null) {
                return null;
            }
            call.addProperty(p[2].equals("drop") ? "active" : "mic", p[2].equals("mic") && p[4].equals("1"));
            confId = call.get("confId").getAsString();
        } else if (p[2].equals("dropall") || p[2].equals("micall")) {
            confId = p[3];
            for (JsonElement call : activeCalls(confId)) {
                call.getAsJsonObject().addProperty(p[2].equals("dropall") ? "active" : "mic",
                        p[2].equals("micall") && p[4].equals("1"));
            }
        } else {
            confId = p[2];
        }
        JsonObject conf = find("conferences", "id", confId);
        if (conf == null) {
            return null;
        }
        JsonObject mon = new JsonObject();
        mon.addProperty("id", confId);
        mon.addProperty("confId", conf.get("id").getAsLong());
        mon.addProperty("active", true);
        mon.add("desc", conf.get("subject"));
        mon.add("duration", conf.get("duration"));
        mon.addProperty("lock", false);
        mon.add("calls", select("calls", "confId", confId));
        return mon;
    }

    private JsonElement parties(String method, String[] p) {
        if (method.equals("GET")) {
            return select("parties", "confId", p[2]);
        }
        if (method.equals("DELETE")) {
            return result(remove("parties", "id", p[2]) ? 1 : 0);
        }
        // parties/{type}/{status}/{partyNumber}/{confId}/{partyName}
        JsonObject party = new JsonObject();
        party.addProperty("id", ++nextId);
        party.addProperty("confId", Long.parseLong(p[5]));
        party.addProperty("type", Integer.parseInt(p[2]));
        party.addProperty("status", Integer.parseInt(p[3]));
        party.addProperty("pnumber", p[4]);
        party.addProperty("note", p[6]);
        seed.getAsJsonArray("parties").add(party);
        JsonObject result = result(1);
        result.getAsJsonObject("result").addProperty("partyId", nextId);
        return result;
    }

    private JsonArray select(String table, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement item : seed.getAsJsonArray(table)) {
            if (item.getAsJsonObject().get(field).getAsString().equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    private JsonObject find(String table, String field, String value) {
        JsonArray found = select(table, field, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private boolean remove(String table, String field, String value) {
        JsonArray kept = new JsonArray();
        for (JsonElement item : seed.getAsJsonArray(table)) {
            if (!item.getAsJsonObject().get(field).getAsString().equals(value)) {
                kept.add(item);
            }
        }
        boolean removed = kept.size() < seed.getAsJsonArray(table).size();
        seed.add(table, kept);
        return removed;
    }

    private static JsonObject rows(JsonArray row) {
        JsonObject rows = new JsonObject();
        rows.add("row", row);
        return rows;
    }

    private static JsonObject result(int res) {
        JsonObject inner = new JsonObject();
        inner.addProperty("res", res);
        JsonObject result = new JsonObject();
        result.add("result", inner);
        return result;
    }

    private static long parseGmt(String time) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(time).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(time);
        }
    }

    private static String envelope(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("execStatus", 1);
        envelope.add("data", data);
        return envelope.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
