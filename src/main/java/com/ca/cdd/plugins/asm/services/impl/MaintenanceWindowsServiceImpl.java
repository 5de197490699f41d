/*
 * Creates, reuses and removes maintenance windows on a remote ASM REST service, driven by string
 * task properties. A new maintenance window is built with one fixed time window, or a time window
 * is added to an existing maintenance window; either the time window or the whole maintenance
 * window can later be deleted. Each request path builds a URL with ClientUtil, opens an
 * AsmRestEasy client in try-with-resources, sends an authenticated request, and maps the HTTP
 * status to a finished or failed ExternalTaskResult. Successful creations publish ids under the
 * MW_ID and TW_ID keys, the same keys the removal path reads from its task properties.
 */
package com.ca.cdd.plugins.asm.services.impl;

import com.ca.cdd.plugins.asm.dto.ErrorResponse;
import com.ca.cdd.plugins.asm.dto.Maintenance;
import com.ca.cdd.plugins.asm.dto.MaintenanceFolder;
import com.ca.cdd.plugins.asm.dto.MaintenanceWindowRequest;
import com.ca.cdd.plugins.asm.dto.TimeWindow;
import com.ca.cdd.plugins.asm.dto.WindowRequest;
import com.ca.cdd.plugins.asm.exceptions.ASMPluginException;
import com.ca.cdd.plugins.asm.services.MaintenanceWindowsService;
import com.ca.cdd.plugins.asm.utils.ASMUtils;
import com.ca.cdd.plugins.asm.utils.AsmRestEasy;
import com.ca.cdd.plugins.asm.utils.ClientUtil;
import com.ca.cdd.plugins.asm.utils.Constants;
import com.ca.cdd.plugins.asm.utils.DynamicValuesUtil;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.ResourceIdNameResponse;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaintenanceWindowsServiceImpl implements MaintenanceWindowsService {

    private static final Logger log = LoggerFactory.getLogger(MaintenanceWindowsServiceImpl.class);

    @Override
    public ExternalTaskResult createNewOrUseExistingMaintenanceWindow(Map<String, String> endpointProperties, Map<String, String> taskProperties) throws Exception {
        // The value is compared case-insensitively with CREATE_MW; any other value takes the reuse
        // path.
        String createOrReuseMW = taskProperties.get(Constants.CREATE_OR_REUSE_MW);
        if (createOrReuseMW.equalsIgnoreCase(Constants.CREATE_MW)) {
            log.debug("Creating New Maintenance Window...");
            return createNewMaintenanceWindow(endpointProperties, taskProperties);
        } else {
            log.debug("Reuse Existing Maintenance Window...");
            return useExistingMaintenanceWindow(endpointProperties, taskProperties);
        }
    }

    @Override
    public ExternalTaskResult removeMaintenanceWindow(Map<String, String> endpointProperties, Map<String, String> taskProperties) throws URISyntaxException {
        log.debug("Removing Maintenance Window...");
        return removeTimeWindowFromMaintenanceWindow(endpointProperties, taskProperties);
    }

    /**
     * Delete a maintenance window endpoint: /maintenances/{maintenanceId}
     * Delete a time window endpoint: /maintenances/{maintenanceId}/windows/{windowId}
     */
    private ExternalTaskResult removeTimeWindowFromMaintenanceWindow(Map<String, String> endpointProperties, Map<String, String> taskProperties) throws URISyntaxException {
        // The maintenance id is taken from the bracketed part of the MW_ID value, while the time
        // window id is taken from the part before any brackets of the TW_ID value.
        String mwId = ASMUtils.extractValueInBrackets(taskProperties.get(Constants.MW_ID));
        String twId = ASMUtils.extractValueBeforeBrackets(taskProperties.get(Constants.TW_ID));

        String extension = null;

        // With both ids present, only that time window is deleted; with a blank time window id,
        // the whole maintenance window is deleted.
        if (StringUtils.isNoneBlank(mwId, twId)) {
            extension = String.format("maintenances/%s/windows/%s", mwId, twId);
        } else if (StringUtils.isBlank(twId)) {
            extension = String.format("maintenances/%s", mwId);
        }
        String url = ClientUtil.getUrl(endpointProperties, extension, null);

        try (AsmRestEasy asmRestEasy = ClientUtil.getASMClient(endpointProperties, url)) {
            Response response = ClientUtil.addAuthentication(endpointProperties, asmRestEasy.getClient()).delete();
            // A null response yields a null result rather than a failure result.
            if (null == response) {
                return null;
            }
            log.debug("Delete maintenace Window Response, Status: [{}: {}]", response.getStatus(), response.getStatusInfo());

            int status = response.getStatus();
            // 204 No Content is the only status treated as success; any other status is read as an
            // ErrorResponse and reported as a failure.
            if (status == Status.NO_CONTENT.getStatusCode()) {
                String message = null;
                // The message follows the same choice as the URL: a blank time window id means the
                // whole maintenance window was removed.
                if (StringUtils.isBlank(twId)) {
                    message = String.format("Maintenance Window: [%s] deleted.", ASMUtils.extractValueBeforeBrackets(taskProperties.get(Constants.MW_ID)));
                } else {
                    message = String.format("Time Window: [%s] inside Maintenance Window: [%s] deleted.", ASMUtils.extractValueInBrackets(twId), ASMUtils.extractValueBeforeBrackets(taskProperties.get(Constants.MW_ID)));
                }
                log.debug(message);
                return ExternalTaskResult.createResponseForFinished(Constants.SUCCESS, message);
            } else {
                ErrorResponse errorResponse = response.readEntity(ErrorResponse.class);
                String failedReason = String.format("Status: [%s: %s] - %s.", status, response.getStatusInfo(), errorResponse.getMessage());
                log.error(failedReason);
                return ExternalTaskResult.createResponseForFailure(Constants.FAILED, failedReason);
            }
        }
    }

    /**
     * Use existing Maintenance Window
     */
    private ExternalTaskResult useExistingMaintenanceWindow(Map<String, String> endpointProperties, Map<String, String> taskProperties) throws URISyntaxException, JsonProcessingException {

        // The reuse path reads the maintenance window from the MW key, not MW_ID, and takes the id
        // from its bracketed part.
        String mwId = ASMUtils.extractValueInBrackets(taskProperties.get(Constants.MW));

        // The existing window's own time zone is fetched so that the new time window's start and
        // end are computed in that zone.
        String timeZone = ASMUtils.getExistingTimeZone(endpointProperties, mwId);
        log.debug("Mainetenace Window Id: [{}], Time Zone: [{}]", mwId, timeZone);

        WindowRequest request = createWindowRequest(taskProperties.get(Constants.TIME_PERIOD), timeZone);
        log.debug("{}", request);

        String url = ClientUtil.getUrl(endpointProperties, String.format("maintenances/%s/windows", mwId), null);

        try (AsmRestEasy asmRestEasy = ClientUtil.getASMClient(endpointProperties, url)) {
            log.debug("Time Window Request Body: {}", ASMUtils.mapper.writeValueAsString(request));

            Response response = ClientUtil.addAuthentication(endpointProperties, asmRestEasy.getClient()).post(Entity.json(request));
            if (null == response) {
                return null;
            }

            // The body is read once into a JSON string, so the mapper can parse the same text as
            // either a TimeWindow or an ErrorResponse depending on the status.
            String jsonResponse = response.readEntity(JSONObject.class).toJSONString();
            log.debug("Create Time Window inside existing Maintenance Window Response: [{}]", jsonResponse);

            int status = response.getStatus();

            // Only 201 Created counts as success for adding a time window.
            if (status == Status.CREATED.getStatusCode()) {
                TimeWindow timeWindow = ASMUtils.mapper.readValue(jsonResponse, TimeWindow.class);

                String message = String.format("New Time Window: [%s - %s] created inside Maintenance Window: [%s].", ASMUtils.changeDateFormat(timeWindow.getFrom()), ASMUtils.changeDateFormat(timeWindow.getEffectiveTo()), ASMUtils.extractValueBeforeBrackets(taskProperties.get(Constants.MW)));
                log.debug(message);

                ExternalTaskResult result = ExternalTaskResult.createResponseForFinished(Constants.SUCCESS, message);
                // Publishes the maintenance id and the new time window id so a later removal task
                // can target exactly this time window.
                decorateOutputParameters(result, mwId, timeWindow.getId());
                return result;
            } else {
                ErrorResponse errorResponse = ASMUtils.mapper.readValue(jsonResponse, ErrorResponse.class);
                String failedReason = String.format("Status: [%s: %s] - %s", status, response.getStatusInfo(), errorResponse.getMessage());
                log.error(failedReason);
                return ExternalTaskResult.createResponseForFailure(Constants.FAILED, failedReason);
            }
        }
    }

    /**
     * Create a new Maintenance Window.
     */
    private ExternalTaskResult createNewMaintenanceWindow(Map<String, String> endpointProperties, Map<String, String> taskProperties) throws URISyntaxException, IOException {

        // Folder and monitor resolution happen before any request is sent, so an unknown
        // maintenance folder name throws here without creating anything.
        MaintenanceWindowRequest request = createMWRequestBody(endpointProperties, taskProperties);
        log.debug("{}", request);

        String url = ClientUtil.getUrl(endpointProperties, "maintenances", null);

        try (AsmRestEasy asmRestEasy = ClientUtil.getASMClient(endpointProperties, url)) {
            log.debug("Maintenance Window Request Body: {}", ASMUtils.mapper.writeValueAsString(request));

            Response response = ClientUtil.addAuthentication(endpointProperties, asmRestEasy.getClient()).post(Entity.json(request));
            if (null == response) {
                return null;
            }
            // As in the reuse path, the body is kept as text so it can be parsed as either a
            // Maintenance or an ErrorResponse.
            String jsonResponse = response.readEntity(JSONObject.class).toJSONString();
            log.debug("Create Maintenance Window Response: [{}]", jsonResponse);

            int status = response.getStatus();

            if (status == Status.CREATED.getStatusCode()) {
                Maintenance maintenance = ASMUtils.mapper.readValue(jsonResponse, Maintenance.class);

                String message = String.format("Maintenance Window: [%s] created.", maintenance.getName());
                log.debug(message);

                ExternalTaskResult result = ExternalTaskResult.createResponseForFinished(Constants.SUCCESS, message);
                // Publishes the new maintenance id and, if the server returned windows, the first
                // time window id.
                decorateOutputParameters(result, maintenance);
                return result;
            } else {
                ErrorResponse errorResponse = ASMUtils.mapper.readValue(jsonResponse, ErrorResponse.class);
                String failedReason = String.format("Status: [%s: %s] - %s.", status, response.getStatusInfo(), errorResponse.getMessage());
                log.error(failedReason);
                return ExternalTaskResult.createResponseForFailure(Constants.FAILED, failedReason);
            }
        }
    }

    /**
     * When twId is null, only MW_ID is set, so no TW_ID output is produced.
     */
    private void decorateOutputParameters(ExternalTaskResult result, String mwId, Long twId) {
        result.setOutputParameter(Constants.MW_ID, mwId);
        if (null != twId) {
            result.setOutputParameter(Constants.TW_ID, twId.toString());
        }
    }

    private void decorateOutputParameters(ExternalTaskResult result, Maintenance maintenance) {
        result.setOutputParameter(Constants.MW_ID, maintenance.getId().toString());
        // The request sends a single window, so the first returned window is taken as the one
        // created here.
        if (!maintenance.getWindows().isEmpty()) {
            result.setOutputParameter(Constants.TW_ID, maintenance.getWindows().get(0).getId().toString());
        }

    }

    /**
     * Create Maintenance Window request body.
     */
    private MaintenanceWindowRequest createMWRequestBody(Map<String, String> endpointProperties, Map<String, String> taskProperties) throws IOException,
            URISyntaxException {
        log.debug("Creating Maintenance Window Request Body...");
        String mwName = ASMUtils.appendTimeStamp(taskProperties.get(Constants.MW_NAME));

        // Boolean.parseBoolean returns true only for "true" in any letter case; null, blank or any
        // other text gives false.
        boolean persistent = Boolean.parseBoolean(taskProperties.get(Constants.PERSISTENT));
        Long folderId = extractMWFolderId(endpointProperties, taskProperties.get(Constants.MW_FOLDER));

        // Null here means there were no monitors or the lookup failed; either way monitorIds is
        // left unset on the request.
        List<Long> monitorIds = getAffectedMonitorIds(endpointProperties, taskProperties);

        // New maintenance windows always use DEFAULT_TIMEZONE, both for the time window and for
        // the request's own time zone.
        WindowRequest window = createWindowRequest(taskProperties.get(Constants.TIME_PERIOD), Constants.DEFAULT_TIMEZONE);

        MaintenanceWindowRequest request = new MaintenanceWindowRequest();
        request.setName(mwName);
        request.setTimeZone(Constants.DEFAULT_TIMEZONE);
        request.setPersistent(persistent);

        // A null folder id, from a blank name or non-numeric bracket content, leaves the folder
        // unset.
        if (null != folderId) {
            request.setFolderId(folderId);
        }

        if (CollectionUtils.isNotEmpty(monitorIds)) {
            request.setMonitorIds(monitorIds);
        }

        request.setWindows(Collections.singletonList(window));

        return request;
    }

    private WindowRequest createWindowRequest(String period, String timeZone) {
        log.debug("Creating Time Window Request Body...");
        WindowRequest window = new WindowRequest();
        window.setType("fixed");

        log.debug("Creating window with timezone: [{}] and taking into account 2 seconds of time which may pass between the maintenance window request.", timeZone);
        // Example: at 10:15:30.600 local time, adding 2 seconds gives 10:15:32.600, and truncation
        // gives 10:15:32.
        LocalDateTime date = LocalDateTime.now(ZoneId.of(timeZone)).plusSeconds(2).truncatedTo(ChronoUnit.SECONDS);

        // LocalDateTime.toString gives ISO text without an offset, and it drops the seconds when
        // they are zero, e.g. 10:15 rather than 10:15:00.
        window.setFrom(date.toString());
        // With period "30" and a start of 10:15:32, the end is 10:45:32; a blank or non-numeric
        // period makes the end equal the start.
        window.setTo(addMinutesToDate(date, period).toString());
        return window;
    }

    private LocalDateTime addMinutesToDate(LocalDateTime date, String period) {
        // isNumeric accepts only digits, so "-5" or "1.5" leave the date unchanged; a digit string
        // too large for a long makes parseLong throw NumberFormatException.
        if (StringUtils.isNotBlank(period) && StringUtils.isNumeric(period)) {
            return date.plusMinutes(Long.parseLong(period));
        }
        return date;
    }

    /**
     * Gets a list of affected monitor ids for maintenance window in creation.
     */
    private List<Long> getAffectedMonitorIds(Map<String, String> endpointProperties, Map<String, String> taskProperties) {
        // Any failure in the monitor lookup, including folder validation, is logged and swallowed,
        // so maintenance window creation still proceeds without monitors.
        try {
            List<ResourceIdNameResponse> monitorResponse = getAffectedMonitors(endpointProperties, taskProperties);

            if (CollectionUtils.isNotEmpty(monitorResponse)) {
                // Ids are deduplicated and sorted ascending, e.g. monitors with ids 7, 3, 7 give
                // [3, 7].
                return monitorResponse.stream().map(m -> m.getId()).distinct().sorted().collect(Collectors.toList());
            }

        } catch (Exception e) {
            log.error("An error occurred while trying to get affected monitor list: [{}]", e.getMessage(), e);
        }
        return null;
    }

    private List<ResourceIdNameResponse> getAffectedMonitors(Map<String, String> endpointProperties, Map<String, String> taskProperties) throws Exception {
        String monitorFolder = taskProperties.get(Constants.FOLDER_NAME);
        // The folder is validated before the monitor list is normalised; an exception here
        // propagates to getAffectedMonitorIds, which catches it.
        Long folderId = ASMUtils.validateAndGetFolderId(endpointProperties, monitorFolder);

        String monitors = taskProperties.get(Constants.MONITOR_NAME);

        if (StringUtils.isNotBlank(monitors)) {
            // Example: "web , db,  api" becomes "web,db,api", so names are split on bare commas.
            monitors = monitors.replaceAll("\\s*,\\s*", ","); // Trim whitespaces before and after commas(,)
        }

        // These branches only log which combination was given; the same lookup call follows in
        // every case.
        if (StringUtils.isBlank(monitorFolder) && StringUtils.isBlank(monitors)) {
            log.debug("There are no affected monitors specified for the maintenance window in creation...");
        } else if (StringUtils.isNoneBlank(monitorFolder, monitors)) {
            log.debug("Check if the specified monitors: [{}] belong to the specified folder: [{}]", monitors, monitorFolder);
        } else if (StringUtils.isBlank(monitors) && StringUtils.isNotBlank(monitorFolder)) {
            log.debug("All monitors in specified folder: [{}] will be affected by the maintenance window in creation...", monitorFolder);
        } else {
            log.debug("Monitors specified: [{}] will be affected by maintenance window in creation...", monitors);
        }

        // Both the folder id and the normalised monitor list, either of which may be null or
        // blank, are handed to the shared lookup.
        return ASMUtils.getRequiredMonitorDetails(endpointProperties, folderId, monitors);
    }

    /**
     * Extract Maintenance Window Folder id.
     */
    private Long extractMWFolderId(Map<String, String> endpointProperties, String folderName) throws IOException, URISyntaxException {
        // A blank folder name means no folder, and null is returned.
        if (StringUtils.isNotBlank(folderName)) {
            if (folderName.contains("[") && folderName.contains("]")) {
                // Example: "Ops [42]" gives "42" and then 42; bracket content that is not all
                // digits falls through to return null.
                folderName = folderName.substring(folderName.indexOf("[") + 1, folderName.indexOf("]")).trim();

                if (StringUtils.isNumeric(folderName)) {
                    return Long.parseLong(folderName);
                }
            } else {
                // Without brackets, the name is looked up on the server and matched
                // case-insensitively; a non-empty result without a match throws, while an empty or
                // null result returns null.
                List<MaintenanceFolder> folders = DynamicValuesUtil.getMaintenanceFolders(endpointProperties, folderName);

                if (CollectionUtils.isNotEmpty(folders)) {
                    for (MaintenanceFolder folder : folders) {
                        if (folder.getName().equalsIgnoreCase(folderName)) {
                            log.debug("Returning Maintenance Window folder Id: [{}] for input folder name: [{}]", folder.getId(), folderName);
                            return folder.getId();
                        }
                    }
                    String errorMsg = String.format("Input Maintenance Window Folder: [%s] didn't find any match!", folderName);
                    log.error(errorMsg);
                    throw new ASMPluginException(errorMsg);
                }
            }
        }
        return null;
    }
}
