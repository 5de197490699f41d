// Stand-in for the release server's plug-in SDK class of the same name, which can't be had here.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * The body of a pick-list call: endpoint properties and the values picked before, by field name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DynamicValuesInput {

    private Map<String, String> endPointProperties;
    private Map<String, SerializablePair> pluginServiceContext;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }

    public Map<String, SerializablePair> getPluginServiceContext() {
        return pluginServiceContext;
    }

    public void setPluginServiceContext(Map<String, SerializablePair> pluginServiceContext) {
        this.pluginServiceContext = pluginServiceContext;
    }
}
