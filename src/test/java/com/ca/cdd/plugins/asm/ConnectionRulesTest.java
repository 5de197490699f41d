/*
 * Drives ConnectivityController.connectivityTest end to end, each case starting from the working
 * properties that endpoint() returns and changing one thing. It asserts either success or the
 * exact refusal text for bad input, a bearer login, proxy routing, and how each HTTP status a
 * local HttpServer returns is turned into a message.
 */
package com.ca.cdd.plugins.asm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.cdd.plugins.asm.controllers.ConnectivityController;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Endpoint validation, authentication, proxy use and the response filter's status messages.
 */
class ConnectionRulesTest extends StandInTestSupport {

    /**
     * Wraps the map in a ConnectivityInput for a new controller; every case asserts on the
     * result's success flag and message.
     */
    private ConnectivityResult connect(Map<String, String> endpointProperties) {
        ConnectivityInput input = new ConnectivityInput();
        input.setEndPointProperties(endpointProperties);
        return new ConnectivityController().connectivityTest(input);
    }

    private void assertRefused(Map<String, String> endpointProperties, String expectedMessage) {
        ConnectivityResult result = connect(endpointProperties);
        assertFalse(result.isSuccess());
        assertEquals(expectedMessage, result.getMessage());
    }

    /** The working endpoint properties with the given keys changed; a null value removes its key. */
    private Map<String, String> endpointWith(String key, String value) {
        Map<String, String> endpointProperties = endpoint();
        endpointProperties.put(key, value);
        // Removing null through the values view deletes an entry mapped to null, so
        // endpointWith("url", null) yields the map without its url key.
        endpointProperties.values().remove(null);
        return endpointProperties;
    }

    @Test
    void refusesIncompleteOrInvalidEndpointProperties() {
        // Refusals are compared word for word; a password of a single space counts as missing, not
        // as a value.
        assertRefused(endpointWith("url", null), "Missing mandatory input: [url]");
        assertRefused(endpointWith("url", "localhost:8089"),
                "Invalid input: [url] value [localhost:8089] is not an absolute http or https URL");
        assertRefused(endpointWith("password", " "), "Missing mandatory input: [password]");
        assertRefused(endpointWith("authenticationType", "KERBEROS"),
                "Invalid input: [authenticationType] value [KERBEROS] is not one of the allowed values");
        // Lower-case bearer passes the allowed-values check and fails only on the token, so the
        // type is compared without regard to case.
        assertRefused(endpointWith("authenticationType", "bearer"), "Missing mandatory input: [accessToken]");
        assertRefused(endpointWith("useProxy", "true"), "Missing mandatory input: [proxyUrl]");
    }

    @Test
    void authenticatesWithABearerTokenAndReportsWrongCredentials() {
        Map<String, String> bearer = props("url", endpoint().get("url"), "authenticationType", "BEARER",
                "accessToken", "token123");
        assertTrue(connect(bearer).isSuccess());
        // The same map is reused, so only the token differs; a rejected token yields the 401
        // message with the service's own text in the last brackets.
        bearer.put("accessToken", "stale");
        assertTrue(connect(bearer).getMessage().contains(
                "Unauthenticated: [401], [Please check credentials] [Invalid credentials]"));
    }

    @Test
    void sendsRequestsThroughTheProxyOnlyWhenUseProxyIsTrue() {
        Map<String, String> proxied = endpoint();
        // The reserved .invalid domain never resolves, so this url can only succeed when requests
        // go through the proxy at the reachable address.
        proxied.put("url", "http://monitoring.invalid");
        proxied.put("proxyUrl", endpoint().get("url"));
        proxied.put("useProxy", "true");
        assertTrue(connect(proxied).isSuccess(), connect(proxied).getMessage());
        proxied.put("useProxy", "false");
        assertFalse(connect(proxied).isSuccess());
    }

    /**
     * Each row pairs a status with the expected message suffix: 400, 401 and 403 add a hint, 500
     * is named, 503 gets the generic form, 202 is still refused and 404 yields just Failed.
     */
    @ParameterizedTest
    @CsvSource({
        "400, 'Bad Request: [400], [Please check input values] [boom]'",
        "401, 'Unauthenticated: [401], [Please check credentials] [boom]'",
        "403, 'Unauthorized: [403], [Please check credentials] [boom]'",
        "500, 'Internal Server Error: [500] [boom]'",
        "503, 'Http Status: [503] [boom]'",
        "202, 'Response status is: [202]'",
        "404, Failed"})
    void reportsEachStatusOfTheService(int status, String expectedMessage) throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress(); a backlog of 0
        // means the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"message\":\"boom\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Map<String, String> endpointProperties = endpoint();
            endpointProperties.put("url", "http://localhost:" + server.getAddress().getPort());
            ConnectivityResult result = connect(endpointProperties);
            assertFalse(result.isSuccess());
            assertTrue(result.getMessage().endsWith(expectedMessage), result.getMessage());
        } finally {
            // Stopping in finally with no delay frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
