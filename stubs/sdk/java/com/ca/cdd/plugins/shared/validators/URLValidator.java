// Stand-in for the release server's plug-in SDK class of the same name, which can't be had here.
package com.ca.cdd.plugins.shared.validators;

import com.ca.cdd.plugins.shared.exceptions.PluginInvalidInputException;

import java.net.URI;

/**
 * Checks that a value is an absolute http or https URL.
 */
public class URLValidator {

    private URLValidator() {
    }

    /**
     * @throws PluginInvalidInputException naming the input when the value is not an absolute
     *     http or https URL with a host
     */
    public static void validateURL(String inputName, String value) {
        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null) {
                return;
            }
        } catch (Exception e) {
            // reported below
        }
        throw new PluginInvalidInputException(inputName, value,
                PluginInvalidInputException.InvalidationReason.INVALID_URL);
    }
}
