/*
 * Hands a load to a remote CBS service over HTTP and tracks it there. submit posts the generated
 * load parameters, takes the load's id from the answer, then polls that load on the executor. Each
 * poll stores the latest per-table results where the returned Context reads them.
 */
package com.veldevel.odc.service.cloud.loaddata.task;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.service.cloud.loaddata.accessor.SimpleDBSchemaAccessor;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataConfiguration;
import com.veldevel.tools.loaddump.common.model.ObjectStatus;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.core.env.StandardEnvironment;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Submits the load to the CBS service under the configured cbs key, then follows its state there.
 * The service's address is the setting cloud.load-data.cbs-address, a JVM system property or
 * environment variable (CLOUD_LOAD_DATA_CBS_ADDRESS), by default this machine.
 */
@AllArgsConstructor
public class LoadDataByCbs implements RecordLoadTask {

    private static final String DEFAULT_ADDRESS = "http://127.0.0.1:9100";
    private static final long POLL_INTERVAL_MILLIS = 200;
    private static final HttpClient HTTP_CLIENT = HttpClient.newHttpClient();

    @Getter
    private final Long id;
    private final LoadDataConfiguration config;
    private final String logPath;
    private final SimpleDBSchemaAccessor accessor;
    private final String cbsKey;

    /**
     * Creates a new table here, submits the load's parameters, and polls the service on the executor
     * until the load is no longer RUNNING there.
     */
    @Override
    public Context submit(ThreadPoolTaskExecutor taskExecutor) {
        // Runs before anything is sent, so a DDL failure throws here and nothing reaches the
        // service.
        accessor.prepareTable(config);
        String address = new StandardEnvironment().getProperty("cloud.load-data.cbs-address", DEFAULT_ADDRESS);
        Map<String, Object> submitted;
        try {
            submitted = send(HttpRequest.newBuilder(URI.create(address + "/loads")).POST(
                    HttpRequest.BodyPublishers.ofString(
                            JsonUtils.toJson(new LoadParameterGenerator(config, logPath).generate()))));
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to submit the load to CBS at " + address, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while submitting the load to CBS", e);
        }
        // The id field of the POST answer names the load, whose state is then read from
        // address/loads/{id}.
        URI load = URI.create(address + "/loads/" + submitted.get("id"));
        // Written only by the polling thread and read by Context at any time. It starts empty, so
        // results asked for before the first poll give an empty list.
        AtomicReference<List<ObjectStatus>> results = new AtomicReference<>(Collections.emptyList());
        // The lambda returns a value, so it runs as a Callable. The checked exceptions of send and
        // sleep then end the future exceptionally, which Context.getStatus reports as FAILED.
        Future<?> future = taskExecutor.submit(() -> {
            // The first pass reuses the POST answer, so a load that is already finished there
            // needs no GET.
            for (Map<String, Object> state = submitted;; state = send(HttpRequest.newBuilder(load).GET())) {
                results.set(JsonUtils.fromJsonList(JsonUtils.toJson(state.get("results")), ObjectStatus.class));
                if (!"RUNNING".equals(state.get("state"))) {
                    return null;
                }
                Thread.sleep(POLL_INTERVAL_MILLIS);
            }
        });
        return new Context(future, results::get);
    }

    /**
     * Each request gets the X-Cbs-Key header. The body of a 200 answer is read as a JSON object;
     * any other status throws with the status and body.
     */
    private Map<String, Object> send(HttpRequest.Builder request) throws IOException, InterruptedException {
        HttpResponse<String> response =
                HTTP_CLIENT.send(request.header("X-Cbs-Key", cbsKey).build(), HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IllegalStateException("CBS answered " + response.statusCode() + ": " + response.body());
        }
        return JsonUtils.fromJsonMap(response.body(), String.class, Object.class);
    }
}
