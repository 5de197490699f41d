/*
 * Contract for testing whether the endpoint described by a property map can be reached, returning
 * a ConnectivityResult.
 */
package com.ca.cdd.plugins.asm.services;

import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.net.URISyntaxException;
import java.util.Map;

public interface ConnectivityService {

	ConnectivityResult testConnectivity(Map<String, String> endpointProperties) throws URISyntaxException;

}
