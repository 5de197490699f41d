// Stand-in for the release server's plug-in SDK class of the same name, which can't be had here.
package com.ca.cdd.plugins.shared.validators;

import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks that properties are present.
 */
public class PropertiesValidator {

    private PropertiesValidator() {
    }

    /**
     * @throws PluginMissingInputException naming the key when its value is missing or blank
     */
    public static void validateMissingProperty(Map<String, String> properties, String key) {
        if (properties == null || StringUtils.isBlank(properties.get(key))) {
            throw new PluginMissingInputException(key);
        }
    }
}
