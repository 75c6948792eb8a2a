/*
 * Stand-in for the shop's back-end API, which can't be had here: a small JDK HTTP server on
 * 127.0.0.1 that answers by path (the host is ignored), checks the Bearer token, and does each
 * endpoint's work on an in-memory store loaded from a JSON data file.
 * Start: BackendServer <port> [data file]; the app is pointed at it by the setting online.api.base.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    public static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** One endpoint's work: returns the envelope's data (or a {@link Raw} answer), throws {@link Fail}. */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** An answer of success=false with the given message. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    /** An answer sent as it is, without the envelope. */
    public static class Raw {
        final Object body;

        public Raw(Object body) {
            this.body = body;
        }
    }

    /** One request: its query and body parameters and the signed-in member. */
    public static class Call {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public Map<String, Object> body = new HashMap<>();
        public byte[] rawBody;
        public Map<String, Object> member;
        public String message = "操作成功";
        /** the request's headers; the answer's status and extra headers */
        public Map<String, List<String>> headers;
        public int status = 200;
        public final Map<String, String> responseHeaders = new HashMap<>();

        /** A parameter from the query, else from the body; null when absent. */
        public String param(String name) {
            for (Map<String, ?> source : new Map[]{query, body}) {
                for (Map.Entry<String, ?> e : source.entrySet()) {
                    if (e.getKey().equalsIgnoreCase(name) && e.getValue() != null) {
                        Object v = e.getValue();
                        if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
                            return String.valueOf(((Double) v).longValue());
                        }
                        return v instanceof String ? (String) v : String.valueOf(v);
                    }
                }
            }
            return null;
        }

        public String param(String name, String fallback) {
            String v = param(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public long longParam(String name, long fallback) {
            String v = param(name);
            try {
                return v == null || v.isEmpty() ? fallback : (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new Fail("参数错误：" + name);
            }
        }

        /** A parameter that must be given. */
        public String required(String name, String message) {
            String v = param(name);
            if (v == null || v.trim().isEmpty()) {
                throw new Fail(message);
            }
            return v;
        }
    }

    /** the small default data file, from the project's folder */
    public static final String DEFAULT_DATA = "stubs/server/backend/data.json";
    public final Map<String, List<Map<String, Object>>> tables;
    /** token -> member row */
    public final Map<String, Map<String, Object>> tokens = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, Endpoint> publicRoutes = new HashMap<>();
    private Endpoint objectStore;
    private HttpServer server;

    public BackendServer(String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile == null ? DEFAULT_DATA : dataFile), StandardCharsets.UTF_8)) {
            tables = GSON.fromJson(reader, new TypeToken<Map<String, List<Map<String, Object>>>>() {
            }.getType());
        }
        for (String table : new String[]{"orders", "vorders"}) {
            for (Map<String, Object> order : table(table)) {
                holdPayDeadline(order);
            }
        }
        AccountEndpoints.register(this);
        SetEndpoints.register(this);
        BuyerEndpoints.register(this);
        SupplierEndpoints.register(this);
        PayEndpoints.register(this);
        MiniProgramEndpoints.register(this);
        DealAndAgentEndpoints.register(this);
        ProductEndpoints.register(this);
    }

    /** An endpoint that needs a signed-in member. */
    public void route(String path, Endpoint endpoint) {
        routes.put(path.toLowerCase(Locale.ROOT), endpoint);
    }

    /** The endpoint at this path, for a test that wraps it. */
    public Endpoint route(String path) {
        return routes.get(path.toLowerCase(Locale.ROOT));
    }

    /** The object store: takes every PUT and GET that no route takes, and checks its own credentials. */
    public void routeObjects(Endpoint endpoint) {
        objectStore = endpoint;
    }

    /** An endpoint open to anyone. */
    public void routePublic(String path, Endpoint endpoint) {
        publicRoutes.put(path.toLowerCase(Locale.ROOT), endpoint);
    }

    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The row of a table whose key equals the value (compared as text), or a failure. */
    public Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (same(row.get(key), value)) {
                return row;
            }
        }
        throw new Fail("记录不存在");
    }

    public static boolean same(Object a, Object b) {
        return a != null && b != null && text(a).equals(text(b));
    }

    /** A value as the app would send it: whole numbers without a decimal point. */
    public static String text(Object v) {
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return String.valueOf(v);
    }

    /** The next free id of a table's key. */
    public long nextId(String table, String key) {
        long max = 0;
        for (Map<String, Object> row : table(table)) {
            max = Math.max(max, Long.parseLong(text(row.get(key))));
        }
        return max + 1;
    }

    /** One page of the rows, by pageIndex (from 1) and pageSize: {"total":n,"rows":[...]}. */
    public static Map<String, Object> page(List<Map<String, Object>> rows, Call call) {
        int pageIndex = (int) Math.max(1, call.longParam("pageIndex", 1));
        int pageSize = (int) Math.max(1, call.longParam("pageSize", 15));
        int from = Math.min(rows.size(), (pageIndex - 1) * pageSize);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("total", rows.size());
        page.put("rows", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize))));
        return page;
    }

    /** Rows whose value of one of the keys holds the search text (all rows when it is empty). */
    public static List<Map<String, Object>> search(List<Map<String, Object>> rows, String text, String... keys) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            boolean match = text == null || text.isEmpty();
            for (int i = 0; !match && i < keys.length; i++) {
                match = row.get(keys[i]) != null && text(row.get(keys[i])).contains(text);
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    private static final String[] REST_FIELDS = {"restDay", "restHour", "restMinute", "restSecond"};
    private static final long[] REST_SECONDS = {86400, 3600, 60, 1};

    /** An unpaid order's pay deadline (payDeadline, ms): the rest time of the data file from now, else a day. */
    private static void holdPayDeadline(Map<String, Object> order) {
        if (!same(order.get("orderState"), 0)) {
            return;
        }
        long rest = 0;
        for (int i = 0; i < REST_FIELDS.length; i++) {
            Object value = order.remove(REST_FIELDS[i]);
            rest += value == null ? 0 : Long.parseLong(text(value)) * REST_SECONDS[i];
        }
        order.put("payDeadline", System.currentTimeMillis() + (rest > 0 ? rest : 86400) * 1000);
    }

    /** The order as answered: an unpaid one with the time left to pay now (restDay .. restSecond). */
    public static Map<String, Object> withCountdown(Map<String, Object> order) {
        Map<String, Object> view = new LinkedHashMap<>(order);
        if (same(order.get("orderState"), 0) && order.get("payDeadline") != null) {
            long rest = Math.max(0, (Long.parseLong(text(order.get("payDeadline"))) - System.currentTimeMillis()) / 1000);
            for (int i = 0; i < REST_FIELDS.length; i++) {
                view.put(REST_FIELDS[i], rest / REST_SECONDS[i]);
                rest %= REST_SECONDS[i];
            }
        }
        return view;
    }

    public String newToken(Map<String, Object> member) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, member);
        return token;
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            // the path as sent (object keys keep their case); routes are looked up in lower case
            call.path = exchange.getRequestURI().getPath();
            String route = call.path.toLowerCase(Locale.ROOT);
            parseQuery(exchange.getRequestURI().getRawQuery(), call.query);
            call.rawBody = readAll(exchange.getRequestBody());
            call.headers = exchange.getRequestHeaders();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String bodyText = new String(call.rawBody, StandardCharsets.UTF_8).trim();
            if (bodyText.startsWith("{")) {
                call.body = GSON.fromJson(bodyText, new TypeToken<Map<String, Object>>() {
                }.getType());
            } else if (type.contains("form-urlencoded")) {
                Map<String, String> form = new HashMap<>();
                parseQuery(bodyText, form);
                call.body.putAll(form);
            }
            Endpoint endpoint = publicRoutes.get(route);
            if (endpoint == null && routes.get(route) == null && (call.method.equals("PUT") || call.method.equals("GET"))) {
                endpoint = objectStore;
            }
            if (endpoint == null) {
                endpoint = routes.get(route);
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                call.member = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
                if (endpoint != null && call.member == null) {
                    status = 401;
                    throw new Fail("登录已过期，请重新登录");
                }
            }
            if (endpoint == null) {
                status = 404;
                throw new Fail("接口不存在：" + call.path);
            }
            Object data;
            synchronized (this) {
                data = endpoint.handle(call);
            }
            answer = data instanceof Raw ? ((Raw) data).body : envelope(true, call.message, data);
            status = call.status;
            for (Map.Entry<String, String> header : call.responseHeaders.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
        } catch (Fail e) {
            answer = envelope(false, e.getMessage(), null);
        } catch (Exception e) {
            status = 500;
            answer = envelope(false, "服务器错误：" + e, null);
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> envelope(boolean success, String message, Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("success", success);
        envelope.put("message", message);
        envelope.put("data", data);
        return envelope;
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = new BackendServer(args.length > 1 ? args[1] : null);
        System.out.println("back-end stand-in at " + backend.start(port));
    }
}
