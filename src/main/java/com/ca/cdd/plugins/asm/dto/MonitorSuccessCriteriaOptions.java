/*
 * Lists the three ways a monitor result can be judged, each carrying the label text that
 * getDisplayName returns.
 */
package com.ca.cdd.plugins.asm.dto;

public enum MonitorSuccessCriteriaOptions {
    DO_NOT_VALIDATE("Do not validate the monitor's performance"),
    PERFORMANCE_MEASURE_GOOD("The performance measure is \"Good\""),
    PERFORMANCE_MEASURE_OTHER_THAN_BAD("The performance measure is other than \"Bad\"");

    private final String displayName;

    MonitorSuccessCriteriaOptions(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
