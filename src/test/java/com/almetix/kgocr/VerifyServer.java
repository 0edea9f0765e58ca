/*
 * A JDK HttpServer with one handler for every path. The handler checks the signature headers
 * first, then parses the multipart body, records the fields and path for the tests, and picks its
 * reply by whether liveness_data_file is present. The constructor starts the server, so url works
 * at once, and close stops it without waiting.
 */
package com.almetix.kgocr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The verification server that KGHttpRequestUtils posts to, on 127.0.0.1 and a free port. It
 * checks the request's signature (tosign_sign, the MD5 of appId.time.secret), reads the multipart
 * fields and answers a verify request (one carrying liveness_data_file) with 200 and the scores,
 * any other signed request with 200 and the names and sizes of the fields it got. A bad signature
 * is 401, a verify request with a missing field 400.
 */
public class VerifyServer implements AutoCloseable {
    /**
     * Checked in this order, so a request missing several fields reports only the first of them.
     */
    private static final String[] VERIFY_FIELDS = {"api_id", "api_secret", "name", "id_number", "liveness_data_file"};
    private final HttpServer server;
    private final String appId;
    private final String secret;
    /**
     * Volatile because the handler thread writes these and the test thread reads them after its
     * callback; a 401 leaves the previous values in place.
     */
    public volatile Map<String, byte[]> lastFields;
    public volatile String lastPath;

    public VerifyServer(String appId, String secret) throws IOException {
        this.appId = appId;
        this.secret = secret;
        // Port 0 lets the system choose a free port, and a backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        // The port is read back from the bound address, since 0 was requested.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The JDK Headers map matches names without regard to case.
        String time = exchange.getRequestHeaders().getFirst("tosign_time");
        String sign = exchange.getRequestHeaders().getFirst("tosign_sign");
        // For example, "app-1", a time of 100 and the secret give the MD5 of "app-1.100.<secret>";
        // the time only has to be present, and its value is never checked.
        if (!appId.equals(exchange.getRequestHeaders().getFirst("tosign_app_id")) || time == null
                || !md5(appId + "." + time + "." + secret).equals(sign)) {
            answer(exchange, 401, "{\"error\":\"bad signature\"}");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // The boundary is everything after "boundary=" in Content-Type; with no header it is
        // empty.
        Map<String, byte[]> fields = parse(readAll(exchange.getRequestBody()),
                type == null ? "" : type.replaceAll(".*boundary=", ""));
        // Fields are recorded before any 400 reply, so a test can still see what a rejected
        // request carried.
        lastFields = fields;
        lastPath = exchange.getRequestURI().getPath();
        if (!fields.containsKey("liveness_data_file")) {
            StringBuilder got = new StringBuilder("{");
            for (Map.Entry<String, byte[]> field : fields.entrySet()) {
                // The comma is added only after the opening brace, giving for example {"file":3}
                // for one three-byte field.
                got.append(got.length() > 1 ? "," : "").append('"').append(field.getKey()).append("\":").append(field.getValue().length);
            }
            answer(exchange, 200, got.append('}').toString());
            return;
        }
        for (String field : VERIFY_FIELDS) {
            // A null field and a zero-length field both count as missing.
            if (fields.get(field) == null || fields.get(field).length == 0) {
                answer(exchange, 400, "{\"error\":\"missing " + field + "\"}");
                return;
            }
        }
        // the liveness data's own bytes stand for what the real server would measure
        int checksum = 0;
        for (byte b : fields.get("liveness_data_file")) {
            // Each byte is signed and the mask keeps 16 bits; the one-byte array {1} gives
            // checksum 1, so verify_score 61 and hack_score 1.
            checksum = (checksum * 31 + b) & 0xffff;
        }
        // The masked checksum is never negative, so verify_score is 60 to 99 and hack_score is one
        // digit, 0 to 9.
        answer(exchange, 200, "{\"verify_score\":\"" + (60 + checksum % 40) + "\",\"hack_score\":\"" + (checksum % 10) + "\"}");
    }

    private static Map<String, byte[]> parse(byte[] body, String boundary) {
        Map<String, byte[]> fields = new LinkedHashMap<>();
        // ISO-8859-1 maps every byte to one char and back, so binary file content survives the
        // string round trip unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            // Pieces with no blank line or no name inside their headers, such as the preamble and
            // the closing "--" piece, are skipped.
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            // The 6 skips the characters name=" to reach the field name.
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            // The value starts after the blank line, and its last two chars, the CRLF before the
            // next boundary, are dropped.
            String value = part.substring(headerEnd + 4, part.length() - 2);
            fields.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length must be sent before the body is written; closing the stream then completes
        // the exchange.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte give 32 chars, so the client's signature must
                // use lowercase hex to match.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5, so the checked exception is wrapped rather
            // than declared.
            throw new IllegalStateException(e);
        }
    }
}
