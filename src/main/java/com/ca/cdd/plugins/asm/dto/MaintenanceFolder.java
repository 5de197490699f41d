/*
 * Maps a maintenance folder's id and name from JSON, skipping unknown properties and dropping
 * nulls on output. The id is a boxed Long, so an absent id stays null rather than 0.
 */
package com.ca.cdd.plugins.asm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A folder of maintenance windows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MaintenanceFolder {
	private Long id;
	private String name;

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

	@Override
	public String toString() {
		return "MaintenanceFolder [id=" + id + ", name=" + name + "]";
	}
}
