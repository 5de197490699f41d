/*
 * Contract for monitor tasks driven by endpoint and task property maps, plus context properties
 * for three of the four methods. It covers switching monitors on or off by selection or by tags,
 * running a rule check, and updating a monitor, each returning an ExternalTaskResult.
 */
package com.ca.cdd.plugins.asm.services;

import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.util.Map;

public interface MonitorsService {

	ExternalTaskResult activateOrDeactivateMonitors(Map<String, String> endpointProperties, Map<String, String> taskProperties,
			Map<String, String> contextProperties) throws Exception;

	ExternalTaskResult ruleCheck(Map<String, String> endpointProperties, Map<String, String> taskProperties, Map<String, String> contextProperties)
			throws Exception;

	ExternalTaskResult activateOrDeactivateMonitorsByTags(Map<String, String> endpointProperties, Map<String, String> taskProperties,
			Map<String, String> contextProperties) throws Exception;

	ExternalTaskResult updateMonitor(Map<String, String> endpointProperties, Map<String, String> taskProperties) throws Exception;

}
