// Stand-in for the release server's plug-in SDK class of the same name, which can't be had here.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A key and its label, as a pick list offers them and as the context hands a picked one back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SerializablePair implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object key;
    private Object value;

    public SerializablePair() {
    }

    public SerializablePair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
