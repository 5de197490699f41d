/*
 * Runs each plugin job once on its success path by calling its controller method directly, with
 * task or pick-list input built by the inherited helpers. Each test asserts the task state and the
 * exact detailed status and, where the job changes data, reads the stored result back through
 * api(...). The controllers are instance fields, so JUnit's default per-method lifecycle gives
 * every test new ones.
 */
package com.ca.cdd.plugins.asm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.cdd.plugins.asm.controllers.ConnectivityController;
import com.ca.cdd.plugins.asm.controllers.DynamicValuesController;
import com.ca.cdd.plugins.asm.controllers.MaintenanceWindowsController;
import com.ca.cdd.plugins.asm.controllers.MonitorsController;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.ExternalTaskResult.State;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * One test per job, through the controller method that its route reaches.
 */
class JobsTest extends StandInTestSupport {

    private final MonitorsController monitors = new MonitorsController();
    private final MaintenanceWindowsController maintenance = new MaintenanceWindowsController();
    private final DynamicValuesController pickLists = new DynamicValuesController();

    @Test
    void connectivityTestReachesTheService() {
        ConnectivityInput input = new ConnectivityInput();
        input.setEndPointProperties(endpoint());
        ConnectivityResult result = new ConnectivityController().connectivityTest(input);
        assertTrue(result.isSuccess(), result.getMessage());
    }

    @Test
    void activatesMonitorsByFolderAndNames() throws Exception {
        // Names are split on commas and trimmed; each monitor is reported as name: code-message,
        // joined by <br/>, with Homepage listed first though typed second.
        ExternalTaskResult result = monitors.activateOrDeactivateMonitors(task(props("activateOrDeactivate", "Activate",
                "folderName", "Production", "monitorName", "Login , Homepage"), null));
        assertEquals(State.FINISHED, result.getState(), result.getDetailedStatus());
        assertEquals("Activation response for monitor(s):<br/><br/>Homepage: 200-Monitor activated<br/>"
                + "Login: 200-Monitor activated", result.getDetailedStatus());
        assertTrue(api("monitors?name=Login&nameMatchType=full").get(0).get("active").asBoolean());
    }

    @Test
    void deactivatesMonitorsByTags() throws Exception {
        // Both tags are trimmed, and monitors matching either are deactivated while Homepage,
        // matched by neither, stays active.
        ExternalTaskResult result = monitors.activateOrDeactivateMonitorsByTags(
                task(props("activateOrDeactivate", "Deactivate", "tags", "payment, staging"), null));
        assertEquals(State.FINISHED, result.getState(), result.getDetailedStatus());
        assertFalse(api("monitors?name=Checkout&nameMatchType=full").get(0).get("active").asBoolean());
        assertFalse(api("monitors?name=Staging-Homepage&nameMatchType=full").get(0).get("active").asBoolean());
        assertTrue(api("monitors?name=Homepage&nameMatchType=full").get(0).get("active").asBoolean());
    }

    @Test
    void ruleChecksMonitorsByNameUntilEachHasAResult() {
        Map<String, String> taskProperties = props("monitorName", "Homepage, Checkout");
        // The first call, with a null context, returns RUNNING, so the job spans several calls;
        // poll supplies a context for each later call and yields the result treated as final.
        ExternalTaskResult first = monitors.ruleCheck(task(taskProperties, null));
        assertEquals(State.RUNNING, first.getState());
        ExternalTaskResult result = poll(context -> monitors.ruleCheck(task(taskProperties, context)));
        assertEquals(State.FINISHED, result.getState(), result.getDetailedStatus());
        // The names come back joined by commas without the spaces typed in the input.
        assertEquals("Rule-check of the monitor(s) [Homepage,Checkout] completed with success.",
                result.getDetailedStatus());
    }

    @Test
    void ruleChecksMonitorsByTags() {
        Map<String, String> taskProperties = props("tags", "critical, search");
        ExternalTaskResult result = poll(context -> monitors.ruleCheckByTags(task(taskProperties, context)));
        assertEquals(State.FINISHED, result.getState(), result.getDetailedStatus());
        // A name holding a comma and a colon survives whole because the monitors come from tags,
        // not from a comma-split name list.
        assertEquals("Rule-check of the monitor(s) [Homepage,Login,Search: results, page 2] completed with success.",
                result.getDetailedStatus());
    }

    @Test
    void updatesTheSettingsOfAMonitorNamedWithItsId() throws Exception {
        // The trailing [102] picks the monitor by id; the status echoes only the name part,
        // Checkout, and the settings set period to 60.
        ExternalTaskResult result = monitors.updateMonitor(task(props("monitorName", "Checkout [102]",
                "monitorSettings", "{\"period\": 60}"), null));
        assertEquals(State.FINISHED, result.getState(), result.getDetailedStatus());
        assertEquals("[Checkout] Monitor updated", result.getDetailedStatus());
        assertEquals(60, api("monitors?name=Checkout&nameMatchType=full").get(0).get("period").asInt());
    }

    @Test
    void createsAMaintenanceWindowForTheMonitorsOfAFolder() throws Exception {
        ExternalTaskResult result = maintenance.createNewOrUseExistingMaintenanceWindow(task(props(
                "createNewOrUseExistingMW", "Create a new Maintenance Window", "maintenanceWindowName", "Release",
                "maintenanceWindowFolder", "Releases", "persistent", "true", "period", "30",
                "folderName", "Staging"), null));
        assertEquals(State.FINISHED, result.getState(), result.getDetailedStatus());
        String id = result.getOutputParameters().get("maintenanceWindowId");
        JsonNode created = api("maintenances/" + id);
        // Only the prefix is compared because the stored name gets a suffix after Release-.
        assertTrue(created.get("name").asText().startsWith("Release-"));
        // Folder Releases resolves to id 10, and folder Staging yields its single monitor, id 201.
        assertEquals(10, created.get("folderId").asInt());
        assertEquals("[201]", created.get("monitorIds").toString());
        assertTrue(created.get("persistent").asBoolean());
        JsonNode window = created.get("windows").get(0);
        assertEquals(result.getOutputParameters().get("timeWindowId"), window.get("id").asText());
        // The gap between the parsed from and to is 30 minutes, which is the period input.
        assertEquals(30, java.time.Duration.between(java.time.OffsetDateTime.parse(window.get("from").asText()),
                java.time.OffsetDateTime.parse(window.get("to").asText())).toMinutes());
    }

    @Test
    void removesATimeWindowPickedFromTheLists() throws Exception {
        // Both inputs use the pick-list label form: the window id is taken from the trailing
        // brackets, the time window id from the leading number.
        ExternalTaskResult result = maintenance.removeMaintenanceWindow(task(props(
                "maintenanceWindowId", "Nightly release [500]", "timeWindowId", "901 [Dec 21 - Dec 21]"), null));
        assertEquals(State.FINISHED, result.getState(), result.getDetailedStatus());
        assertEquals("Time Window: [901] inside Maintenance Window: [Nightly release] deleted.",
                result.getDetailedStatus());
        JsonNode windows = api("maintenances/500/windows");
        assertEquals(1, windows.size());
        // Of window 500's two time windows, 900 and 901, only 900 remains.
        assertEquals(900, windows.get(0).get("id").asInt());
    }

    @Test
    void listsMonitorFolders() throws Exception {
        // Monitor folder labels carry no id and come sorted; an empty filter with limit 0 lists
        // them all.
        assertEquals(List.of("Production", "Staging"), labels(pickLists.getFolders(pickList(), "", 0)));
    }

    @Test
    void listsTheMonitorsOfTheFolderPickedBefore() throws Exception {
        DynamicValuesOutput output = pickLists.getMonitors(pickList("folderName", "2", "Staging"), "", 0);
        assertEquals(List.of("Staging-Homepage"), labels(output));
        // Each monitor's key is its id, 201, and its label is the plain name.
        assertEquals("201", output.getValues().get(0).getKey());
    }

    @Test
    void listsMonitorsWithTheirIds() throws Exception {
        // The filter home matches case-insensitively anywhere in the name, and these labels append
        // the id in brackets.
        assertEquals(List.of("Homepage [101]", "Staging-Homepage [201]"),
                labels(pickLists.getMonitorsWithID(pickList(), "home", 0)));
    }

    @Test
    void listsMaintenanceWindowFolders() throws Exception {
        assertEquals(List.of("Infrastructure [11]", "Releases [10]"),
                labels(pickLists.getMaintenanceFolders(pickList(), "", 0)));
    }

    @Test
    void listsMaintenanceWindows() throws Exception {
        // Labels are sorted by name, not by id: 502, 501, 500.
        assertEquals(List.of("Ad hoc [502]", "Database patch [501]", "Nightly release [500]"),
                labels(pickLists.getMaintenanceWindowId(pickList(), "", 0)));
    }

    @Test
    void listsTheTimeWindowsOfTheWindowPickedBefore() throws Exception {
        List<String> labels = labels(pickLists.getTimeWindowId(
                pickList("maintenanceWindowId", "500", "Nightly release [500]"), "", 0));
        assertEquals(2, labels.size());
        // Only the leading ids are compared, since the bracketed part holds dates from the stored
        // windows.
        assertTrue(labels.get(0).startsWith("900 [") && labels.get(1).startsWith("901 ["), labels.toString());
    }
}
