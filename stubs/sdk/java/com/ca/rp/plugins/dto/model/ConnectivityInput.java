// Stand-in for the release server's plug-in SDK class of the same name, which can't be had here.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * The body of a connectivity test: the endpoint properties to check.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConnectivityInput {

    private Map<String, String> endPointProperties;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }
}
