// Stand-in for the release server's plug-in SDK class of the same name, which can't be had here.
package com.ca.cdd.plugins.shared.exceptions;

/**
 * Thrown when an input holds a value that is not allowed.
 */
public class PluginInvalidInputException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** Why a value was refused. */
    public enum InvalidationReason {
        VALUE_NOT_IN_ENUMERATION("is not one of the allowed values"),
        INVALID_URL("is not an absolute http or https URL");

        private final String text;

        InvalidationReason(String text) {
            this.text = text;
        }
    }

    /**
     * @param inputName the name of the input
     * @param value the refused value
     * @param reason why it was refused
     */
    public PluginInvalidInputException(String inputName, String value, InvalidationReason reason) {
        super(String.format("Invalid input: [%s] value [%s] %s", inputName, value, reason.text));
    }
}
