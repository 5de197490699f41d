/*
 * Maps one time window as read back, with a boxed id and its start and effective end kept as
 * unparsed strings; unknown properties are ignored and nulls omitted when written.
 */
package com.ca.cdd.plugins.asm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A time window of a maintenance window. The dates are ISO date-times with an offset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TimeWindow {
	private Long id;
	private String from;
	/**
	 * Bound only from a JSON property named effectiveTo; a plain to key matches no setter and is
	 * dropped by ignoreUnknown.
	 */
	private String effectiveTo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getEffectiveTo() {
		return effectiveTo;
	}

	public void setEffectiveTo(String effectiveTo) {
		this.effectiveTo = effectiveTo;
	}

	@Override
	public String toString() {
		return "TimeWindow [id=" + id + ", from=" + from + ", effectiveTo=" + effectiveTo + "]";
	}
}
