package com.ca.cdd.plugins.asm;

import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.ExternalTaskResult.State;
import com.ca.rp.plugins.dto.model.SerializablePair;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import monitoringapi.MonitoringApiStandIn;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the monitoring API stand-in with a fresh state for each test and builds the inputs that
 * the release server sends.
 */
public abstract class StandInTestSupport {

    /**
     * Parses the response bodies read by api().
     */
    protected static final ObjectMapper MAPPER = new ObjectMapper();

    protected MonitoringApiStandIn standIn;

    @BeforeEach
    void startStandIn() throws Exception {
        // Port 0 makes the server bind a free port, so runs don't clash with one on 8089. The data
        // path is relative to the working directory. The admin/secret credentials here must match
        // those in endpoint() and api().
        standIn = new MonitoringApiStandIn(0, Paths.get("stubs/monitoring-api/data.json"), "admin", "secret",
                "token123");
    }

    @AfterEach
    void stopStandIn() {
        // Frees the port; the next test starts a new instance anyway.
        standIn.stop();
    }

    /** Endpoint properties with Basic credentials that the stand-in accepts. */
    protected Map<String, String> endpoint() {
        // getPort() returns the port actually bound, not the 0 that was requested.
        return props("url", "http://localhost:" + standIn.getPort(), "authenticationType", "BASIC",
                "username", "admin", "password", "secret");
    }

    /** A map of the given keys and values. */
    protected static Map<String, String> props(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        // Takes arguments in key/value pairs: props("a", "1", "b", "2") gives {a=1, b=2}. An odd
        // count throws ArrayIndexOutOfBoundsException on the last key. A repeated key keeps its
        // last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    protected ExternalTaskInputs task(Map<String, String> taskProperties, Map<String, String> executionContext) {
        ExternalTaskInputs inputs = new ExternalTaskInputs();
        inputs.setEndPointProperties(endpoint());
        inputs.setTaskProperties(taskProperties);
        inputs.setExecutionContext(executionContext);
        return inputs;
    }

    /** Pick-list inputs with context entries given as field, key, label triples. */
    protected DynamicValuesInput pickList(String... fieldKeyLabel) {
        DynamicValuesInput input = new DynamicValuesInput();
        input.setEndPointProperties(endpoint());
        Map<String, SerializablePair> context = new HashMap<>();
        // Takes arguments in triples: pickList("folder", "12", "Web") maps folder to the pair (12,
        // Web). A count that is not a multiple of three throws on the last group.
        for (int i = 0; i < fieldKeyLabel.length; i += 3) {
            context.put(fieldKeyLabel[i], new SerializablePair(fieldKeyLabel[i + 1], fieldKeyLabel[i + 2]));
        }
        input.setPluginServiceContext(context);
        return input;
    }

    /** Polls a rule-check route, sending back the execution context, until it ends. */
    protected static ExternalTaskResult poll(Function<Map<String, String>, ExternalTaskResult> call) {
        // The first call passes a null context, as for a first run.
        ExternalTaskResult result = call.apply(null);
        // Allows the first call plus at most ten more. A result still RUNNING after that is
        // returned as it is.
        for (int rounds = 0; result.getState() == State.RUNNING && rounds < 10; rounds++) {
            result = call.apply(result.getExecutionContext());
        }
        return result;
    }

    protected static List<String> labels(DynamicValuesOutput output) {
        // Uses String.valueOf, so a null value becomes the text "null".
        return output.getValues().stream().map(pair -> String.valueOf(pair.getValue())).collect(Collectors.toList());
    }

    /** What the stand-in answers now to a GET of the path under /v3/. */
    protected JsonNode api(String path) throws Exception {
        String auth = Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + standIn.getPort() + "/v3/" + path))
                .header("Authorization", "Basic " + auth).build();
        return MAPPER.readTree(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }
}
