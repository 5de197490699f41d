/*
 * Implements monitor tasks against a REST monitoring service: activating or deactivating monitors
 * chosen by folder, name or tag, running rule checks one monitor per call, and updating a
 * monitor's settings. Each public task first resolves its input to id/name pairs, through ASMUtils
 * lookups or a GET on monitors by tag, then sends PUT or GET requests whose URLs ClientUtil
 * builds, each over an AsmRestEasy client that try-with-resources closes. A state change sends one
 * PUT that carries all distinct ids and folds the per-monitor replies into one HTML status
 * message. Rule checks keep their resolved monitor list in the execution context as "id:name"
 * text, so later calls with the same context reuse it instead of querying again.
 */
package com.ca.cdd.plugins.asm.services.impl;

import com.ca.cdd.plugins.asm.dto.MonitorResponse;
import com.ca.cdd.plugins.asm.exceptions.ASMPluginException;
import com.ca.cdd.plugins.asm.services.MonitorsService;
import com.ca.cdd.plugins.asm.utils.ASMUtils;
import com.ca.cdd.plugins.asm.utils.AsmRestEasy;
import com.ca.cdd.plugins.asm.utils.ClientUtil;
import com.ca.cdd.plugins.asm.utils.Constants;
import com.ca.cdd.plugins.asm.utils.RuleCheckMonitorUtils;
import com.ca.cdd.plugins.shared.utils.JsonUtils;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.ResourceIdNameResponse;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state besides the static logger, so one instance can serve concurrent calls as
 * far as this code goes.
 */
public class MonitorsServiceImpl implements MonitorsService {

  private static final Logger logger = LoggerFactory.getLogger(MonitorsServiceImpl.class);

  /**
   * Resolves the target monitors from an optional folder and an optional comma-separated name
   * list, then changes their state with a single PUT. If neither input is given it reports success
   * without contacting the service.
   */
  @Override
  public ExternalTaskResult activateOrDeactivateMonitors(Map<String, String> endpointProperties,
                                                         Map<String, String> taskProperties,
                                                         Map<String, String> executionContext)
      throws Exception {

    String folderName = taskProperties.get(Constants.FOLDER_NAME);
    String monitors = taskProperties.get(Constants.MONITOR_NAME);
    String activateOrDeactivate = taskProperties.get(Constants.ACTIVATE_OR_DEACTIVATE);
    // With both inputs blank the task finishes as a success whose detail is only the header, for
    // example "Deactivation response for monitor(s):".
    if (StringUtils.isBlank(folderName) && StringUtils.isBlank(monitors)) {
      logger.debug("Both task inputs, Folder name and monitors, are empty, none of the monitors will be changed.");
      // Only a case-insensitive "Activate" selects activation; any other value, null included, is
      // reported as deactivation, and changeMonitorState makes the same choice.
      String monitorState = "Activate".equalsIgnoreCase(activateOrDeactivate) ? "Activation" : "Deactivation";
      String detailedStatus = String.format("%s response for monitor(s):", monitorState);
      logger.info(detailedStatus);
      return ExternalTaskResult.createResponseForFinished(Constants.SUCCESS, detailedStatus);
    }
    // folderId may come back null, for example when no folder name is given, and the later null
    // checks and the failure message depend on it.
    Long folderId = ASMUtils.validateAndGetFolderId(endpointProperties, folderName);
    // Stays empty unless both names and a folder are given, so by default no input name is ever
    // reported as missing from a folder.
    List<String> inputMonitorsNotInSpecifiedFolder = Collections.emptyList();
    if (StringUtils.isNotBlank(monitors)) {
      // Strips whitespace around each comma, so "A , B" becomes "A,B" and the later split on ","
      // yields exact names; spaces at the very start or end of the input are kept.
      monitors = monitors.replaceAll("\\s*,\\s*", ",");
      logger.debug("Monitors to {}: [{}]", activateOrDeactivate, monitors);
    }
    // monitors may still be null here when only a folder was given.
    List<ResourceIdNameResponse> monitorResponse =
        ASMUtils.getRequiredMonitorDetails(
            endpointProperties,
            folderId,
            monitors);
    // An empty result ends the task as a failure, with a message that names the folder only when a
    // folder id was resolved.
    if (CollectionUtils.isEmpty(monitorResponse)) {
      return createResponseForFailed(folderName, folderId);
    }
    if (StringUtils.isNotBlank(monitors) && null != folderId) {
      // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList that
      // markMonitorsNotInFolder can change. Whatever names remain in it afterwards are reported as
      // "does not exist in the given folder" and make the task fail.
      inputMonitorsNotInSpecifiedFolder = new ArrayList<>(Arrays.asList(monitors.split(",")));
      ASMUtils.markMonitorsNotInFolder(folderId, monitorResponse, inputMonitorsNotInSpecifiedFolder);

    }
    // Sorting by name fixes the order of the lines in the final status message, since
    // prepareResultResponse walks this list.
    ASMUtils.sortByName(monitorResponse);
    return changeMonitorState(monitorResponse, inputMonitorsNotInSpecifiedFolder, activateOrDeactivate,
        endpointProperties);
  }

  /**
   * Same state change as activateOrDeactivateMonitors, but the targets are every monitor that
   * carries any of the comma-separated tags.
   */
  @Override
  public ExternalTaskResult activateOrDeactivateMonitorsByTags(Map<String, String> endpointProperties,
                                                               Map<String, String> taskProperties,
                                                               Map<String, String> executionContext)
      throws Exception {

    String activateOrDeactivate = taskProperties.get(Constants.ACTIVATE_OR_DEACTIVATE);
    String tags = taskProperties.get(Constants.TAGS);
    List<ResourceIdNameResponse> taggedMonitors = getTaggedMonitors(endpointProperties, tags);
    // A blank tag input also lands here, because getTaggedMonitors returns an empty list for it.
    if (CollectionUtils.isEmpty(taggedMonitors)) {
      return ExternalTaskResult.createResponseForFailure(Constants.FAILED,
          String.format("No monitor tagged by: [%s] at the configured system.", tags));
    }
    // No folder applies to tag selection, so no input name can be reported as missing.
    return changeMonitorState(taggedMonitors, Collections.emptyList(), activateOrDeactivate, endpointProperties);
  }

  /**
   * Splits the tag input on commas with the surrounding whitespace removed, so " web , api " gives
   * "web" and "api"; a blank input returns an empty list without any request.
   */
  private List<ResourceIdNameResponse> getTaggedMonitors(Map<String, String> endpointProperties,
                                                         String tags) throws URISyntaxException {
    if (StringUtils.isBlank(tags)) {
      return Collections.emptyList();
    }
    return retrieveMonitorsByTags(endpointProperties, Arrays.asList(tags.split("\\s*,\\s*")));
  }

  /**
   * Picks the failure message by whether a folder was resolved, not by whether a folder name was
   * typed.
   */
  private ExternalTaskResult createResponseForFailed(String folderName,
                                                     Long folderId) {
    if (null != folderId) {
      return ExternalTaskResult.createResponseForFailure(Constants.FAILED,
                              String.format("No monitor exists in the given folder: [%s].", folderName));
    }
    return ExternalTaskResult.createResponseForFailure(Constants.FAILED,
        "No monitor exists at the configured system.");
  }

  /**
   * Sends all selected monitors in one PUT and turns the per-monitor replies into the task result.
   */
  private ExternalTaskResult changeMonitorState(List<ResourceIdNameResponse> monitorResponse,
                                                List<String> inputMonitorsNotInSpecifiedFolder,
                                                String activateOrDeactivate,
                                                Map<String, String> endpointProperties) {
    logger.debug("Start {} [{}] monitors: [{}]...",
                                        activateOrDeactivate,
                                        monitorResponse.size(),
                                        monitorResponse.stream().map(m -> m.getName())
                                          .collect(Collectors.joining(",")));
    Map<String, String> queryParams = new HashMap<String, String>();
    // Ids are made distinct and sorted as strings, so monitors with ids 12, 3 and 3 (duplicates
    // arise when several tags hit the same monitor) give "12,3" rather than "3,12,3".
    String distinctMonitorIds = monitorResponse.stream().map(m -> m.getId().toString())
                                               .distinct().sorted().collect(Collectors.joining(","));

    queryParams.put("monitor", distinctMonitorIds);
    List<MonitorResponse> response;
    // Any request or parsing failure becomes a failed task result here instead of an exception, so
    // the caller always receives a result.
    try {
      response = "Activate".equalsIgnoreCase(activateOrDeactivate)
          ? executePutRequest(endpointProperties, "monitors/activate", queryParams)
          : executePutRequest(endpointProperties, "monitors/deactivate", queryParams);
    } catch (Exception e) {
      String errorMsg = String.format("An error occurred while trying to change monitor state: [%s]", e.getMessage());
      logger.error(errorMsg, e);
      return ExternalTaskResult.createResponseForFailure(Constants.FAILED, errorMsg);
    }
    return prepareResultResponse(monitorResponse, inputMonitorsNotInSpecifiedFolder, response,
        "Activate".equalsIgnoreCase(activateOrDeactivate) ? "Activation" : "Deactivation");
  }

  /**
   * Perform Rule check for one single monitor
   */
  @Override
  public ExternalTaskResult ruleCheck(Map<String, String> endpointProperties,
                                      Map<String, String> taskProperties,
                                      Map<String, String> executionContext)
      throws Exception {
    // A null context is replaced by an empty map so that the put below cannot fail; monitors saved
    // then live only in that local map.
    if (null == executionContext) {
      executionContext = new HashMap<>();
    }
    String monitorNames = taskProperties.get(Constants.MONITOR_NAME);
    String monitorsNameWithId = executionContext.get(Constants.MONITORS_NAME_WITH_ID);
    List<ResourceIdNameResponse> inputMonitors;
    List<ResourceIdNameResponse> uniqueMonitors = Collections.emptyList();
    // The first call resolves monitors from names, or from tags when no names are given; once the
    // context holds the saved list, the input properties are no longer consulted.
    if (StringUtils.isBlank(monitorsNameWithId)) {
      if (StringUtils.isNotBlank(monitorNames)) {
        monitorNames = monitorNames.replaceAll("\\s*,\\s*", ",");
        // Full-match lookup throws ASMPluginException when any single name has no match, so the
        // whole rule check stops before any monitor is checked.
        inputMonitors = getAssociatedMonitorsFullMatch(endpointProperties, monitorNames);
      } else {
        logger.debug("Processing Rule check by tags...");
        inputMonitors = getTaggedMonitors(endpointProperties, taskProperties.get(Constants.TAGS));
      }
      // When nothing resolves, uniqueMonitors stays empty and nothing is saved, so the next call
      // repeats the lookup.
      if (CollectionUtils.isNotEmpty(inputMonitors)) {
        uniqueMonitors = RuleCheckMonitorUtils.getUniqueMonitors(inputMonitors);
        // Each entry is stored as "id:name", for example "42:Home page". reformMonitorsFromContext
        // splits entries at a "," followed by the next "id:", and each entry at its first ":", so
        // names may hold both.
        String monitorDetailsToBeSaved = uniqueMonitors.stream()
                          .map(m -> m.getId() + ":" + m.getName().trim())
                          .collect(Collectors.joining(","));
        logger.debug("Saving monitors: [{}] to execution context.", monitorDetailsToBeSaved);
        executionContext.put(Constants.MONITORS_NAME_WITH_ID, monitorDetailsToBeSaved);
      }
    } else {
      // The context text was written by this method on an earlier call, so it is trusted to follow
      // the "id:name" format.
      uniqueMonitors = reformMonitorsFromContext(monitorsNameWithId);
    }
    return processMonitors(executionContext, endpointProperties, taskProperties, uniqueMonitors);
  }

  /**
   * Transform the content in execution context to a List of ResourceIdNameResponse
   *
   * @param monitorsNameWithId comma separated "id:name" entries
   * @return List of ResourceIdNameResponse
   */
  private List<ResourceIdNameResponse> reformMonitorsFromContext(String monitorsNameWithId) {
    // For example "42:Home, page,7:Login" splits into "42:Home, page" and "7:Login", because only
    // the second comma is followed by digits and a colon.
    return Arrays.stream(monitorsNameWithId.split(",(?=\\d+:)"))
                  .map(monitor -> {
                    // The limit of 2 keeps any later colons in the name, so "7:a:b" gives id 7 and
                    // name "a:b"; a non-numeric id makes Long.parseLong throw
                    // NumberFormatException.
                    String[] parts = monitor.split(":", 2);
                    ResourceIdNameResponse response = new ResourceIdNameResponse();
                    response.setId(Long.parseLong(parts[0]));
                    response.setName(parts[1].trim());
                    return response;
                  }).collect(Collectors.toList());
  }

  /**
   * Retrieve the associated monitor instances with the input monitor names,
   * queried with the `full` match mode.
   *
   * @param endpointProperties endpoint properties
   * @param monitors           comma separated monitor names to be retrieved
   * @return List of ResourceIdNameResponse
   */
  private List<ResourceIdNameResponse> getAssociatedMonitorsFullMatch(Map<String, String> endpointProperties,
                                                                     String monitors) throws IOException {
    // One lookup request is sent per name, in input order, and every match for every name is kept,
    // so the list can hold the same monitor more than once.
    List<String> inputMonitorNames = Arrays.stream(monitors.split(",")).collect(Collectors.toList());
    List<ResourceIdNameResponse> associatedMonitors = new ArrayList<>(inputMonitorNames.size());
    for (String inputMonitor : inputMonitorNames) {
      JSONObject json = ASMUtils.getMonitorsByName(endpointProperties, inputMonitor, Constants.NAME_MATCH_TYPE_FULL);
      List<ResourceIdNameResponse> monitorsMatched =
          JsonUtils.listFromJson(json, "$.result[*]", null, ResourceIdNameResponse.class);
      if (CollectionUtils.isEmpty(monitorsMatched)) {
        String errorMsg = String.format("Specified monitor: [%s] doesn't exist. Please check your inputs.",
                                        inputMonitor);
        logger.error(errorMsg);
        throw new ASMPluginException(errorMsg);
      }
      for (ResourceIdNameResponse nameIdResponse : monitorsMatched) {
        logger.debug("Found associated monitor: [{}]->[{}].", nameIdResponse.getId(), nameIdResponse.getName());
        associatedMonitors.add(nameIdResponse);
      }
    }
    return associatedMonitors;
  }

  /**
   * Sends one GET on monitors per tag with a tag query parameter and concatenates the results in
   * tag order, without removing monitors that carry several of the tags.
   */
  private List<ResourceIdNameResponse> retrieveMonitorsByTags(Map<String, String> endpointProperties, List<String> tagList)
      throws URISyntaxException {
    List<ResourceIdNameResponse> taggedMonitors = new ArrayList<>();
    logger.debug("Retrieving Monitors associated with input tags: {}", tagList);
    for (String tag : tagList) {
      Map<String, String> queryParams = new HashMap<>();
      queryParams.put("tag", tag);
      String url = ClientUtil.getUrl(endpointProperties, "monitors", queryParams);
      try (AsmRestEasy asmRestEasy = ClientUtil.getASMClient(endpointProperties, url)) {
        String response = ClientUtil.addAuthentication(endpointProperties, asmRestEasy.getClient())
            .get(JSONArray.class).toJSONString();
        logger.debug("Response: {}", response);
        // The service returns a bare JSON array, so it is wrapped as {"result": [...]} to reuse
        // the "$.result[*]" path that the name lookups also use.
        JSONObject object = (JSONObject) new JSONParser().parse("{ \"result\": " + response + "}");
        List<ResourceIdNameResponse>
            monitors = JsonUtils.listFromJson(object, "$.result[*]", null, ResourceIdNameResponse.class);
        logger.debug("[{}] tagged monitors found: [{}].",
                                        monitors.size(),
                                        monitors.stream().map(m -> m.getName())
                                                        .collect(Collectors.joining(",")));
        taggedMonitors.addAll(monitors);
      } catch (Exception e) {
        String errorMsg = String.format("An error occurred while trying to retrieve monitor by tags: %s. " +
            "Error is: [%s].", tagList, e.getMessage());
        logger.error(errorMsg, e);
        throw new ASMPluginException(errorMsg);
      }
    }
    return taggedMonitors;
  }


  /**
   * Checks one monitor per call: RuleCheckMonitorUtils chooses which of the monitors is still
   * unchecked using the execution context, and then builds the task result from the check
   * response.
   */
  private ExternalTaskResult processMonitors(Map<String, String> executionContext,
                                             Map<String, String> endpointProperties,
                                             Map<String, String> taskProperties,
                                             List<ResourceIdNameResponse> monitors) throws IOException {
    ResourceIdNameResponse monitor = RuleCheckMonitorUtils.getUncheckedMonitor(executionContext, monitors);
    logger.debug("Rule-check initiated for monitor: [{}:{}]", monitor.getId(), monitor.getName());
    JSONObject response = ruleCheckMonitor(endpointProperties, monitor.getId().toString(), monitor.getName());
    return RuleCheckMonitorUtils.processResponse(endpointProperties, taskProperties, monitors, executionContext,
        monitor.getName(), response);
  }

  /**
   * Run the rule check of a single monitor.
   */
  public static JSONObject ruleCheckMonitor(Map<String, String> endpointProperties,
                                            String monitorId, String monitorName) {
    try {
      String url = ClientUtil.getUrl(endpointProperties, String.format("check/%s", monitorId), null);
      try (AsmRestEasy asmRestEasy = ClientUtil.getASMClient(endpointProperties, url)) {
        return ClientUtil.addAuthentication(endpointProperties, asmRestEasy.getClient()).get(JSONObject.class);
      }
    } catch (Exception e) {
      String errorMsg = String.format("An error occurred while trying to rule check monitor: [%s:%s]. Error is: [%s]",
          monitorId, monitorName, e.getMessage());
      logger.error(errorMsg, e);
      throw new ASMPluginException(errorMsg);
    }
  }

  /**
   * @param allMonitorsResponse            All Monitors list
   * @param inputMonitorsNotInTheFolder    Monitors doesn't exist in the given folder name
   * @param changeMonitorResponse          Responses of the state change request
   * @param action                         Changing state
   * @return detailed status information
   */
  private ExternalTaskResult prepareResultResponse(List<ResourceIdNameResponse> allMonitorsResponse,
                                                   List<String> inputMonitorsNotInTheFolder,
                                                   List<MonitorResponse> changeMonitorResponse,
                                                   String action) {
    // monitorsResponses collects one "name: status-message" line per monitor whose id appears in
    // the replies; monitorsStatuses records only failures.
    List<String> monitorsResponses = new ArrayList<String>();
    List<Boolean> monitorsStatuses = new ArrayList<Boolean>();

    allMonitorsResponse.forEach(allMonitorsResponseObj -> {
      changeMonitorResponse.forEach(changeMonitorResponseObj -> {
        // Pairs are matched by id, so a monitor with no reply contributes no line, and a reply
        // whose id is not in the list is not shown.
        if (allMonitorsResponseObj.getId().equals(changeMonitorResponseObj.getId())) {
          monitorsResponses.add(allMonitorsResponseObj.getName() + ": "
                                    + changeMonitorResponseObj.getStatus() + "-" + changeMonitorResponseObj.getMessage());
        }
        // Runs for every pair, not only matching ones, so any reply other than 200 or 207 marks
        // the whole task failed. For example, replies {1: 200} and {2: 500} give lines "A:
        // 200-..." and "B: 500-..." and a failed result.
        if (!(changeMonitorResponseObj.getStatus().equals(200L)
            || changeMonitorResponseObj.getStatus().equals(207L))) {
          monitorsStatuses.add(false);
        }
      });
    });
    // Names left over from the folder check are appended after the monitor lines.
    inputMonitorsNotInTheFolder.forEach(monitor ->
                                            monitorsResponses.add(monitor + ": does not exist in the given folder"));
    // Lines are joined with HTML <br/> tags, so the detail text is meant to be shown as HTML.
    String detailedStatus = action + " response for monitor(s):<br/><br/>"
        + monitorsResponses.stream().collect(Collectors.joining("<br/>"));
    logger.info("Detailed Status: {}", detailedStatus);
    // Success needs both that no reply failed and that every input name was found in the folder.
    if (!monitorsStatuses.contains(false) && inputMonitorsNotInTheFolder.isEmpty()) {
      return ExternalTaskResult.createResponseForFinished(Constants.SUCCESS, detailedStatus);
    }
    return ExternalTaskResult.createResponseForFailure(Constants.FAILED, detailedStatus);
  }

  /**
   * Sends a PUT with no body; the ids travel as the "monitor" query parameter, for example
   * monitor=12,3. Each entry of the body's data.responses array becomes one MonitorResponse.
   */
  private List<MonitorResponse> executePutRequest(Map<String, String> endpointProperties,
                                                  String extension,
                                                  Map<String, String> queryParams) throws Exception {
    String url = ClientUtil.getUrl(endpointProperties, extension, queryParams);
    try (AsmRestEasy asmRestEasy = ClientUtil.getASMClient(endpointProperties, url)) {
      JSONObject response = ClientUtil.addAuthentication(endpointProperties, asmRestEasy.getClient())
          .put(null, JSONObject.class);
      logger.debug("Response [{}]: [{}]", extension, response);
      return JsonUtils.listFromJson(response, "$.data.responses[*]", null, MonitorResponse.class);
    }
  }

  /**
   * Sends the settings string as a JSON body. A null Response makes it return null, which
   * processMonitorUpdate reports as a failure.
   */
  private MonitorResponse executeUpdateMonitorRequest(Map<String, String> endpointProperties,
                                                  String extension,
                                                  String monitorSettings) throws Exception {
    String url = ClientUtil.getUrl(endpointProperties, extension, Collections.emptyMap());
    try (AsmRestEasy asmRestEasy = ClientUtil.getASMClient(endpointProperties, url)) {
      Response response = ClientUtil.addAuthentication(endpointProperties, asmRestEasy.getClient())
                                             .put(Entity.json(monitorSettings));
      if (null == response) {
        return null;
      }
      // The body is read before the status check so that an error message can include the
      // service's reply.
      final String jsonResponse = response.readEntity(JSONObject.class).toJSONString();
      logger.debug("Response returned: [{}]", jsonResponse);
      // Only 200 counts as success here, unlike the state change replies, where 207 is also
      // accepted.
      if (response.getStatus() != 200) {
        final String errorMsg = String.format("[%s] %s", response.getStatus() + " " + response.getStatusInfo(),
                                              jsonResponse);
        logger.error(errorMsg);
        throw new ASMPluginException(errorMsg);
      }
      // The whole reply object, path "$", is mapped to a single MonitorResponse.
      return JsonUtils.objectFromJson(jsonResponse, "$", null, MonitorResponse.class);
    }
  }

  /**
   * Update the settings of an existing monitor.
   *
   * @param endpointProperties          endpoint properties
   * @param taskProperties              task input properties
   * @return                            result of the task in ExternalTaskResult
   */

  @Override
  public ExternalTaskResult updateMonitor(Map<String, String> endpointProperties,
                                          Map<String, String> taskProperties) throws Exception {

    // Accepts either a plain monitor name or "name[id]"; only the plain form needs a lookup
    // request.
    final String monitors = ASMUtils.getProperty(taskProperties.get(Constants.MONITOR_NAME));
    String monitorName;
    String monitorId;
    // Both brackets must be present; an input with only one of them is treated as a plain name and
    // looked up as it stands.
    if (StringUtils.isNotBlank(monitors) && monitors.contains("[") && monitors.contains("]")) {
      //for single monitor update, input monitor name surrounded by '[]' with its id, e.g. demoContainer[123]
      monitorName = ASMUtils.extractValueBeforeBrackets(monitors);
      monitorId = ASMUtils.extractValueInBrackets(monitors);
    } else {
      monitorName = monitors;
      JSONObject json = ASMUtils.getMonitorsByName(endpointProperties, monitorName, Constants.NAME_MATCH_TYPE_FULL);
      List<ResourceIdNameResponse> matchingMonitors =
          JsonUtils.listFromJson(json, "$.result[*]", null, ResourceIdNameResponse.class);
      // Throws ASMPluginException when no candidate matches, so a lookup failure leaves this
      // method as an exception rather than as a failed result.
      monitorId = getAssociatedMonitorId(monitorName, matchingMonitors);
    }
    String monitorSettings = ASMUtils.getProperty(taskProperties.get(Constants.MONITOR_SETTINGS));
    return processMonitorUpdate(endpointProperties, monitorName, monitorId, monitorSettings);
  }

  /**
   * Find the id of the first monitor whose name matches the input monitor name
   *
   * @param monitorName   input monitor name
   * @param monitors      candidate monitors
   * @return              id of the matching monitor
   */
  private static String getAssociatedMonitorId(String monitorName, List<ResourceIdNameResponse> monitors) {
    for (ResourceIdNameResponse idNameResponse : monitors) {
      if (idNameResponse.getName().equalsIgnoreCase(monitorName) && idNameResponse.getId() != null) {
        // The id string is built from the Long value, so "123" is embedded directly in the
        // monitors/123 update path.
        String monitorID = idNameResponse.getId().toString().trim();
        logger.debug("Associated Monitor ID found: [{}] with input monitor: [{}].", monitorID, monitorName);
        return monitorID;
      }
    }
    String errorMsg =
        String.format("Invalid Monitor Name: [%s] provided, No associated Monitor ID found!", monitorName);
    logger.error(errorMsg);
    throw new ASMPluginException(errorMsg);
  }

  /**
   * Process update monitor request
   *
   * @param endpointProperties            endpoint properties
   * @param monitorName                   name of the monitor
   * @param monitorId                     id of the monitor
   * @param monitorSettings               settings of the monitor
   * @return                              detail response of the monitor update
   */
  private ExternalTaskResult processMonitorUpdate(Map<String, String> endpointProperties,
                                                           String monitorName,
                                                           String monitorId,
                                                           String monitorSettings) {
    logger.debug("Start update monitor: [{}] with settings: [{}].", monitorName, monitorSettings);
    try {
      MonitorResponse response =
          executeUpdateMonitorRequest(endpointProperties, String.format("monitors/%s", monitorId),
              monitorSettings);
      if (null == response) {
        return ExternalTaskResult.createResponseForFailure(Constants.FAILED, "Response returend is NULL!");
      }
      // The success detail puts the monitor name in brackets before the service's message, for
      // example "[demoContainer] " followed by that message.
      return ExternalTaskResult.createResponseForFinished(Constants.SUCCESS, String.format("[%s] %s",
          monitorName, response.getMessage()));
    } catch (Exception e) {
      String errorMsg = String.format("An error occurred while trying to update monitor settings: [%s]", e.getMessage());
      logger.error(errorMsg, e);
      return ExternalTaskResult.createResponseForFailure(Constants.FAILED, errorMsg);
    }
  }
}
