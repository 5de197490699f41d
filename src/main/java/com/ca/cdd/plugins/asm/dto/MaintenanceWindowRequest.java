/*
 * Builds the JSON body that creates a maintenance window from values set one by one through the
 * setters, then serialized by Jackson. Because of NON_NULL, a request with no folder or monitor
 * ids simply sends no folderId or monitorIds key.
 */
package com.ca.cdd.plugins.asm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * The body that creates a maintenance window. Fields left unset are left out of the JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MaintenanceWindowRequest {
	private String name;
	private String timeZone;
	/**
	 * A primitive, so NON_NULL never drops it: it is always written, as false unless
	 * setPersistent(true) was called.
	 */
	private boolean persistent;
	private Long folderId;
	/**
	 * Only a null list keeps the key out of the JSON; an empty list is still written as [].
	 */
	private List<Long> monitorIds;
	private List<WindowRequest> windows;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public Long getFolderId() {
		return folderId;
	}

	public void setFolderId(Long folderId) {
		this.folderId = folderId;
	}

	public List<Long> getMonitorIds() {
		return monitorIds;
	}

	public void setMonitorIds(List<Long> monitorIds) {
		this.monitorIds = monitorIds;
	}

	public List<WindowRequest> getWindows() {
		return windows;
	}

	public void setWindows(List<WindowRequest> windows) {
		this.windows = windows;
	}

	@Override
	public String toString() {
		return "MaintenanceWindowRequest [name=" + name + ", timeZone=" + timeZone + ", persistent=" + persistent + ", folderId=" + folderId + ", monitorIds=" + monitorIds + ", windows=" + windows + "]";
	}
}
