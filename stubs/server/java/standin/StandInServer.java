// Stand-in for the app's HTTP back end (api.example, renvalio.in, app.example and the media hosts):
// one in-process server that answers proxy-form requests by host and path, from an in-memory store
// loaded from seed/*.json. Every answer is computed from the store and the request.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    /** A failed call: the app sees a 4xx/5xx with {"message": ...}. */
    public static class ApiError extends RuntimeException {
        final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Bytes served as they are (media), with byte ranges. */
    public static class Raw {
        final byte[] bytes;
        final String contentType;

        public Raw(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    public interface Handler {
        /** Returns the data (a JSON tree, a bean, a collection, null) or a Raw. */
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, String> pathParams = new HashMap<String, String>();
        public final Map<String, String> headers = new HashMap<String, String>();
        public byte[] body;

        Request(String method, String host, String path) {
            this.method = method;
            this.host = host;
            this.path = path;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? pathParams.get(name) : value;
        }

        public String required(String name) {
            String value = param(name);
            if (value == null || value.length() == 0) throw new ApiError(400, name + " is missing");
            return value;
        }

        public int intParam(String name, int defaultValue) {
            String value = param(name);
            return value == null || value.length() == 0 ? defaultValue : Integer.parseInt(value);
        }

        /** The comma-separated values of a parameter; empty when it is absent. */
        public List<String> list(String name) {
            String value = param(name);
            return value == null || value.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value.split(",")));
        }
    }

    private static class Route {
        final String method;
        final String host;
        final String[] segments;
        final Handler handler;

        Route(String method, String host, String pattern, Handler handler) {
            this.method = method;
            this.host = host;
            this.segments = split(pattern);
            this.handler = handler;
        }
    }

    public static final ObjectMapper JSON = new ObjectMapper();
    public final Store store;
    private final List<Route> routes = new ArrayList<Route>();
    private HttpServer server;

    public StandInServer() throws IOException {
        store = new Store();
        new DeviceUserRoutes(store).register(this);
        new TopicRoutes(store).register(this);
        new MediaRoutes(store).register(this);
        new ConfigRoutes(store).register(this);
        new SeriesRoutes(store).register(this);
        new SearchRoutes(store).register(this);
        new TagRoutes(store).register(this);
        new AccountRoutes(store).register(this);
        new VideoRoutes(store).register(this);
        new HomeRoutes(store).register(this);
        new BoardRoutes(store).register(this);
        new UserRoutes(store).register(this);
        new DownloadRoutes(store).register(this);
    }

    /** A route for any host. Path segments ":name" bind pathParams. */
    public void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, null, pattern, handler));
    }

    /** A route for one host only (media hosts). */
    public void onHost(String host, String pattern, Handler handler) {
        routes.add(new Route(null, host, pattern, handler));
    }

    /** Starts on an ephemeral port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private static String[] split(String path) {
        List<String> parts = new ArrayList<String>();
        for (String part : path.split("/")) {
            if (part.length() > 0) parts.add(part);
        }
        return parts.toArray(new String[0]);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            Request request = new Request(exchange.getRequestMethod(), host, uri.getRawPath());
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) request.params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            for (String name : exchange.getRequestHeaders().keySet()) {
                request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            request.body = readAll(exchange.getRequestBody());
            // A form body (a secret such as a password, kept out of the url) adds its fields to the query's.
            if ("application/x-www-form-urlencoded".equals(request.headers.get("content-type"))) {
                for (String pair : new String(request.body, "UTF-8").split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) request.params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            Object result = dispatch(request);
            if (result instanceof Raw) {
                sendRaw(exchange, (Raw) result, request.headers.get("range"));
            } else {
                send(exchange, 200, JSON.writeValueAsBytes(result), "application/json; charset=utf-8");
            }
        } catch (ApiError e) {
            send(exchange, e.status, JSON.writeValueAsBytes(JSON.createObjectNode().put("message", e.getMessage())), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, JSON.writeValueAsBytes(JSON.createObjectNode().put("message", String.valueOf(e))), "application/json; charset=utf-8");
        } finally {
            exchange.close();
        }
    }

    /** The route that matches the path, literal segments preferred over ":param" ones. */
    private Object dispatch(Request request) throws Exception {
        String[] path = split(request.path);
        Route best = null;
        int bestParams = Integer.MAX_VALUE;
        for (Route route : routes) {
            if (route.method != null && !route.method.equals(request.method)) continue;
            if (route.host != null && !route.host.equals(request.host)) continue;
            if (route.segments.length != path.length) continue;
            int params = 0;
            boolean matches = true;
            for (int i = 0; i < path.length && matches; i++) {
                if (route.segments[i].startsWith(":")) {
                    params++;
                } else {
                    matches = route.segments[i].equals(path[i]);
                }
            }
            if (matches && params < bestParams) {
                best = route;
                bestParams = params;
            }
        }
        if (best == null) throw new ApiError(404, "no route for " + request.method + " " + request.host + request.path);
        for (int i = 0; i < path.length; i++) {
            if (best.segments[i].startsWith(":")) request.pathParams.put(best.segments[i].substring(1), decode(path[i]));
        }
        synchronized (store) {
            return best.handler.handle(request);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Serves "Range: bytes=a-" and "bytes=a-b" with 206; otherwise the whole body. */
    private static void sendRaw(HttpExchange exchange, Raw raw, String range) throws IOException {
        int from = 0, to = raw.bytes.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            if (bounds.length > 1 && bounds[1].length() > 0) to = Math.min(to, Integer.parseInt(bounds[1]));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + raw.bytes.length);
                send(exchange, 416, new byte[0], raw.contentType);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + raw.bytes.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", raw.contentType);
        exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        OutputStream out = exchange.getResponseBody();
        out.write(raw.bytes, from, to - from + 1);
        out.close();
    }
}
