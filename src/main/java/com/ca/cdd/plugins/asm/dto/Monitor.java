package com.ca.cdd.plugins.asm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The monitor part of a rule-check answer; no member of it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Monitor {

	@Override
	public String toString() {
		return "Monitor []";
	}
}
