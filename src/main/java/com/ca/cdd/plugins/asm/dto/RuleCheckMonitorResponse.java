/*
 * Carries one rule-check entry: an id, the monitor it concerns and that monitor's result. It is
 * read from JSON with unknown properties ignored, and toString prints all three fields.
 */
package com.ca.cdd.plugins.asm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RuleCheckMonitorResponse {
	
	private String id;
	private Monitor monitor ;
	private MonitorResult result;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Monitor getMonitor() {
		return monitor;
	}

	public void setMonitor(Monitor monitor) {
		this.monitor = monitor;
	}

	public MonitorResult getResult() {
		return result;
	}

	public void setResult(MonitorResult result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "RuleCheckMonitorResponse{" +
				"id='" + id + '\'' +
				", monitor=" + monitor +
				", result=" + result +
				'}';
	}
}
