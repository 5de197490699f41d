// Stand-in for the release server's plug-in SDK class of the same name, which can't be had here.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer to a connectivity test: whether it succeeded, and why not.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConnectivityResult {

    private boolean success;
    private String message;

    public ConnectivityResult() {
    }

    public ConnectivityResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
