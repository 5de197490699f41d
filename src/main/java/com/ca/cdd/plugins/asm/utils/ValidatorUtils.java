/*
 * Static input checks run before plugin calls, throwing the shared missing-input or invalid-input
 * exceptions when a value is absent or wrong. Endpoint validation rejects an empty map, checks
 * proxy settings only when proxy use is on, requires the credentials for the chosen authentication
 * type, and then checks the URL. The task-property validators each require a non-empty map and the
 * keys their operation needs, and some keys depend on another key's value. getErrorMessage picks a
 * readable text from an exception.
 */
package com.ca.cdd.plugins.asm.utils;

import com.ca.cdd.plugins.shared.exceptions.PluginInvalidInputException;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.cdd.plugins.shared.validators.PropertiesValidator;
import com.ca.cdd.plugins.shared.validators.URLValidator;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public class ValidatorUtils {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private ValidatorUtils() {
	}

	/**
	 * Gets the error message.
	 *
	 * @param e the exception
	 * @return the error message
	 */
	public static String getErrorMessage(Exception e) {
		// Uses the exception's own message first, then the cause's localized message, which may
		// itself be null, and "Unknown exception" only when there is no cause.
		return e.getMessage() != null ? e.getMessage() : (e.getCause() != null ? e.getCause().getLocalizedMessage() : "Unknown exception");
	}

    public static void validateDynamicValuesDependencies(DynamicValuesInput dynamicValuesInput, String property) {
        // Endpoint properties are checked first, so a bad endpoint is reported before any
        // service-context problem.
        validateEndpointProperties(dynamicValuesInput.getEndPointProperties());
        Map <String, SerializablePair> pluginServiceContext = dynamicValuesInput.getPluginServiceContext();
        if (pluginServiceContext == null || pluginServiceContext.isEmpty()) {
            throw new PluginMissingInputException("serviceContext");
        }else {
            // Objects.toString(value, null) turns a null pair value into null, so isBlank rejects
            // a missing, null or blank value in one test.
            if (dynamicValuesInput.getPluginServiceContext().get(property) == null || StringUtils.isBlank(Objects.toString(dynamicValuesInput.getPluginServiceContext().get(property).getValue(), null))) {
                throw new RuntimeException("Enter the name of the folder in which the monitors are located");
            }
        }
    }
	/**
	 * Validate endpoint properties.
	 *
	 * @param properties
	 */
	public static void validateEndpointProperties(Map<String, String> properties) {

		if (MapUtils.isEmpty(properties)) {
			throw new PluginMissingInputException("endpointProperties");
		}
		// Proxy checks run only when the flag is exactly "true" in lower case; "TRUE" or a missing
		// flag skips them.
		if (Boolean.TRUE.toString().equals(properties.get(Constants.USE_PROXY))) {
			validateProxyProperties(properties);
		}
		validateEndpointAuthProperties(properties);
		validateUrl(properties);
    }

	public static void validateMandatoryTaskProperties(Map<String, String> properties) {
		if(MapUtils.isEmpty(properties)){
			throw new PluginMissingInputException("taskProperties");
		}
		PropertiesValidator.validateMissingProperty(properties, Constants.ACTIVATE_OR_DEACTIVATE);
	}

	public static void validateMandatoryMWTaskProperties(Map<String, String> properties) {
		if(MapUtils.isEmpty(properties)){
			throw new PluginMissingInputException("taskProperties");
		}
        /** Mandatory Task Property Validation */
		PropertiesValidator.validateMissingProperty(properties, Constants.CREATE_OR_REUSE_MW);
        // The create value is matched ignoring case and needs a new window name; any other value
        // needs an existing window.
        if (properties.get(Constants.CREATE_OR_REUSE_MW).equalsIgnoreCase(Constants.CREATE_MW)) {
            PropertiesValidator.validateMissingProperty(properties, Constants.MW_NAME);
        } else {
            PropertiesValidator.validateMissingProperty(properties, Constants.MW);
        }
	}

    public static void validateMandatoryRemoveMWTaskProperties(Map<String, String> properties) {
        if(MapUtils.isEmpty(properties)){
            throw new PluginMissingInputException("taskProperties");
        }
        /** Mandatory Task Property Validation */
        PropertiesValidator.validateMissingProperty(properties, Constants.MW_ID);
    }


    /**
     * Requires each named field in turn; with no fields given, only the non-empty map check
     * applies.
     */
    public static void validateRuleCheckTaskProperties(Map<String, String> taskProperties, String... fields) {
		if(MapUtils.isEmpty(taskProperties)){
			throw new PluginMissingInputException("taskProperties");
		}

		for (String field : fields) {
            PropertiesValidator.validateMissingProperty(taskProperties, field);
        }
	}

    /**
     * Validate Proxy properties.
     * @param properties
     */
    private static void validateProxyProperties(Map<String, String> properties) {
        PropertiesValidator.validateMissingProperty(properties, Constants.PROXY_URL);
        URLValidator.validateURL(Constants.PROXY_URL, properties.get(Constants.PROXY_URL));
    }

    /**
     * Validate Endpoint Authentication properties.
     * @param properties
     */
    private static void validateEndpointAuthProperties(Map<String, String> properties) {
        // A blank type means BASIC. Otherwise the value is upper-cased before the enum lookup, so
        // "bearer" matches BEARER, and an unknown value throws VALUE_NOT_IN_ENUMERATION.
        AuthenticationType authType = AuthenticationType.BASIC;
        String authTypeString = properties.get(Constants.AUTH_TYPE);
        if (StringUtils.isNotBlank(authTypeString)) {
            if (!EnumUtils.isValidEnum(AuthenticationType.class, authTypeString.toUpperCase())) {
                throw new PluginInvalidInputException(Constants.AUTH_TYPE, authTypeString
                        ,PluginInvalidInputException.InvalidationReason.VALUE_NOT_IN_ENUMERATION);
            }
            authType = EnumUtils.getEnum(AuthenticationType.class, authTypeString.toUpperCase());
        }
        // BASIC requires username and password and BEARER requires an access token; any other enum
        // constant requires no credentials.
        switch (authType) {
            case BASIC:
                PropertiesValidator.validateMissingProperty(properties, Constants.USERNAME);
                PropertiesValidator.validateMissingProperty(properties, Constants.PASSWORD);
                break;
            case BEARER:
                PropertiesValidator.validateMissingProperty(properties, Constants.ACCESS_TOKEN);
            default:
                break;
        }
    }

    private static void validateUrl(Map <String, String> properties) {
        // The URL must be present before its format is checked.
        PropertiesValidator.validateMissingProperty(properties, Constants.URL);
        URLValidator.validateURL(Constants.URL, properties.get(Constants.URL));
    }
}
