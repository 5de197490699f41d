/*
 * Covers the edge rules of maintenance windows and pick lists: reusing an existing window,
 * creating a bare one, refusing an unmatched folder or a missing name, and deleting a whole
 * window. It also covers how the lists apply the filter, the limit and the value picked before in
 * context, checking results through api(...) or the list labels.
 */
package com.ca.cdd.plugins.asm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.cdd.plugins.asm.controllers.DynamicValuesController;
import com.ca.cdd.plugins.asm.controllers.MaintenanceWindowsController;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.ExternalTaskResult.State;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;

import javax.naming.CommunicationException;

import org.junit.jupiter.api.Test;

/**
 * Creating versus reusing and removing maintenance windows, and the pick lists' filter, limit,
 * labels and context.
 */
class MaintenanceAndPickListRulesTest extends StandInTestSupport {

    private final MaintenanceWindowsController maintenance = new MaintenanceWindowsController();
    private final DynamicValuesController pickLists = new DynamicValuesController();

    @Test
    void addsATimeWindowInTheZoneOfAnExistingMaintenanceWindow() throws Exception {
        // Reusing a window takes id 502 from the label and only adds a time window to it.
        ExternalTaskResult result = maintenance.createNewOrUseExistingMaintenanceWindow(task(props(
                "createNewOrUseExistingMW", "Use an existing Maintenance Window",
                "maintenanceWindow", "Ad hoc [502]", "period", "45"), null));
        assertEquals(State.FINISHED, result.getState(), result.getDetailedStatus());
        assertEquals("502", result.getOutputParameters().get("maintenanceWindowId"));
        JsonNode window = api("maintenances/502/windows").get(0);
        assertEquals(result.getOutputParameters().get("timeWindowId"), window.get("id").asText());
        OffsetDateTime from = OffsetDateTime.parse(window.get("from").asText());
        // The start must carry New York's offset at that instant and lie within two minutes of the
        // test clock, so it is now in the window's own zone.
        assertEquals(java.time.ZoneId.of("America/New_York").getRules().getOffset(from.toInstant()), from.getOffset());
        assertTrue(Duration.between(OffsetDateTime.now(), from).abs().toMinutes() < 2);
        assertEquals(45, Duration.between(from, OffsetDateTime.parse(window.get("to").asText())).toMinutes());
    }

    @Test
    void createsAWindowWithoutMonitorsOrFolderAndRefusesAnAmbiguousFolder() throws Exception {
        // The mode text is matched without regard to case; the folder label supplies id 11 in
        // brackets.
        Map<String, String> taskProperties = props("createNewOrUseExistingMW", "create a new maintenance window",
                "maintenanceWindowName", "Plain", "maintenanceWindowFolder", "Infrastructure [11]");
        ExternalTaskResult created = maintenance.createNewOrUseExistingMaintenanceWindow(task(taskProperties, null));
        JsonNode stored = api("maintenances/" + created.getOutputParameters().get("maintenanceWindowId"));
        assertEquals(11, stored.get("folderId").asInt());
        // With no zone input the window is stored in GMT, and with no folder or monitor names it
        // has no monitorIds key.
        assertEquals("GMT", stored.get("timeZone").asText());
        assertTrue(stored.path("monitorIds").isMissingNode());
        // Release is only a prefix of Releases and finds no match.
        taskProperties.put("maintenanceWindowFolder", "Release");
        ExternalTaskResult refused = maintenance.createNewOrUseExistingMaintenanceWindow(task(taskProperties, null));
        assertEquals("Input Maintenance Window Folder: [Release] didn't find any match!", refused.getDetailedStatus());
        // With the folder still unmatched, the missing name is what gets reported, so mandatory
        // inputs are checked first.
        taskProperties.remove("maintenanceWindowName");
        assertEquals("Missing mandatory input: [maintenanceWindowName]",
                maintenance.createNewOrUseExistingMaintenanceWindow(task(taskProperties, null)).getDetailedStatus());
    }

    @Test
    void removesAWholeMaintenanceWindowWhenNoTimeWindowIsGiven() throws Exception {
        ExternalTaskResult result = maintenance.removeMaintenanceWindow(
                task(props("maintenanceWindowId", "Database patch [501]"), null));
        assertEquals("Maintenance Window: [Database patch] deleted.", result.getDetailedStatus());
        assertEquals(List.of("Ad hoc [502]", "Nightly release [500]"),
                labels(pickLists.getMaintenanceWindowId(pickList(), "", 0)));
        // A bare id is accepted too; deleting it again fails with the service's 404 status and
        // message.
        ExternalTaskResult again = maintenance.removeMaintenanceWindow(task(props("maintenanceWindowId", "501"), null));
        assertEquals(State.FAILED, again.getState());
        assertEquals("Status: [404: Not Found] - Maintenance not found: 501.", again.getDetailedStatus());
    }

    @Test
    void filtersAndLimitsThePickLists() throws Exception {
        assertEquals(List.of("Production"), labels(pickLists.getFolders(pickList(), "DUCT", 0)));
        // Limit 2 keeps the first two labels in name order.
        assertEquals(List.of("Checkout [102]", "Homepage [101]"),
                labels(pickLists.getMonitorsWithID(pickList(), "", 2)));
        assertEquals(List.of("Nightly release [500]"),
                labels(pickLists.getMaintenanceWindowId(pickList(), "night", 0)));
        assertEquals(List.of("Infrastructure [11]"),
                labels(pickLists.getMaintenanceFolders(pickList(), "infra", 5)));
        // The total counts the limited list, 2 here.
        assertEquals(2, pickLists.getTimeWindowId(pickList(), "", 2).getTotal());
    }

    @Test
    void readsTheFolderAndWindowPickedBeforeFromTheContext() throws Exception {
        // With an empty key the folder is found by its label, even in lower case.
        assertEquals(List.of("Staging-Homepage"),
                labels(pickLists.getMonitors(pickList("folderName", "", "staging"), "", 0)));
        assertEquals(List.of("Checkout", "Homepage", "Login", "Search: results, page 2", "Staging-Homepage"),
                labels(pickLists.getMonitors(pickList(), "", 0)));
        // An unknown folder raises CommunicationException instead of giving an empty list.
        CommunicationException unknown = assertThrows(CommunicationException.class,
                () -> pickLists.getMonitors(pickList("folderName", "", "Nowhere"), "", 0));
        assertEquals("Input folder name: [Nowhere] doesn't exist.", unknown.getMessage());
        // Nightly, neither an id nor a name [id] label, lists 3 time windows against the 2 listed
        // for window 500.
        assertEquals(3, pickLists.getTimeWindowId(pickList("maintenanceWindowId", "Nightly", "Nightly"), "", 0)
                .getTotal());
        // The numeric key 501 is used although the label x names nothing, so only time window 902
        // is listed.
        assertEquals(List.of("902"), pickLists.getTimeWindowId(pickList("maintenanceWindowId", "501", "x"), "", 0)
                .getValues().stream().map(pair -> String.valueOf(pair.getKey())).collect(java.util.stream.Collectors.toList()));
    }
}
