/*
 * Holds a deserialised maintenance response as two lists, folders and maintenances. Unknown JSON
 * properties are ignored when reading, and null fields are left out when writing.
 */
package com.ca.cdd.plugins.asm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MaintenanceResponse {
	/**
	 * Either list stays null when the payload lacks that key, so callers must check before
	 * iterating.
	 */
	private List<MaintenanceFolder> folders;
	private List<Maintenance> maintenances;

	public List<MaintenanceFolder> getFolders() {
		return folders;
	}

	public void setFolders(List<MaintenanceFolder> folders) {
		this.folders = folders;
	}

	public List<Maintenance> getMaintenances() {
		return maintenances;
	}

	public void setMaintenances(List<Maintenance> maintenances) {
		this.maintenances = maintenances;
	}

	@Override
	public String toString() {
		return "MaintenanceResponse [folders=" + folders + ", maintenances=" + maintenances + "]";
	}
}
