/*
 * Reads one monitor's outcome from a state-change or update answer: an id, a numeric status and a
 * message. All three are boxed, so any missing from the JSON stay null, and extra properties are
 * ignored.
 */
package com.ca.cdd.plugins.asm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One monitor's entry in the answer to a state change or an update.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MonitorResponse {
	private Long id;
	private Long status;
	private String message;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "MonitorResponse [id=" + id + ", status=" + status + ", message=" + message + "]";
	}
}
