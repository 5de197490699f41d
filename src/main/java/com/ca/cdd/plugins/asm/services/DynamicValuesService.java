/*
 * Contract for the dynamic value lists of folders, monitors (with or without ids), maintenance
 * folders, maintenance windows and time windows. Each method takes the request input with its
 * endpoint and context data, a text filter and a cap on results, and returns a
 * DynamicValuesOutput.
 */
package com.ca.cdd.plugins.asm.services;

import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

public interface DynamicValuesService {

	DynamicValuesOutput getFolders(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception;

	DynamicValuesOutput getMonitors(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception;

	DynamicValuesOutput getMonitorsWithID(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception;

	DynamicValuesOutput getMaintenanceFolders(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception;

	DynamicValuesOutput getMaintenanceWindowId(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception;

	DynamicValuesOutput getTimeWindowId(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) throws Exception;

}
