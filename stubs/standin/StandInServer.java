/*
 * Stand-in for the app's own HTTP services: the SDP history server (tokens and reports), the
 * theme server (theme zips with their OSS-style headers), the iComet push/subscribe server, and
 * plain files. One small server on 127.0.0.1 that does their work for real; the app reaches it
 * through its SharedPreferences setting "SERVER_URL" = getBaseUrl().
 *
 * Paths (under http://127.0.0.1:<port>/):
 *   POST sdp/oauth/token           Basic credentials of the app -> {"access_token":"..."}
 *   POST sdp/history/<report>      Bearer token -> {"code":0}, report recorded;
 *                                  missing or stale token -> HTTP 401 {"code":40103,...}
 *   HEAD/GET theme/<userId>.zip    a zip given with addTheme, with x-oss-meta-title,
 *                                  x-oss-meta-templatecode, Content-MD5, Content-Length
 *   GET icomet/push?cname=&content=   adds a message to the channel -> {"type":"ok"}
 *   GET icomet/sub?cname=&seq=N       the channel's messages after seq N, as a JSON array
 *   GET <path>                     a file given with addFile
 *
 * On its own: java standin.StandInServer [port]   (port 0 = any free port, default 8990)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInServer {

    /** The client the app authenticates as (SdxSdpRecordPara). */
    public static final String CLIENT_ID = "supersonic";
    public static final String CLIENT_SECRET = "supersonic-sdp";

    /** SDP code for a missing or stale bearer token. */
    public static final int TOKEN_EXPIRED = 40103;

    /** One accepted SDP report: the path after "sdp/history/" and the JSON body. */
    public static final class Report {
        public final String path;
        public final String body;

        Report(String path, String body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private static final class Theme {
        final String title;
        final Integer templateCode;
        final byte[] zip;

        Theme(String title, Integer templateCode, byte[] zip) {
            this.title = title;
            this.templateCode = templateCode;
            this.zip = zip;
        }
    }

    private static final class ChannelMessage {
        final long seq;
        final String time;
        final String text;

        ChannelMessage(long seq, String time, String text) {
            this.seq = seq;
            this.time = time;
            this.text = text;
        }
    }

    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private final List<Report> reports = new ArrayList<>();
    private final Map<String, Theme> themes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<ChannelMessage>> channels = new HashMap<>();

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's "SERVER_URL" setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- what runs and tests give the server and read back ----

    /** Serves zip at theme/<userId>.zip; a null title or template code sends no such header. */
    public synchronized void addTheme(String userId, String title, Integer templateCode, byte[] zip) {
        themes.put(userId, new Theme(title, templateCode, zip));
    }

    /** Serves data at <path> (no leading "/"), e.g. a picture a "file" sound code names. */
    public synchronized void addFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** Accepted SDP reports, oldest first. */
    public synchronized List<Report> getReports() {
        return new ArrayList<>(reports);
    }

    /** Makes every token issued so far stale. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** Adds a message to a channel, as a push does. */
    public synchronized void push(String cname, String text) {
        List<ChannelMessage> channel = channel(cname);
        channel.add(new ChannelMessage(channel.size() + 1,
                String.valueOf(System.currentTimeMillis() / 1000), text));
    }

    /** The texts a channel holds, oldest first. */
    public synchronized List<String> getMessages(String cname) {
        List<String> texts = new ArrayList<>();
        for (ChannelMessage message : channel(cname)) {
            texts.add(message.text);
        }
        return texts;
    }

    private List<ChannelMessage> channel(String cname) {
        List<ChannelMessage> channel = channels.get(cname);
        if (channel == null) {
            channel = new ArrayList<>();
            channels.put(cname, channel);
        }
        return channel;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("sdp/oauth/token")) {
                token(exchange);
            } else if (path.startsWith("sdp/history/")) {
                report(exchange, path.substring("sdp/history/".length()),
                        new String(body, StandardCharsets.UTF_8));
            } else if (path.startsWith("theme/") && path.endsWith(".zip")) {
                theme(exchange, path.substring("theme/".length(), path.length() - ".zip".length()));
            } else if (path.equals("icomet/push")) {
                push(exchange, query.get("cname"), query.get("content"));
            } else if (path.equals("icomet/sub")) {
                sub(exchange, query.get("cname"), query.get("seq"));
            } else {
                file(exchange, path);
            }
        } finally {
            exchange.close();
        }
    }

    private void token(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (CLIENT_ID + ":" + CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            sendJson(exchange, 401, "{\"code\":40101,\"message\":\"bad client credentials\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            tokens.add(token);
        }
        sendJson(exchange, 200, "{\"access_token\":" + quote(token) + ",\"token_type\":\"bearer\"}");
    }

    private void report(HttpExchange exchange, String report, String body) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        boolean accepted;
        synchronized (this) {
            accepted = auth != null && auth.startsWith("Bearer ")
                    && tokens.contains(auth.substring("Bearer ".length()));
            if (accepted) {
                reports.add(new Report(report, body));
            }
        }
        if (accepted) {
            sendJson(exchange, 200, "{\"code\":0,\"message\":\"ok\"}");
        } else {
            sendJson(exchange, 401, "{\"code\":" + TOKEN_EXPIRED + ",\"message\":\"token expired\"}");
        }
    }

    private void theme(HttpExchange exchange, String userId) throws IOException {
        Theme theme;
        synchronized (this) {
            theme = themes.get(userId);
        }
        if (theme == null) {
            sendJson(exchange, 404, "{\"code\":404,\"message\":\"no theme for this user\"}");
            return;
        }
        if (theme.title != null) {
            exchange.getResponseHeaders().set("x-oss-meta-title", theme.title);
        }
        if (theme.templateCode != null) {
            exchange.getResponseHeaders().set("x-oss-meta-templatecode", String.valueOf(theme.templateCode));
        }
        exchange.getResponseHeaders().set("Content-MD5", Base64.getEncoder().encodeToString(md5(theme.zip)));
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        send(exchange, 200, theme.zip);
    }

    private void push(HttpExchange exchange, String cname, String content) throws IOException {
        if (cname == null || content == null) {
            sendJson(exchange, 400, "{\"type\":\"error\",\"message\":\"cname and content needed\"}");
            return;
        }
        push(cname, content);
        sendJson(exchange, 200, "{\"type\":\"ok\"}");
    }

    private void sub(HttpExchange exchange, String cname, String seq) throws IOException {
        long after = seq == null ? 0 : Long.parseLong(seq);
        StringBuilder json = new StringBuilder("[");
        synchronized (this) {
            for (ChannelMessage message : channel(cname)) {
                if (message.seq > after) {
                    if (json.length() > 1) {
                        json.append(',');
                    }
                    json.append("{\"seq\":").append(message.seq)
                            .append(",\"id\":").append(quote(String.valueOf(message.seq)))
                            .append(",\"time\":").append(quote(message.time))
                            .append(",\"from\":").append(quote(""))
                            .append(",\"text\":").append(quote(message.text))
                            .append('}');
                }
            }
        }
        sendJson(exchange, 200, json.append(']').toString());
    }

    private void file(HttpExchange exchange, String path) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(path);
        }
        if (data == null) {
            sendJson(exchange, 404, "{\"code\":404,\"message\":\"not found\"}");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        send(exchange, 200, data);
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    /** A HEAD answer carries the Content-Length of the body it leaves out. */
    private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            exchange.getResponseBody().write(data);
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8990);
        System.out.println("Stand-in server listening on " + server.getBaseUrl());
    }
}
