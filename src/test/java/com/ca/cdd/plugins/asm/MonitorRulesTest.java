/*
 * Checks the failure and edge rules of the monitor jobs against their exact status texts: names
 * missing from a folder, no names at all, unknown folders and tags, a non-zero rule-check result,
 * a performance measure outside the chosen option, and updates by name, by unknown id or with
 * settings that are not JSON. Every rule check goes through the ruleCheck helper, which keeps
 * calling the job until poll returns its result.
 */
package com.ca.cdd.plugins.asm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.cdd.plugins.asm.controllers.MonitorsController;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.ExternalTaskResult.State;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules of activation, rule checks and updates of monitors.
 */
class MonitorRulesTest extends StandInTestSupport {

    /**
     * Option texts for validateMonitorPerformance; an empty string instead leaves the measure
     * unchecked.
     */
    private static final String GOOD = "The performance measure is \"Good\"";
    private static final String NOT_BAD = "The performance measure is other than \"Bad\"";

    private final MonitorsController monitors = new MonitorsController();

    private ExternalTaskResult ruleCheck(String monitorNames, String performanceOption) {
        Map<String, String> taskProperties = props("monitorName", monitorNames,
                "validateMonitorPerformance", performanceOption);
        // The same property map serves every polled call, so only the context changes between
        // calls.
        return poll(context -> monitors.ruleCheck(task(taskProperties, context)));
    }

    private void assertFailed(ExternalTaskResult result, String expectedStatus) {
        assertEquals(State.FAILED, result.getState(), result.getDetailedStatus());
        assertEquals(expectedStatus, result.getDetailedStatus());
    }

    @Test
    void reportsNamesMissingFromTheFolderAndStillChangesTheOthers() throws Exception {
        ExternalTaskResult result = monitors.activateOrDeactivateMonitors(task(props("activateOrDeactivate",
                "Activate", "folderName", "Production", "monitorName", "Login,Staging-Homepage"), null));
        // Staging-Homepage belongs to another folder: it is reported and fails the job, yet Login
        // is still activated.
        assertFailed(result, "Activation response for monitor(s):<br/><br/>Login: 200-Monitor activated<br/>"
                + "Staging-Homepage: does not exist in the given folder");
        assertTrue(api("monitors?name=Login&nameMatchType=full").get(0).get("active").asBoolean());
    }

    @Test
    void changesEveryMonitorOfAFolderWhenNoNamesAreGiven() throws Exception {
        ExternalTaskResult result = monitors.activateOrDeactivateMonitors(
                task(props("activateOrDeactivate", "Deactivate", "folderName", "Production"), null));
        assertEquals(State.FINISHED, result.getState(), result.getDetailedStatus());
        // With no names, every monitor with folderId 1 is deactivated.
        api("monitors?folderId=1").forEach(monitor -> assertFalse(monitor.get("active").asBoolean()));
    }

    @Test
    void failsOnAnUnknownFolderOrTag() {
        assertFailed(monitors.activateOrDeactivateMonitors(task(props("activateOrDeactivate", "Activate",
                "folderName", "Nowhere", "monitorName", "Login"), null)), "Folder [Nowhere] does not exist.");
        assertFailed(monitors.activateOrDeactivateMonitorsByTags(task(props("activateOrDeactivate", "Activate",
                "tags", "none"), null)), "No monitor tagged by: [none] at the configured system.");
        // Without the activate or deactivate choice the job fails on that missing input.
        assertFailed(monitors.activateOrDeactivateMonitors(task(props("folderName", "Production"), null)),
                "Missing mandatory input: [activateOrDeactivate]");
    }

    @Test
    void failsARuleCheckOnANonZeroResultCode() {
        // With one monitor the failure is a sentence naming code 7 and its description; with
        // several, only the failing ones follow the <br/>.
        assertFailed(ruleCheck("Staging-Homepage", ""),
                "The rule check of the monitor [Staging-Homepage] returned the result code: "
                        + "[7 - Connection refused] instead of [0].");
        assertFailed(ruleCheck("Homepage,Staging-Homepage", ""),
                "The rule check failed due to the status of the following monitors:"
                        + "<br/>[Staging-Homepage] - Result code: [7 - Connection refused]");
        // An unknown name fails the whole check although Homepage exists.
        assertFailed(ruleCheck("Homepage,Ghost", ""), "Specified monitor: [Ghost] doesn't exist. Please check your inputs.");
    }

    @Test
    void validatesThePerformanceMeasureAsSelected() {
        ExternalTaskResult unchecked = ruleCheck("Login", "");
        assertEquals(State.FINISHED, unchecked.getState());
        // With no option the measure, bad for Login, is only reported and the job finishes.
        assertEquals("Rule-check of the monitor(s) [Login] completed with success. Performance measure is: [bad].",
                unchecked.getDetailedStatus());
        // NOT_BAD fails Login's bad but passes Checkout's average, while GOOD fails Checkout and
        // passes Homepage alone.
        assertFailed(ruleCheck("Login", NOT_BAD), "The monitor [Login] performance measure is [bad].");
        assertEquals(State.FINISHED, ruleCheck("Checkout", NOT_BAD).getState());
        assertFailed(ruleCheck("Homepage,Checkout", GOOD), "The rule check failed due to the performance measure "
                + "of the following monitors:<br/>[Checkout] - Performance measure: [average]");
        assertEquals(State.FINISHED, ruleCheck("Homepage", GOOD).getState());
    }

    @Test
    void updatesAMonitorLookedUpByName() throws Exception {
        ExternalTaskResult result = monitors.updateMonitor(task(props("monitorName", "login",
                "monitorSettings", "{\"period\": 120, \"type\": \"http\"}"), null));
        // The lookup ignores case, so login finds Login, and the status echoes the name as typed.
        assertEquals("[login] Monitor updated", result.getDetailedStatus());
        assertEquals(120, api("monitors?name=Login&nameMatchType=full").get(0).get("period").asInt());
    }

    @Test
    void failsAnUpdateOfAnUnknownMonitorOrWithSettingsThatAreNotJson() {
        assertFailed(monitors.updateMonitor(task(props("monitorName", "Ghost", "monitorSettings", "{}"), null)),
                "Invalid Monitor Name: [Ghost] provided, No associated Monitor ID found!");
        ExternalTaskResult unknownId = monitors.updateMonitor(
                task(props("monitorName", "Ghost [999]", "monitorSettings", "{}"), null));
        assertEquals(State.FAILED, unknownId.getState());
        assertTrue(unknownId.getDetailedStatus().contains("[404 Not Found] {\"message\":\"Monitor not found: 999\"}"),
                unknownId.getDetailedStatus());
        ExternalTaskResult notJson = monitors.updateMonitor(
                task(props("monitorName", "Login [103]", "monitorSettings", "period=60"), null));
        // Settings that are not JSON come back in the Bad Request: [400] form.
        assertTrue(notJson.getDetailedStatus().contains("Bad Request: [400]"), notJson.getDetailedStatus());
    }
}
