// Stand-in for the error-report server, which can't be had here: takes the events MatrixReporter POSTs.
//
// Run: java stubs/MatrixServer.java PORT [FILE]
// Listens on 127.0.0.1:PORT only. Each POSTed event is printed to stdout and appended as one line
// to FILE (default: matrix-received.jsonl in the system temp dir), and answered 200 with
// {"id":"<event_id>"}. Point an app at it with the manifest meta-data
// com.kakao.adfit.REPORT_URL = http://127.0.0.1:PORT/. Stop it with Ctrl-C.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatrixServer {
    private static final Pattern EVENT_ID = Pattern.compile("\"event_id\"\\s*:\\s*\"([0-9a-fA-F-]+)\"");

    public static void main(String[] args) throws IOException {
        Path file = args.length > 1 ? Paths.get(args[1])
                : Paths.get(System.getProperty("java.io.tmpdir"), "matrix-received.jsonl");
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> handle(exchange, file));
        server.start();
        System.err.println("MatrixServer on http://127.0.0.1:" + server.getAddress().getPort() + "/, saving to " + file);
    }

    private static void handle(HttpExchange exchange, Path file) throws IOException {
        try (exchange) {
            // Outside JSON strings a line break is only whitespace, so folding it keeps one event a line.
            String event = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    .replaceAll("[\r\n]+", " ").trim();
            synchronized (MatrixServer.class) {
                System.out.println(event);
                Files.writeString(file, event + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            Matcher id = EVENT_ID.matcher(event);
            reply(exchange, 200, "{\"id\":\"" + (id.find() ? id.group(1) : "") + "\"}");
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
