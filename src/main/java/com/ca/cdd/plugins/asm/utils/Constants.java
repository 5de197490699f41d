/*
 * String constants for the plugin: property keys such as url, username and proxy settings, the
 * "/v3" and "/latest" path fragments, two timeout values, lookup and filter keys, measure status
 * words and name-match types.
 */
package com.ca.cdd.plugins.asm.utils;

public class Constants {

    /* PLUGIN_DATA */
    public static final String URL = "url";
    /**
     * Starts with a slash, like LATEST, so it reads as a path fragment rather than a property key.
     */
    public static final String API_VERSION = "/v3";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String AUTH_TYPE = "authenticationType";
    public static final String PROXY_URL = "proxyUrl";
    public static final String PROXY_USERNAME = "proxyUsername";
    public static final String PROXY_PASSWORD = "proxyPassword";
    public static final String USE_PROXY = "useProxy";

    /**
     * Both timeouts are 25 but are separate constants, so changing one leaves the other as it is.
     */
    public static final int CONNECTION_TIMEOUT = 25;
    public static final int READ_TIMEOUT = 25;

    /* API terms */
    public static final String LATEST = "/latest";

    // DYNAMIC_METHOD

    public static final String FOLDER_NAME = "folderName";
    public static final String MONITOR_NAME = "monitorName";
    public static final String MONITORS_NAME_WITH_ID = "monitorsNameWithId";
    /**
     * Unlike the keys around them, these two start with a hyphen, and that hyphen is part of the
     * exact text.
     */
    public static final String STATUS_DESCRIPTION = "-statusDescription";
    public static final String PERFORMANCE_MEASURE = "-PerformanceMeasure";

    //MONITOR FILTERS
    public static final String TAGS = "tags";
    public static final String MONITORS = "monitors";
    public static final String ACTIVATE_OR_DEACTIVATE = "activateOrDeactivate";
    public static final String MONITOR_SETTINGS = "monitorSettings";
    public static final String CREATE_OR_REUSE_MW = "createNewOrUseExistingMW";
    /**
     * This is a sentence rather than a camelCase key, so anything compared against it must match
     * this text exactly, including spacing and case.
     */
    public static final String CREATE_MW = "Create a new Maintenance Window";
    public static final String PERSISTENT = "persistent";

    //MAINTENANCE FILTERS
    public static final String MW = "maintenanceWindow";
    public static final String MW_NAME = "maintenanceWindowName";
    public static final String MW_FOLDER = "maintenanceWindowFolder";
    public static final String TIME_PERIOD = "period";
    public static final String MW_ID = "maintenanceWindowId";
    public static final String TW_ID = "timeWindowId";
    public static final String FILTER_KEY = "filter";
    /**
     * Written in snake_case, unlike the camelCase keys near it.
     */
    public static final String MAX_RESULTS = "max_results";

    // MEASURE RESULT
    public static final String FINISHED = "Finished";
    public static final String SUCCESS = "Success";
    public static final String FAILED = "Failed";
    public static final String RUNNING = "Running";
    public static final String ZERO_STRING = "0";
    public static final String DEFAULT_TIMEZONE = "GMT";
    public static final String VALIDATE_MONITOR_PERFORMANCE = "validateMonitorPerformance";
    public static final String GOOD = "good";
    public static final String BAD = "bad";

    // LOOK UP NAME MATCH TYPE
    public static final String NAME_MATCH_TYPE_KEY = "nameMatchType";
    public static final String NAME_MATCH_TYPE_PARTIAL = "partial";
    public static final String NAME_MATCH_TYPE_FULL = "full";
}
