/*
 * The stand-in's own local HTTP server, for running here (127.0.0.1, a free port): it serves the stand-in's file
 * store (the image and attachment servers: GET /PATH or /attachment/download.do?path=PATH), and on POST
 * /face/detect it checks the request's signature with the configured client secret, refusing a wrong one with
 * errorCode 401, and answers the "fieldKey=value" lines of the image_file part as the detected data.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.form.control.UrlUtil;

public final class LocalServer {

    /** The client secret the server knows; the host configures hr.ocr.client.secret with it. */
    public static final String SECRET = "standin-secret";

    private static HttpServer server;

    private LocalServer() {
    }

    /** Starts the server once and gives its address, http://127.0.0.1:PORT. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", LocalServer::handle);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops the server, so that a run can end. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod()) && "/face/detect".equals(exchange.getRequestURI().getPath())) {
                byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
                Map<String, Object> result = new LinkedHashMap<>();
                boolean signed = signature(exchange.getRequestHeaders().getFirst("X-Api-Nonce"), exchange.getRequestHeaders().getFirst("X-Api-TimeStamp"))
                        .equals(exchange.getRequestHeaders().getFirst("X-Api-Signature"));
                result.put("errorCode", signed ? 0 : 401);
                result.put("requestId", UUID.randomUUID().toString());
                result.put("description", signed ? "ok" : "signature refused");
                if (signed) {
                    result.put("data", Recognition.lines(part(body, exchange.getRequestHeaders().getFirst("Content-Type"), "image_file")));
                }
                reply(exchange, signed ? 200 : 401, JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8));
            } else {
                String uri = exchange.getRequestURI().toString();
                String path = UrlUtil.getParam(uri, "path");
                try (InputStream in = FileStore.get(path == null ? exchange.getRequestURI().getPath() : path)) {
                    reply(exchange, 200, IOUtils.toByteArray(in));
                }
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            reply(exchange, 404, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Base64 of the lower-case hex HMAC-SHA256 of the canonical request, as the client signs it. */
    private static String signature(String nonce, String timestamp) throws GeneralSecurityException {
        String canonical = "POST\n%2Fface%2Fdetect\n\nx-api-nonce:" + nonce + "\nx-api-timestamp:" + timestamp + "\n";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.ISO_8859_1), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(canonical.getBytes(StandardCharsets.ISO_8859_1))) {
            hex.append(String.format("%02x", b));
        }
        return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The content of the multipart body's part of that name. */
    private static byte[] part(byte[] body, String contentType, String name) {
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("name=\"" + name + "\"");
        int start = text.indexOf("\r\n\r\n", header) + 4;
        int end = text.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start) - 2;
        return Arrays.copyOfRange(body, start, end);
    }
}
