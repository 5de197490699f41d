/*
 * Builds the dynamic value lists for folders, monitors, maintenance folders, maintenance windows
 * and time windows. Each public method replaces a non-positive maxResult with a configured
 * default, fetches data through ClientUtil, ASMUtils or DynamicValuesUtil, and returns id and
 * label pairs in a DynamicValuesOutput. Monitor and time window lookups narrow the search with a
 * folder or maintenance window id read from the request's plugin context. A folder given only by
 * name is resolved by fetching every folder.
 */
package com.ca.cdd.plugins.asm.services.impl;

import com.ca.cdd.plugins.asm.dto.Maintenance;
import com.ca.cdd.plugins.asm.dto.MaintenanceFolder;
import com.ca.cdd.plugins.asm.dto.TimeWindow;
import com.ca.cdd.plugins.asm.exceptions.ASMPluginException;
import com.ca.cdd.plugins.asm.services.DynamicValuesService;
import com.ca.cdd.plugins.asm.utils.ASMUtils;
import com.ca.cdd.plugins.asm.utils.AsmRestEasy;
import com.ca.cdd.plugins.asm.utils.ClientUtil;
import com.ca.cdd.plugins.asm.utils.Constants;
import com.ca.cdd.plugins.asm.utils.DynamicValuesUtil;
import com.ca.cdd.plugins.shared.utils.JsonUtils;
import com.ca.cdd.plugins.shared.utils.PropertyUtils;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;
import com.ca.rp.plugins.dto.model.ResourceIdNameResponse;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.client.Invocation;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicValuesServiceImpl implements DynamicValuesService {

	/**
	 * Default cap used when maxResult is zero or negative; for example, 0 becomes 10 with the
	 * fallback setting. It is read once at class load, so a non-integer property value makes class
	 * initialisation fail.
	 */
	private static final int MAX_ITEMS_IN_RESULT = Integer
			.parseInt(PropertyUtils.getInstance().getProperty("cdd.plugins.max_items_in_dynamic_result", "10"));

	private static final Logger logger = LoggerFactory.getLogger(DynamicValuesServiceImpl.class);

	/**
	 * Lists folders matching the filter as converted by JsonUtils, with no folder restriction. Any
	 * exception is logged and rethrown unchanged, so callers still see its original type.
	 */
	@Override
	public DynamicValuesOutput getFolders(DynamicValuesInput dynamicValuesInput, String filter, int maxResult)
			throws Exception {
		try {
			String regexFilterString = JsonUtils.toJsonFilterRegularExpression(filter);
			maxResult = maxResult <= 0 ? MAX_ITEMS_IN_RESULT : maxResult;
			JSONObject json = getAllFolders(dynamicValuesInput.getEndPointProperties());
			List<ResourceIdNameResponse> items = DynamicValuesUtil.getItems(json, regexFilterString, null, maxResult,
					ResourceIdNameResponse.class);

			return DynamicValuesUtil.getDynamicValuesOutput(items);
		} catch (Exception e) {
			logger.error("Encountered error: Message: {}, Error: {}", e.getMessage(), e);
			throw e;
		}
	}


	/**
	 * Scopes the search to the context folder when one resolves and otherwise passes a null folder
	 * id. The raw filter goes to the server query with partial name matching, and its converted
	 * form goes to getItems.
	 */
	@Override
	public DynamicValuesOutput getMonitors(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception {

		// May call the server, and throws ASMPluginException when a context folder name matches no
		// folder.
		Long folderId = this.getFolderId(dynamicValuesInput);

		maxResult = maxResult <= 0 ? MAX_ITEMS_IN_RESULT : maxResult;
		String regexFilterString = JsonUtils.toJsonFilterRegularExpression(filter);

		Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();

		JSONObject object = ASMUtils.getMonitorsMatched(endpointProperties, filter, folderId, Constants.NAME_MATCH_TYPE_PARTIAL);
		List<ResourceIdNameResponse> items = DynamicValuesUtil.getItems(object, regexFilterString, folderId, maxResult,
				ResourceIdNameResponse.class);

		return DynamicValuesUtil.getDynamicValuesOutput(items);
	}

	/**
	 * Works like getMonitors but searches across all folders and builds the output with
	 * getDynamicValuesOutputWithID.
	 */
	@Override
	public DynamicValuesOutput getMonitorsWithID(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception {
		maxResult = maxResult <= 0 ? MAX_ITEMS_IN_RESULT : maxResult;
		String regexFilterString = JsonUtils.toJsonFilterRegularExpression(filter);

		Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();

		JSONObject object = ASMUtils.getMonitorsByName(endpointProperties, filter, Constants.NAME_MATCH_TYPE_PARTIAL);
		List<ResourceIdNameResponse> items = DynamicValuesUtil.getItems(object, regexFilterString,null, maxResult,
				ResourceIdNameResponse.class);

		return DynamicValuesUtil.getDynamicValuesOutputWithID(items);
	}

	/**
	 * Labels each folder with its name and id; for example, folder Prod with id 7 becomes Prod
	 * [7]. The reported total is the number of pairs after the cap, not the number of matches.
	 */
	@Override
	public DynamicValuesOutput getMaintenanceFolders(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception {
		maxResult = maxResult <= 0 ? MAX_ITEMS_IN_RESULT : maxResult;
		Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();
		List<MaintenanceFolder> folders = DynamicValuesUtil.getMaintenanceFolders(endpointProperties, filter);

		// sorted runs before limit, so the first maxResult folders by name are kept. A null name
		// makes the comparator throw NullPointerException.
		List<SerializablePair> values = folders.stream()
				.sorted(Comparator.comparing(MaintenanceFolder::getName)).limit(maxResult)
				.map(folder -> new SerializablePair(folder.getId(), folder.getName() + " [" + folder.getId() + "]"))
				.collect(Collectors.toList());

		return new DynamicValuesOutput(values, values.size());

	}

	/**
	 * A key made only of digits is parsed directly; otherwise a non-blank value is looked up by
	 * name. For example, key -5 fails isNumeric, so the name is used instead. Returns null when
	 * the entry is missing or has neither a usable key nor a name, and a digit key too long for a
	 * long throws NumberFormatException.
	 */
	private Long getFolderId(DynamicValuesInput dynamicValuesInput) throws Exception {
		logger.debug("Getting folder Id...");
		Map<String, SerializablePair> contextMap = dynamicValuesInput.getPluginServiceContext();
		if (MapUtils.isNotEmpty(contextMap) && contextMap.containsKey(Constants.FOLDER_NAME)) {
			String key = (String) contextMap.get(Constants.FOLDER_NAME).getKey();
			String value = (String) contextMap.get(Constants.FOLDER_NAME).getValue();
			boolean invalidKeyFound = StringUtils.isBlank(key) || !StringUtils.isNumeric(key);
			if (!invalidKeyFound) {
				logger.debug("Folder Id: [{}] associated with input folder name: [{}] read from context.", key, value);
				return Long.valueOf(key);
			} else if (StringUtils.isNotBlank(value)) {
				// get all folders & get Id from Folder name (value from context)
				return this.getFolderId(value, getAllFolders(dynamicValuesInput.getEndPointProperties()));
			}
		}
		return null;
	}

	/**
	 * Returns the id of the first folder whose name equals value ignoring case, skipping unnamed
	 * entries. When nothing matches it throws ASMPluginException instead of returning null, so an
	 * unknown name stops the lookup.
	 */
	private Long getFolderId(String value, JSONObject folders) throws IOException {
		List<ResourceIdNameResponse> list = JsonUtils.listFromJson(folders, "$.result[*]", null, ResourceIdNameResponse.class);
		for (ResourceIdNameResponse response : list) {
			if (null != response.getName() && response.getName().equalsIgnoreCase(value)) {
				logger.debug("Returning folder Id: [{}] associated with input folder name: [{}].", response.getId(), value);
				return response.getId();
			}
		}

		String errorMsg = String.format("Input folder name: [%s] doesn't exist.", value);
		logger.error(errorMsg);
		throw new ASMPluginException(errorMsg);
	}

	/**
	 * Fetches every monitor folder and wraps the array under a result field, which the $.result[*]
	 * path in getFolderId depends on. The array is serialised and parsed again to build the
	 * wrapper.
	 */
	private JSONObject getAllFolders(Map<String, String> endpointProperties) throws URISyntaxException, ParseException {
		// prepare url
		String url = ClientUtil.getUrl(endpointProperties, "folders", null);

		try (AsmRestEasy asmRestEasy = ClientUtil.getASMClient(endpointProperties, url)) {
			Invocation.Builder invocationBuilder = ClientUtil.addAuthentication(endpointProperties, asmRestEasy.getClient());
			JSONArray response = invocationBuilder.get(JSONArray.class);
			logger.debug("[{}] Monitor folders found...", response.size());
			logger.trace("Retrieved Monitor Folders: [{}]", response);
			return (JSONObject) new JSONParser().parse("{ \"result\": " + response.toString() + "}");
		}
	}

	/**
	 * Applies the same sorting, capping, labelling and total as getMaintenanceFolders, but to
	 * maintenance windows.
	 */
	@Override
	public DynamicValuesOutput getMaintenanceWindowId(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception {
		maxResult = maxResult <= 0 ? MAX_ITEMS_IN_RESULT : maxResult;
		Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();
		List<Maintenance> maintenances = DynamicValuesUtil.getMaintenanceWindows(endpointProperties, filter);

		// As with folders, the list is sorted by name before it is cut to maxResult, and a null
		// name throws.
		List<SerializablePair> values = maintenances.stream()
				.sorted(Comparator.comparing(Maintenance::getName)).limit(maxResult)
				.map(maintenance -> new SerializablePair(maintenance.getId(), maintenance.getName() + " [" + maintenance.getId() + "]"))
				.collect(Collectors.toList());

		return new DynamicValuesOutput(values, values.size());
	}

	/**
	 * The maintenance window id may be null when the context has none. Entries keep the order
	 * DynamicValuesUtil returns them in before the cap, and each label is the id followed by its
	 * formatted start and effective end, as id [from - to].
	 */
	@Override
	public DynamicValuesOutput getTimeWindowId(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception {

		// Resolves to the private one-argument overload, which reads the id from context.
		Long maintenanceWindowId = this.getMaintenanceWindowId(dynamicValuesInput);

		maxResult = maxResult <= 0 ? MAX_ITEMS_IN_RESULT : maxResult;
		Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();
		List<TimeWindow> timeWindows = DynamicValuesUtil.getTimeWindows(endpointProperties, maintenanceWindowId, filter);

		List<SerializablePair> values = timeWindows.stream().limit(maxResult)
				.map(timeWindow -> new SerializablePair(timeWindow.getId(), timeWindow.getId() + " [" + ASMUtils.changeDateFormat(timeWindow.getFrom()) + " - " + ASMUtils.changeDateFormat(timeWindow.getEffectiveTo()) + "]"))
				.collect(Collectors.toList());

		return new DynamicValuesOutput(values, values.size());
	}

	/**
	 * Parses the MW_ID context key when it is digits only. A blank or non-digit key logs a warning
	 * and yields null, and a missing entry also yields null.
	 */
	private Long getMaintenanceWindowId(DynamicValuesInput dynamicValuesInput) {
		Map<String, SerializablePair> contextMap = dynamicValuesInput.getPluginServiceContext();
		if (MapUtils.isNotEmpty(contextMap) && contextMap.containsKey(Constants.MW_ID)) {
			String mwId = (String) contextMap.get(Constants.MW_ID).getKey();
			if (StringUtils.isNumeric(mwId)) {
				return Long.valueOf(mwId);
			}

			logger.warn("Invalid Maintenace window Id found: [{}]", mwId);
		}
		return null;
	}
}
