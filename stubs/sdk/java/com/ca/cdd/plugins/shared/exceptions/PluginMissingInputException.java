// Stand-in for the release server's plug-in SDK class of the same name, which can't be had here.
package com.ca.cdd.plugins.shared.exceptions;

/**
 * Thrown when a required input is missing or blank.
 */
public class PluginMissingInputException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param inputName the name of the missing input
     */
    public PluginMissingInputException(String inputName) {
        super(String.format("Missing mandatory input: [%s]", inputName));
    }
}
