/*
 * Test HTTP server on an ephemeral loopback port. The handler does not check the method: every
 * request's body is decoded as UTF-8 and queued, so a test can block on received.take() until a
 * report arrives.
 */
package com.kakao.adfit;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A report endpoint on loopback that keeps the body of each POST it is sent.
 */
public final class ReportEndpoint {
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public ReportEndpoint() throws IOException {
        // Port 0 lets the system pick a free port, and url reads the actual one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            received.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 means the response has no body; closing the exchange ends the
            // request.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
