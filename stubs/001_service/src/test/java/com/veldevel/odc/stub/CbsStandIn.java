/*
 * Stand-in for the CBS service, which runs CSV loads submitted to it under a cbs key: an HTTP
 * server on 127.0.0.1. POST /loads with the load's parameters as JSON and the key in the header
 * X-Cbs-Key accepts a load and runs it with the loaddump loader on a thread of its own; GET
 * /loads/<id> under the same key reports {"id", "state": RUNNING or DONE, "results": the status of
 * each table}. A request without a key is refused. Tests start it in-process; for a manual run:
 *   mvn -B -pl 001_service test-compile exec:java -Dexec.classpathScope=test \
 *       -Dexec.mainClass=com.veldevel.odc.stub.CbsStandIn -Dexec.args="9100"
 * The service finds it through the setting cloud.load-data.cbs-address (default http://127.0.0.1:9100).
 */
package com.veldevel.odc.stub;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.veldevel.tools.loaddump.client.LoadClient;
import com.veldevel.tools.loaddump.common.model.LoadParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

public class CbsStandIn {

    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final int THREADS = 2;
    private static final int BUFFER_SIZE = 10_000;

    private record Load(String key, LoadClient client, Future<?> future) {
    }

    /**
     * Serves on 127.0.0.1 at the port, or at a free port for 0; getAddress() tells which.
     */
    public static HttpServer start(int port) throws IOException {
        Map<String, Load> loads = new ConcurrentHashMap<>();
        AtomicLong ids = new AtomicLong();
        ExecutorService runner = Executors.newCachedThreadPool();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/loads", exchange -> {
            String key = exchange.getRequestHeaders().getFirst("X-Cbs-Key");
            String path = exchange.getRequestURI().getPath();
            if (key == null || key.isBlank()) {
                reply(exchange, 401, "no cbs key");
            } else if ("POST".equals(exchange.getRequestMethod()) && "/loads".equals(path)) {
                LoadClient client =
                        new LoadClient(MAPPER.readValue(exchange.getRequestBody(), LoadParameter.class), THREADS,
                                BUFFER_SIZE);
                String id = String.valueOf(ids.incrementAndGet());
                loads.put(id, new Load(key, client, runner.submit(client::load)));
                reply(exchange, id, loads.get(id));
            } else {
                String id = path.substring(path.lastIndexOf('/') + 1);
                Load load = loads.get(id);
                if (load == null || !load.key().equals(key)) {
                    reply(exchange, 404, "no load " + id);
                } else {
                    reply(exchange, id, load);
                }
            }
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, String id, Load load) throws IOException {
        reply(exchange, 200, MAPPER.writeValueAsString(Map.of("id", id,
                "state", load.future().isDone() ? "DONE" : "RUNNING",
                "results", load.client().getObjectStatuses())));
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        System.out.println("CBS stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
