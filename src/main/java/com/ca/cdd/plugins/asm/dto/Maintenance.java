/*
 * Carries a maintenance window read from JSON by Jackson: its boxed id, name, time zone and list
 * of time windows. Properties with no matching setter are skipped, and null fields are omitted if
 * the object is written back out.
 */
package com.ca.cdd.plugins.asm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * A maintenance window as the API returns it, with its time windows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Maintenance {
	private Long id;
	private String name;
	private String timeZone;
	/**
	 * Each element is a TimeWindow whose dates stay as text, so any date arithmetic is left to
	 * whoever reads the list.
	 */
	private List<TimeWindow> windows;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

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

	public List<TimeWindow> getWindows() {
		return windows;
	}

	public void setWindows(List<TimeWindow> windows) {
		this.windows = windows;
	}

	@Override
	public String toString() {
		return "Maintenance [id=" + id + ", name=" + name + ", timeZone=" + timeZone + ", windows=" + windows + "]";
	}
}
