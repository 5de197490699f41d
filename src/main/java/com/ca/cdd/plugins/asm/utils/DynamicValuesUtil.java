/*
 * Reads maintenance data through the REST client and pulls folders, maintenance windows and time
 * windows out of the JSON with JSONPath queries. It also turns id/name lists into
 * DynamicValuesOutput pairs sorted by name. getMaintenances is the shared fetch behind folders,
 * windows and the id-less time-window lookup. Each of these runs one or two path queries over the
 * same response and appends the top-level results after the results found inside folders. With a
 * maintenance id, a per-maintenance endpoint returns a bare array. It is wrapped under "result" so
 * that one "$.result" path reads it.
 */
package com.ca.cdd.plugins.asm.utils;

import com.ca.cdd.plugins.asm.dto.Maintenance;
import com.ca.cdd.plugins.asm.dto.MaintenanceFolder;
import com.ca.cdd.plugins.asm.dto.TimeWindow;
import com.ca.cdd.plugins.shared.utils.JsonUtils;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;
import com.ca.rp.plugins.dto.model.ResourceIdNameResponse;
import com.ca.rp.plugins.dto.model.SerializablePair;
import com.jayway.jsonpath.Criteria;
import com.jayway.jsonpath.Filter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicValuesUtil {

    private static final Logger logger = LoggerFactory.getLogger(DynamicValuesUtil.class);

    /**
     * Get Items list filtered by folder id and regex
     */
    public static <T> List<T> getItems(JSONObject json, String nameRegex, Long folderId, Integer maxResult, Class<T> responseClass) throws Exception {
        // Each criterion stays null when its input is absent, and the branches below combine only
        // the criteria that are set.
        Criteria folderCriteria = null;
        Criteria nameCriteria = null;

        if (null != folderId)
            folderCriteria = Criteria.where("folderId").eq(folderId);
        // A blank regex adds no name condition. An invalid regex makes Pattern.compile throw
        // PatternSyntaxException before any query runs.
        if (StringUtils.isNotBlank(nameRegex))
            nameCriteria = Criteria.where("name").regex(Pattern.compile(nameRegex));

        // The filter stays null when folderId is null and nameRegex is blank, and that null
        // goes to the "$.result[?]" query as is.
        Filter filter = null;
        // When both are given, they are joined with AND. For example, folderId 5 and "^web" keep
        // only items that are in folder 5 and whose name starts with "web".
        if (null != folderCriteria && null != nameCriteria) {
            filter = Filter.filter(folderCriteria).and(nameCriteria);
        } else if (null != nameCriteria) {
            filter = Filter.filter(nameCriteria);
        } else if (null != folderCriteria) {
            filter = Filter.filter(folderCriteria);
        }
        // The "?" in the path is where the filter is applied, and it runs over the array under the
        // "result" key.
        List<T> list = JsonUtils.listFromJson(json, "$.result[?]", filter, responseClass);
        // Truncation example: maxResult 10 on 25 items keeps the first 10, and 0 keeps none.
        // subList returns a view of the same list, and a negative maxResult makes subList throw
        // IndexOutOfBoundsException.
        if (list != null && maxResult != null && maxResult < list.size()) {
            list = list.subList(0, maxResult);
        }
        return list;
    }

    /**
     * Formats the List<ResourceIdNameResponse> to  DynamicValuesOutput
     */
    public static DynamicValuesOutput getDynamicValuesOutput(List<ResourceIdNameResponse> resourceList) {
        // Null entries are dropped, but each remaining entry needs a non-null name for the sort
        // and a non-null id for the key. Otherwise a NullPointerException is thrown.
        List<SerializablePair> resourcePairsList = new ArrayList<>();
        if (resourceList != null) {
            resourceList.stream()
                    .filter(Objects::nonNull)
                    .sorted(Comparator.comparing(ResourceIdNameResponse::getName))
                    .forEach(externalResource -> {
                            String key = externalResource.getId().toString();
                            String value = externalResource.getName();
                            SerializablePair pair = new SerializablePair(key, value);
                            resourcePairsList.add(pair);
                    });
        }
        // The count passed is the number of pairs built, so it is 0 for a null or empty input.
        return new DynamicValuesOutput(resourcePairsList, resourcePairsList.size());
    }

    /**
     * Formats the List<ResourceIdNameResponse> to DynamicValuesOutput with Id next to Name
     */
    public static DynamicValuesOutput getDynamicValuesOutputWithID(List<ResourceIdNameResponse> resourceList) {
        List<SerializablePair> resourcePairsList = new ArrayList<>();
        if (resourceList != null) {
            resourceList.stream()
                    .filter(Objects::nonNull)
                    .sorted(Comparator.comparing(ResourceIdNameResponse::getName))
                    .forEach(externalResource -> {
                        String key = externalResource.getId().toString();
                        // For id 42 named "web", the key is "42" and the label is "web [42]".
                        String value = String.format("%s [%s]", externalResource.getName(), key);
                        SerializablePair pair = new SerializablePair(key, value);
                        resourcePairsList.add(pair);
                    });
        }
        return new DynamicValuesOutput(resourcePairsList, resourcePairsList.size());
    }

    /**
     * Get All Maintenance Folders
     */
    public static List<MaintenanceFolder> getMaintenanceFolders(Map<String, String> endpointProperties, String filter) throws IOException, URISyntaxException {
        // Every call fetches the whole maintenances document again. Nothing is cached.
        JSONObject response = getMaintenances(endpointProperties);
        return filterMaintenanceFoldersByName(response, filter);
    }

    /**
     * Get All Maintenances
     */
    public static JSONObject getMaintenances(Map<String, String> endpointProperties) throws URISyntaxException {
        String url = ClientUtil.getUrl(endpointProperties, "maintenances", null);
        // try-with-resources closes the client once the body has been read into a JSONObject, and
        // the object is returned after that.
        try (AsmRestEasy asmRestEasy = ClientUtil.getASMClient(endpointProperties, url)) {
            JSONObject response = ClientUtil.addAuthentication(endpointProperties, asmRestEasy.getClient()).get(JSONObject.class);
            logger.debug("Maintenance Folders response: [{}]", response.toJSONString());
            return response;
        }
    }

    /**
     * Filter Maintenance Folder list by name
     */
    private static List<MaintenanceFolder> filterMaintenanceFoldersByName(JSONObject response, String filterString) throws IOException {
        // When filterString is null, the path has no "?" placeholder, so every folder is returned
        // and the compiled name filter is not applied.
        String regexFilter = JsonUtils.toJsonFilterRegularExpression(filterString);
        Filter filter = Filter.filter(Criteria.where("name").regex(Pattern.compile(regexFilter)));
        return JsonUtils.listFromJson(response, (filterString != null) ? "$.folders[?]" : "$.folders", filter, MaintenanceFolder.class);
    }

    /**
     * Get All Maintenance Windows
     */
    public static List<Maintenance> getMaintenanceWindows(Map<String, String> endpointProperties, String filter) throws URISyntaxException, IOException {
        JSONObject response = getMaintenances(endpointProperties);
        // Both queries run on the same response. With 2 windows in folders and 3 at the top level,
        // the result has 5, folder windows first. If the folder list is empty or null, the
        // top-level list is returned as is.
        List<Maintenance> maintenanceWindowInFolders = filterMaintenanceInFoldersByName(response, filter);
        List<Maintenance> maintenanceWindows = filterMaintenanceByName(response, filter);
        if (CollectionUtils.isNotEmpty(maintenanceWindowInFolders)) {
            if (CollectionUtils.isNotEmpty(maintenanceWindows)) {
                maintenanceWindowInFolders.addAll(maintenanceWindows);
            }
            return maintenanceWindowInFolders;
        }
        return maintenanceWindows;
    }

    /**
     * Filter Maintenances in Folders list by name
     */
    private static List<Maintenance> filterMaintenanceInFoldersByName(JSONObject response, String filterString) throws IOException {
        String regexFilter = JsonUtils.toJsonFilterRegularExpression(filterString);
        Filter filter = Filter.filter(Criteria.where("name").regex(Pattern.compile(regexFilter)));
        // "[*]" walks every folder, and the name filter then applies to the maintenances inside
        // each one.
        return JsonUtils.listFromJson(response, (filterString != null) ? "$.folders[*].maintenances[?]" : "$.folders[*].maintenances", filter, Maintenance.class);
    }

    /**
     * Filter Maintenances list by name
     */
    private static List<Maintenance> filterMaintenanceByName(JSONObject response, String filterString) throws IOException {
        String regexFilter = JsonUtils.toJsonFilterRegularExpression(filterString);
        Filter filter = Filter.filter(Criteria.where("name").regex(Pattern.compile(regexFilter)));
        return JsonUtils.listFromJson(response, (filterString != null) ? "$.maintenances[?]" : "$.maintenances", filter, Maintenance.class);
    }

    /**
     * Get All Time Windows
     * Get All Time Windows by MaintenanceId
     */
    public static List<TimeWindow> getTimeWindows(Map<String, String> endpointProperties, Long maintenanceWindowId, String filter) throws URISyntaxException, IOException, ParseException {
        JSONObject response = getTimeWindows(endpointProperties, maintenanceWindowId);
        // The shape of the response depends on the id. With an id it is an object wrapped around
        // "result". Without one it is the full maintenances document, read through its folders and
        // maintenances paths.
        if (null != maintenanceWindowId) {
            return getTimeWindow(response);
        } else {
            List<TimeWindow> timeWindowsInFolders = getTimeWindowFromMWInFolders(response);
            List<TimeWindow> timeWindows = getTimeWindowFromMW(response);
            if (CollectionUtils.isNotEmpty(timeWindowsInFolders)) {
                if (CollectionUtils.isNotEmpty(timeWindows)) {
                    timeWindowsInFolders.addAll(timeWindows);
                }
                return timeWindowsInFolders;
            }
            return timeWindows;
        }
    }

    /**
     * Get Time Windows from list of Maintenances in Folders
     */
    private static List<TimeWindow> getTimeWindowFromMWInFolders(JSONObject response) throws IOException {
        // No filter is passed here, so the windows of every maintenance in every folder are
        // collected.
        return JsonUtils.listFromJson(response, "$.folders[*].maintenances[*].windows", null, TimeWindow.class);
    }

    /**
     * Get Time Windows from list of Maintenances
     */
    private static List<TimeWindow> getTimeWindowFromMW(JSONObject response) throws IOException {
        // This covers maintenances that sit directly under the top-level "maintenances" key,
        // outside any folder.
        return JsonUtils.listFromJson(response, "$.maintenances[*].windows", null, TimeWindow.class);
    }

    /**
     * Get Time Windows from  Maintenance
     */
    private static List<TimeWindow> getTimeWindow(JSONObject response) throws IOException {
        // This path relies on the "result" wrapper that getTimeWindowsFromMaintenances adds.
        return JsonUtils.listFromJson(response, "$.result", null, TimeWindow.class);
    }

    /**
     * Get Time Windows-Maintenances based on MaintenanceId
     */
    public static JSONObject getTimeWindows(Map<String, String> endpointProperties, Long maintenanceWindowId) throws URISyntaxException, ParseException {
        // The id chooses the endpoint: the per-maintenance windows call when present, the full
        // maintenances fetch when null.
        if (null != maintenanceWindowId) {
            return getTimeWindowsFromMaintenances(endpointProperties, maintenanceWindowId);
        } else {
            return getMaintenances(endpointProperties);
        }
    }

    /**
     * Get the Time Windows of one Maintenance, wrapped under a "result" key
     */
    private static JSONObject getTimeWindowsFromMaintenances(Map<String, String> endpointProperties, Long maintenanceWindowId) throws URISyntaxException, ParseException {
        // The id fills the "%d" placeholder. For id 7, the path becomes "maintenances/7/windows".
        String url = ClientUtil.getUrl(endpointProperties, String.format("maintenances/%d/windows", maintenanceWindowId), null);
        try (AsmRestEasy asmRestEasy = ClientUtil.getASMClient(endpointProperties, url)) {
            JSONArray response = ClientUtil.addAuthentication(endpointProperties, asmRestEasy.getClient()).get(JSONArray.class);
            logger.debug("Maintenance Time Windows response: {}", response.toJSONString());
            // The array is turned into text, wrapped as {"result": [...]}, and parsed again. A
            // ParseException from that parse goes to the caller.
            return (JSONObject) new JSONParser().parse("{ \"result\": " + response.toString() + "}");
        }
    }
}
