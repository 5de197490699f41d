/*
 * Reads a rule-check result from JSON: a numeric code with its description and performance text,
 * ignoring other properties.
 */
package com.ca.cdd.plugins.asm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The result of a monitor's rule check: the result code, its description and the performance measure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MonitorResult {
	/**
	 * A primitive int, so a result without a code reads as 0, the code the rule-check failure
	 * messages name as expected.
	 */
	private int code;
	private String description;
	private String performance;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPerformance() {
		return performance;
	}

	public void setPerformance(String performance) {
		this.performance = performance;
	}

	@Override
	public String toString() {
		return "MonitorResult [code=" + code + ", description=" + description + ", performance=" + performance + "]";
	}
}
