/*
 * Contract for maintenance window tasks: create a new window or reuse an existing one, and remove
 * a window. Both are driven by endpoint and task property maps.
 */
package com.ca.cdd.plugins.asm.services;

import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.util.Map;

public interface MaintenanceWindowsService {

	ExternalTaskResult createNewOrUseExistingMaintenanceWindow(Map<String, String> endpointProperties, Map<String, String> taskProperties) throws Exception;

	ExternalTaskResult removeMaintenanceWindow(Map<String, String> endpointProperties, Map<String, String> taskProperties) throws Exception;
}
