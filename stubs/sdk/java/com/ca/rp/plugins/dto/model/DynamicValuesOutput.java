// Stand-in for the release server's plug-in SDK class of the same name, which can't be had here.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The answer to a pick-list call: the key and label pairs, and their total.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DynamicValuesOutput {

    private List<SerializablePair> values;
    private int total;

    public DynamicValuesOutput() {
    }

    public DynamicValuesOutput(List<SerializablePair> values, int total) {
        this.values = values;
        this.total = total;
    }

    public List<SerializablePair> getValues() {
        return values;
    }

    public int getTotal() {
        return total;
    }
}
