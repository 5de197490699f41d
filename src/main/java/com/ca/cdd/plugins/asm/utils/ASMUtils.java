package com.ca.cdd.plugins.asm.utils;

import com.ca.cdd.plugins.asm.dto.ErrorResponse;
import com.ca.cdd.plugins.asm.dto.Maintenance;
import com.ca.cdd.plugins.asm.exceptions.ASMPluginException;
import com.ca.cdd.plugins.shared.utils.JsonUtils;
import com.ca.rp.plugins.dto.model.ResourceIdNameResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.Criteria;
import com.jayway.jsonpath.Filter;

import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for the monitor REST API. List queries return their items wrapped under a
 * "result" key so JsonPath can address them.
 */
public class ASMUtils {

  /** Logger for this class. */
  private static final Logger logger = LoggerFactory.getLogger(ASMUtils.class);

  /** The object mapper */
  public static final ObjectMapper mapper = new ObjectMapper();

  /**
   * Returns a list of json objects that match the filter find in the result array.
   *
   * @param jsonValue a json object
   * @param filterByName a filter
   * @param responseClass The Response Class type.
   * @param <T> The response type.
   * @return A list of json objects
   * @throws Exception If reading the json fails
   */
  public static <T> List<T> getItemsWithNameEquals(
      JSONObject jsonValue, String filterByName, Class<T> responseClass) throws Exception {

    // The filter stays null on the unfiltered path. With a name, the "?" in "$.result[?]" is bound
    // to an exact match on "name". A null filterByName returns every item.
    Filter filter = null;
    if (filterByName != null) {
      filter = Filter.filter(Criteria.where("name").eq(filterByName));
      logger.debug("Filtering response by name: [{}]", filterByName);
      return JsonUtils.listFromJson(jsonValue, "$.result[?]", filter, responseClass);
    }
    return JsonUtils.listFromJson(jsonValue, "$.result[*]", filter, responseClass);
  }

  /**
   * Sort a list of ResourceIdNameResponse by the name field, ignoring case.
   *
   * @param listResponse list of ResourceIdNameResponse to be sorted
   */
  public static void sortByName(List<ResourceIdNameResponse> listResponse) {
    // Sorts the given list in place, so it must be modifiable. Every element needs a non-null
    // name, because compareToIgnoreCase is called on both sides.
    Comparator<ResourceIdNameResponse> compareByName =
        (ResourceIdNameResponse res1, ResourceIdNameResponse res2) ->
            res1.getName().compareToIgnoreCase(res2.getName());
    Collections.sort(listResponse, compareByName);
  }

  /**
   * Gets the required monitor details
   *
   * @param endpointProperties The endpoint properties
   * @param folderId The folder Id
   * @param inputMonitors input monitors
   * @return The required monitors
   * @throws Exception If getting the monitors fails
   */
  public static List<ResourceIdNameResponse> getRequiredMonitorDetails(
      Map<String, String> endpointProperties, Long folderId, String inputMonitors)
      throws Exception {
    // The result is never null. It is empty when inputMonitors is blank and folderId is null.
    List<ResourceIdNameResponse> listResponse = new ArrayList<>();
    JSONObject matchingMonitorJson;
    List<ResourceIdNameResponse> monitorsMatched;

    if (StringUtils.isNotBlank(inputMonitors)) {
      // Each comma-separated entry is sent untrimmed as its own "full" match query. An empty entry
      // such as the middle one in "a,,b" carries no name, so that query returns all monitors, in
      // the folder or overall. A monitor matched by two entries is added twice.
      List<String> inputMonitorList = new ArrayList<>(Arrays.asList(inputMonitors.split(",")));

      for (String inputMonitor : inputMonitorList) {
        matchingMonitorJson =
            getMonitorsMatched(endpointProperties, inputMonitor, folderId, Constants.NAME_MATCH_TYPE_FULL);
        monitorsMatched =
            JsonUtils.listFromJson(
                matchingMonitorJson, "$.result[*]", null, ResourceIdNameResponse.class);

        for (ResourceIdNameResponse nameIdResponse : monitorsMatched) {
          logger.debug(
              "Found matching monitor: [{}]->[{}].",
              nameIdResponse.getId(),
              nameIdResponse.getName());
          listResponse.add(nameIdResponse);
        }
      }
    } else if (null != folderId) {
      // With no input names but a folder, every monitor in that folder is returned.
      logger.debug("Input monitors are not provided...Getting all monitors in folder: [{}].", folderId);

      JSONObject monitorsInFolder = getMonitorsByFolder(endpointProperties, folderId);

      monitorsMatched =
              JsonUtils.listFromJson(
                      monitorsInFolder, "$.result[*]", null, ResourceIdNameResponse.class);

      for (ResourceIdNameResponse nameIdResponse : monitorsMatched) {
        logger.debug(
                "Found matching monitor: [{}]->[{}].",
                nameIdResponse.getId(),
                nameIdResponse.getName());
        listResponse.add(nameIdResponse);
      }
    }

    return listResponse;
  }

  /**
   * Get the monitor by name
   *
   * @param endpointProperties Endpoint properties
   * @param matchType either full or one of the search static definitions
   * @param monitorName the monitor name
   * @return Json object
   */
  public static JSONObject getMonitorsByName(
          Map<String, String> endpointProperties, String monitorName, String matchType) {
    // A blank monitorName adds no name parameters, so the request lists all monitors.
    logger.info("Fetching monitors by name {} match to the value: [{}].", matchType, monitorName);

    Map<String, String> queryParams = new HashMap<>();

    if(StringUtils.isNotBlank(monitorName)) {
      queryParams.put(Constants.NAME_MATCH_TYPE_KEY, matchType);
      queryParams.put("name", monitorName);
    }

    try {
      JSONObject object = getResponse(endpointProperties, "monitors", queryParams);
      logger.trace("Retrieved Monitors: [{}]", object);
      return object;
    } catch (Exception e) {
      String errorMsg =
              String.format(
                      "An error occurred while trying to fetch monitors by name %s"
                              + " match to the value: [%s]. Error is: [%s]",
                      matchType,
                      monitorName,
                      e.getMessage());
      // Any failure, including an ASMPluginException from the response filter, is rewrapped with
      // only its message. The cause is logged here but not chained.
      logger.error(errorMsg, e);
      throw new ASMPluginException(errorMsg);
    }
  }

  /**
   * Get monitors matched by either name or folder
   * @param endpointProperties Endpoint properties
   * @param monitorName the monitor name
   * @param folderId the folder id
   * @param matchType either full or one of the search static definitions
   * @return the json object
   */
  public static JSONObject getMonitorsMatched(
          Map<String, String> endpointProperties, String monitorName, Long folderId, String matchType) {
    // A null folderId is the only thing that drops the folder restriction.
    if(null == folderId) {
      return getMonitorsByName(endpointProperties, monitorName, matchType);
    }
    return getMonitorsByNameAndFolder(endpointProperties, monitorName, folderId, matchType);
  }

  /**
   * Get the monitor by folder
   *
   * @param endpointProperties Endpoint properties
   * @param folderId folder id
   * @return Json object
   */
  public static JSONObject getMonitorsByFolder(Map<String, String> endpointProperties, Long folderId) {
    Map<String, String> queryParams = new HashMap<>();
    // String.valueOf turns a null folderId into the text "null". Callers in this class pass it
    // only when non-null.
    queryParams.put("folderId", String.valueOf(folderId));

    try {
      JSONObject object = getResponse(endpointProperties, "monitors", queryParams);
      logger.trace("Retrieved monitors in folder {} -> [{}]", folderId, object);
      return object;
    } catch (Exception e) {
      String errorMsg =
              String.format(
                      "An error occurred while trying to fetch monitors in folder: [%s]. Error is: [%s]",
                      folderId,
                      e.getMessage());
      throw new ASMPluginException(errorMsg);
    }
  }

  /**
   * Gets the monitor by name and folder
   *
   * @param endpointProperties Endpoint properties
   * @param matchType either full or one of the search static definitions
   * @param monitorName the monitor name
   * @param folderId the folder id
   * @return the json object
   */
  public static JSONObject getMonitorsByNameAndFolder(
      Map<String, String> endpointProperties, String monitorName, Long folderId, String matchType) {
    Map<String, String> queryParams = new HashMap<>();
    queryParams.put("folderId", String.valueOf(folderId));

    if(StringUtils.isNotBlank(monitorName)) {
      queryParams.put(Constants.NAME_MATCH_TYPE_KEY, matchType);
      queryParams.put("name", monitorName);
    }

    logger.debug(debugMessageForMatchMonitors(monitorName, folderId, matchType));

    try {
      JSONObject object = getResponse(endpointProperties, "monitors", queryParams);
      logger.trace("Retrieved monitors for {} -> [{}]", debugMessageForMatchMonitors(monitorName, folderId, matchType), object);
      return object;
    } catch (Exception e) {
      String errorMsg =
          String.format(
              "An error occurred while trying to %s. Error is: [%s]", debugMessageForMatchMonitors(monitorName, folderId, matchType),
              e.getMessage());
      throw new ASMPluginException(errorMsg);
    }
  }

  /**
   * Gets the debug message for matched monitors
   * @param filter the filter
   * @param folderId the folder id
   * @param matchType either full or one of the search static definitions
   * @return the debug message
   */
  private static String debugMessageForMatchMonitors(String filter, Long folderId, String matchType) {
    // For example, filter "web", folderId 7 and matchType "full" give "Fetch monitors by name full
    // match to the value: [web], by folder Id: [7].".
    StringBuilder builder = new StringBuilder("Fetch monitors");

    if(StringUtils.isNotBlank(filter)) {
      builder.append(String.format(" by name %s match to the value: [%s],", matchType, filter));
    }
    if(null != folderId) {
      builder.append(String.format(" by folder Id: [%s].", folderId));
    }
    return builder.toString();
  }

  /**
   * Mark/Return the monitors that are not present/found in the specified folder
   *
   * @param folderId The folder Id
   * @param listResponse The listResponse
   * @param inputMonitorsNotInSpecifiedFolder The input monitors not in specified folder
   */
  public static void markMonitorsNotInFolder(
      Long folderId,
      List<ResourceIdNameResponse> listResponse,
      List<String> inputMonitorsNotInSpecifiedFolder) {

    // Mutates the caller's list, so it must be modifiable. Afterwards it holds only the input
    // names that no response name equals, compared case-sensitively. Each matching response
    // removes one occurrence, so a name listed twice survives one match.
    if (!inputMonitorsNotInSpecifiedFolder.isEmpty()) {
      for (ResourceIdNameResponse response : listResponse) {
        if (inputMonitorsNotInSpecifiedFolder.contains(response.getName())) {
          inputMonitorsNotInSpecifiedFolder.remove(response.getName());
        }
      }

      logger.debug(
          "Input Monitors not in specified folder: [{}] -> {}",
          folderId,
          inputMonitorsNotInSpecifiedFolder);
    }
  }

  /**
   * Validate and Get the folderId from the folderName
   *
   * @param endpointProperties The endpoint properties
   * @param folderName The folder name
   * @return The folder Id
   * @throws Exception If getting the folders fails
   */
  public static Long validateAndGetFolderId(
      Map<String, String> endpointProperties, String folderName) throws Exception {
    // A blank name means no folder restriction, signalled by returning null.
    if (StringUtils.isBlank(folderName)) return null;

    logger.debug("Folder Name: [{}]", folderName);
    // All folders are fetched and filtered on the client by exact name.
    JSONObject object = getResponse(endpointProperties, "folders", null);
    logger.trace("Retrieved folders: [{}]", object);

    List<ResourceIdNameResponse> responseList =
        getItemsWithNameEquals(object, folderName, ResourceIdNameResponse.class);

    logger.debug("Filtered Folders: {}", logResponseList(responseList));

    if (CollectionUtils.isEmpty(responseList)) {
      String errorMsg = String.format("Folder [%s] does not exist.", folderName);
      logger.error(errorMsg);
      throw new ASMPluginException(errorMsg);
    }

    // If several folders share the name, the first in response order wins.
    return responseList.get(0).getId();
  }

  /**
   * Get response for endPoint using the rest client
   *
   * @param endpointProperties The endpoint's properties
   * @param endPoint The endpoint
   * @param queryParams A map of query params
   * @return Json object holding the response array under "result"
   * @throws URISyntaxException if the url or proxy is invalid
   * @throws ParseException if json response cannot be parsed
   */
  public static JSONObject getResponse(
      Map<String, String> endpointProperties, String endPoint, Map<String, String> queryParams)
      throws URISyntaxException, ParseException {
    String url = ClientUtil.getUrl(endpointProperties, endPoint, queryParams);

    // The client is closed after each call, so every request builds a new HTTP client.
    try (AsmRestEasy asmRestEasy = ClientUtil.getASMClient(endpointProperties, url)) {
      JSONArray response =
          ClientUtil.addAuthentication(endpointProperties, asmRestEasy.getClient())
              .get(JSONArray.class);
      logger.debug("[{}] item(s) found.", response.size());

      // The array is reparsed inside a wrapper object so JsonPath can use "$.result[...]". For
      // example, [{"id":1}] becomes {"result":[{"id":1}]}.
      return (JSONObject) new JSONParser().parse("{ \"result\": " + response.toString() + "}");
    }
  }

  /**
   * Return A list of response id:name
   *
   * @param responseList the list of response
   * @return A list of response id:name
   */
  public static List<String> logResponseList(List<ResourceIdNameResponse> responseList) {
    return responseList
        .stream()
        .map(response -> response.getId() + ":" + response.getName())
        .collect(Collectors.toList());
  }

  /**
   * Change date format to user friendly format
   *
   * @param dateStr date string
   * @return String
   */
  public static String changeDateFormat(String dateStr) {

    // A blank or unparseable value is returned unchanged. Parse errors are only logged as
    // warnings.
    if (StringUtils.isNotBlank(dateStr)) {
      try {
        logger.debug("Changing date: [{}] to a user friendly format.", dateStr);
        // The input must carry an offset such as +02:00. The MEDIUM style output follows the JVM
        // default locale.
        ZonedDateTime dateTime =
            ZonedDateTime.parse(dateStr, DateTimeFormatter.ISO_OFFSET_DATE_TIME);

        return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).format(dateTime);
      } catch (Exception e) {
        logger.warn(
            "An error occurred while trying to change the date format: [{}]", e.getMessage());
      }
    }
    return dateStr;
  }

  /**
   * Extract ID value from within brackets e.g When Name is ([123]) value will be 123
   *
   * @param name the name
   * @return String
   */
  public static String extractValueInBrackets(String name) {
    if (StringUtils.isNotBlank(name) && name.contains("[") && name.contains("]")) {
      // Uses the first "[" and the first "]". For example, "abc [123]" gives "123".
      return name.substring(name.indexOf("[") + 1, name.indexOf("]")).trim();
    }
    return name;
  }

  /**
   * Extract name value before brackets e.g When Name is (abc [123]) value will be abc
   *
   * @param name the name
   * @return String
   */
  public static String extractValueBeforeBrackets(String name) {

    if (StringUtils.isNotBlank(name) && name.contains("[")) {
      // For example, "abc [123]" gives "abc", and "[123]" gives "".
      return name.substring(0, name.indexOf("[")).trim();
    }
    return name;
  }

  /**
   * Appends current timestamp to a string e.g 1234-2020.08.06.09.21.34 in format -
   * yyyy.MM.dd.HH.mm.ss
   *
   * @param value the string value
   * @return String value with appended time
   */
  public static String appendTimeStamp(String value) {

    if (StringUtils.isNotBlank(value)) {
      // SimpleDateFormat is not thread-safe, so a new one is built per call. The time uses the JVM
      // default zone. For example, "1234" becomes "1234-" followed by the current time as
      // yyyy.MM.dd.HH.mm.ss.
      DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
      return value + "-" + dateFormat.format(System.currentTimeMillis());
    }
    return value;
  }

  /**
   * Convert error message string to ErrorResponse object
   *
   * @param errorMsg the error message
   * @return Error response object or Null
   */
  public static ErrorResponse convertToErrorResponse(String errorMsg) {
    if (StringUtils.isNotBlank(errorMsg)) {
      try {
        // A blank body or one Jackson cannot map yields null, so callers must handle null.
        return mapper.readValue(errorMsg, ErrorResponse.class);
      } catch (JsonProcessingException e) {
        logger.error(
            "An error occurred while trying to convert error message to error response: [{}]",
            e.getMessage(),
            e);
      }
    }

    return null;
  }

  /** Return a string of formatted property */
  public static String getProperty(String property) {
    // Removes all whitespace, not just at the ends: " a b " gives "ab". A blank input gives null.
    if (StringUtils.isNotBlank(property)) return property.replaceAll("\\s+", "");
    else return null;
  }

  /**
   * Get existing timezone to be used for update maintenance details
   * @param endpointProperties The endpoint properties
   * @param maintenanceWindowId The id of maintenance window
   * @return The existing timezone
   */
  public static String getExistingTimeZone(
          Map<String, String> endpointProperties, String maintenanceWindowId) {
    try {
      // A maintenance is a single object, not an array, so it is read directly rather than through
      // getResponse's "result" wrapper.
      String url = ClientUtil.getUrl(endpointProperties, String.format("maintenances/%s", maintenanceWindowId), null);

      try (AsmRestEasy asmRestEasy = ClientUtil.getASMClient(endpointProperties, url)) {
        JSONObject response = ClientUtil
                .addAuthentication(endpointProperties, asmRestEasy.getClient())
                .get(JSONObject.class);
        logger.debug("Maintenance Windows response: [{}]", response.toJSONString());
        Maintenance maintenance = JsonUtils.objectFromJson(response, "$", null, Maintenance.class);
        return maintenance.getTimeZone();
      }
    } catch (Exception e){
      String errorMsg =
              String.format(
                      "An error occurred while trying to get timezone from maintenance window id: [%s] [%s].", maintenanceWindowId,
                      e.getMessage());
      // Every failure, including filter errors and parse errors, surfaces as ASMPluginException
      // with the cause logged but not chained.
      logger.error(errorMsg, e);
      throw new ASMPluginException(errorMsg);
    }
  }
}
