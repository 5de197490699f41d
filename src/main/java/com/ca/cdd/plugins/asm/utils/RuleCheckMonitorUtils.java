/*
 * Tracks rule-check results for a set of monitors across repeated polls and turns them into a
 * running, failed or finished task result. processResponse takes one monitor's JSON response,
 * stores its code, description and performance in the shared execution-context map under keys
 * built from the monitor name, and then hands off to createResponse. That map is the only state
 * between polls, and later checks read it back. createResponse works in a fixed order: the task
 * keeps running while any monitor has no stored code, fails on any non-zero code, and otherwise
 * applies the performance rule picked in the task properties. Helpers build single-monitor or
 * multi-monitor messages, remove duplicate monitors from the input, and reject monitor names that
 * do not exist.
 */
package com.ca.cdd.plugins.asm.utils;

import com.ca.cdd.plugins.asm.dto.MonitorSuccessCriteriaOptions;
import com.ca.cdd.plugins.asm.dto.RuleCheckMonitorResponse;
import com.ca.cdd.plugins.asm.exceptions.ASMPluginException;
import com.ca.cdd.plugins.shared.utils.JsonUtils;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.ResourceIdNameResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleCheckMonitorUtils {
    private static final Logger logger = LoggerFactory.getLogger(RuleCheckMonitorUtils.class);

    /**
     * Gets the un-checked monitor.
     * @param executionContext the execution context
     * @param monitors the monitors
     * @return the un-checked monitor
     */
    public static ResourceIdNameResponse getUncheckedMonitor(Map<String, String> executionContext, List<ResourceIdNameResponse> monitors) {
        // Returns the first monitor, in list order, whose name is missing from the context or maps
        // to null. It returns null once every monitor has a stored code, and also for an empty
        // list.
        for (ResourceIdNameResponse monitor : monitors) {
            if (!executionContext.containsKey(monitor.getName()) || null == executionContext.get(monitor.getName())) return monitor;
        }
        return null;
    }

    /**
     * Non zero status monitor found.
     * @param executionContext the execution context
     * @param monitors the monitors
     * @return the boolean
     */
    public static boolean nonZeroStatusMonitorFound(Map<String, String> executionContext, List<ResourceIdNameResponse> monitors) {
        // Expects a code to be stored for every monitor; createResponse makes sure of this by
        // checking getUncheckedMonitor first. The comparison with the zero string ignores case,
        // and an empty list returns false.
        for (ResourceIdNameResponse monitor : monitors) {
            if (!executionContext.get(monitor.getName()).equalsIgnoreCase(Constants.ZERO_STRING)) return true;
        }
        logger.debug("All monitors are rule checked successfully with result code: [0].");
        return false;
    }

    /**
     * Handles one response for monitorName, writes its values into executionContext, and returns
     * the outcome for the whole monitor set, not just this monitor.
     */
    public static ExternalTaskResult processResponse(
        Map<String, String> endpointProperties,
        Map<String, String> taskProperties,
        List<ResourceIdNameResponse> monitors,
        Map<String, String> executionContext,
        String monitorName,
        JSONObject response
    ) throws IOException {

        // A response with no "result" entry is treated as an error report, so its status and
        // message entries go into the exception text.
        if (null == response.get("result")) {
            String errorMsg = String.format("An error occurred while trying to rule check monitors: [%s] [%s].", response.get("status"), response.get("message"));
            logger.error(errorMsg);
            throw new ASMPluginException(errorMsg);
        }

        logger.debug("RuleCheckMonitorResponse: [{}]", response.toJSONString());

        // Maps the whole response object, from root path "$", into the typed response.
        RuleCheckMonitorResponse ruleCheckMonitorResponse = JsonUtils.objectFromJson(response, "$", null, RuleCheckMonitorResponse.class);

        // The mapped result is checked again because its fields are read right after this.
        if (null == ruleCheckMonitorResponse.getResult()) {
            throw new ASMPluginException("Monitor result is NULL!");
        }

        int statusCode = ruleCheckMonitorResponse.getResult().getCode();
        String statusDescription = ruleCheckMonitorResponse.getResult().getDescription();
        String performanceMeasure = ruleCheckMonitorResponse.getResult().getPerformance();

        logger.debug("Monitor Result for [{}]: Status: [{}:{}], Performance: [{}].", monitorName, statusCode, statusDescription, performanceMeasure);

        // The values must be stored before createResponse, which decides only from what is in the
        // context.
        updateDetailsInContext(executionContext, monitorName, statusCode, statusDescription, performanceMeasure);

        return createResponse(endpointProperties, taskProperties, executionContext, monitors);
    }

    /**
     * Key layout: the bare name holds the code as a string, name+STATUS_DESCRIPTION holds the
     * description, and name+PERFORMANCE_MEASURE holds the performance. For example, monitor "web"
     * with code 0 stores "web"→"0". A later response for the same monitor overwrites these
     * entries.
     */
    private static void updateDetailsInContext(Map<String, String> executionContext, String monitorName, int statusCode, String statusDescription, String performanceMeasure) {
        executionContext.put(monitorName, String.valueOf(statusCode));
        executionContext.put(monitorName+Constants.STATUS_DESCRIPTION, statusDescription);
        executionContext.put(monitorName+Constants.PERFORMANCE_MEASURE, performanceMeasure);
    }

    /**
     * Reached only after every monitor has code 0. A blank option falls back to DO_NOT_VALIDATE.
     * Options are matched to display names ignoring case, and any option that matches neither
     * branch ends in a finished result.
     */
    private static ExternalTaskResult validateMonitorResults(List<ResourceIdNameResponse> monitors, Map<String, String> taskProperties, Map<String, String> executionContext) {
        // Process additional checks based on performance, if selected
        String validateMonitorPerformanceOption = taskProperties.get(Constants.VALIDATE_MONITOR_PERFORMANCE);
        if (StringUtils.isBlank(validateMonitorPerformanceOption)) {
            validateMonitorPerformanceOption = MonitorSuccessCriteriaOptions.DO_NOT_VALIDATE.getDisplayName();
            logger.debug("Validate Monitor Results set to default option: [{}].", validateMonitorPerformanceOption);
        }
        logger.debug("[{}] option is selected.", validateMonitorPerformanceOption);
        // GOOD mode fails unless every monitor reports GOOD, while OTHER_THAN_BAD mode fails only
        // on BAD. Both modes count a missing performance value as a failure.
        if (validateMonitorPerformanceOption.equalsIgnoreCase(MonitorSuccessCriteriaOptions.PERFORMANCE_MEASURE_GOOD.getDisplayName())) {
            if (notGoodPerformingMonitorFound(executionContext, monitors)) {
                return createFailedResponseForNotGoodMonitors(executionContext, monitors);
            }
        } else if (validateMonitorPerformanceOption.equalsIgnoreCase(MonitorSuccessCriteriaOptions.PERFORMANCE_MEASURE_OTHER_THAN_BAD.getDisplayName())) {
            if(badPerformingMonitorFound(executionContext, monitors)) {
                return createFailedResponseForBadMonitors(executionContext, monitors);
            }
        }

        return createResponseForFinished(executionContext, monitors);
    }

    /**Get the response back for success or failure*/
    public static ExternalTaskResult createResponseForDefaultBehaviour(Map<String, String> executionContext, List<ResourceIdNameResponse> monitors) {
        if(nonZeroStatusMonitorFound(executionContext, monitors)){
            return createFailedResponseForNonZeroStatusMonitors(executionContext, monitors);
        }

        return createResponseForFinished(executionContext, monitors);
    }

    private static ExternalTaskResult createResponse(Map<String, String> endpointProperties, Map<String, String> taskProperties, Map<String, String> executionContext, List<ResourceIdNameResponse> monitors) {

        // Comes first because the non-zero check needs every code. The running result carries the
        // context, so the stored results are there on the next poll.
        if (null != getUncheckedMonitor(executionContext, monitors)) {
            return ExternalTaskResult.createResponseForRunning(Constants.RUNNING, Constants.RUNNING, 10f, 2000L, executionContext);
        }

        if(nonZeroStatusMonitorFound(executionContext, monitors)){
            return createFailedResponseForNonZeroStatusMonitors(executionContext, monitors);
        }

        return validateMonitorResults(monitors, taskProperties, executionContext);
    }

    public static String extractMonitorNames(List<ResourceIdNameResponse> monitors){
        // Joins names with commas and no spaces: ["a","b"] gives "a,b", and an empty list gives
        // "".
        return monitors.stream().map( m -> m.getName()).collect (Collectors.joining (","));
    }

    public static ExternalTaskResult createResponseForFinished(Map<String, String> executionContext, List<ResourceIdNameResponse> monitors) {
        String message = String.format("Rule-check of the monitor(s) [%s] completed with success.", extractMonitorNames(monitors));

        // Only a single-monitor message adds the performance, and only when it is not blank.
        if(monitors.size() == 1) {
            String monitorName = monitors.get(0).getName();
            String performanceMeasure = executionContext.get(monitorName+Constants.PERFORMANCE_MEASURE);
            if(StringUtils.isNotBlank(performanceMeasure)) message += String.format(" Performance measure is: [%s].", performanceMeasure);
        }
        logger.debug(message);

        return ExternalTaskResult.createResponseForFinished(Constants.FINISHED, message);
    }

    public static ExternalTaskResult createFailedResponseForNonZeroStatusMonitors(Map<String, String> executionContext, List<ResourceIdNameResponse> monitors){
        StringBuilder builder = new StringBuilder();
        if(monitors.size() == 1) {
            String monitorName = monitors.get(0).getName();
            String description = executionContext.get(monitorName+Constants.STATUS_DESCRIPTION);
            // With code "2" and description "timeout" the text reads "[2 - timeout]"; a blank
            // description leaves just "[2]".
            builder.append(String.format("The rule check of the monitor [%s] returned the result code: [%s%s] instead of [0].",
                    monitorName,
                    executionContext.get(monitorName),
                    StringUtils.isNotBlank(description) ? " - " + description : ""));
        }
        else {
            builder.append("The rule check failed due to the status of the following monitors:");
            // Lists only monitors whose status is non-blank and not zero, each on a new line
            // started by "<br/>".
            for (ResourceIdNameResponse monitor : monitors) {
                String status = executionContext.get(monitor.getName());
                String description = executionContext.get(monitor.getName() + Constants.STATUS_DESCRIPTION);
                if (StringUtils.isNotBlank(status) && !status.equalsIgnoreCase(Constants.ZERO_STRING)) {
                    builder.append(String.format("<br/>[%s] - Result code: [%s%s]", monitor.getName(), status, StringUtils.isNotBlank(description) ? " - " + description : ""));
                }
            }
        }
        logger.debug(builder.toString());
        return ExternalTaskResult.createResponseForFailure(Constants.FAILED, builder.toString());
    }

    public static boolean notGoodPerformingMonitorFound(Map<String, String> executionContext, List<ResourceIdNameResponse> monitors) {
         // Returns true on the first monitor whose performance is blank or not GOOD, ignoring
         // case. An empty list returns false.
         for (ResourceIdNameResponse monitor : monitors) {
             String performanceMeasure = executionContext.get(monitor.getName() + Constants.PERFORMANCE_MEASURE);
             if (StringUtils.isBlank(performanceMeasure)){
                 logger.debug("Performance measure is not returned for monitor: [{}].", monitor.getName());
                 return true;
             }
             if (!performanceMeasure.equalsIgnoreCase(Constants.GOOD))
                 return true;
         }

        logger.debug("All monitors performance measure is [{}].", Constants.GOOD);
         return false;
    }

    public static ExternalTaskResult createFailedResponseForNotGoodMonitors(Map<String, String> executionContext, List<ResourceIdNameResponse> monitors){
        StringBuilder builder = new StringBuilder();

        if(monitors.size() == 1) {
            String monitorName = monitors.get(0).getName();
            builder.append(String.format("The monitor [%s] performance measure is [%s].",
                    monitorName,
                    executionContext.get(monitorName + Constants.PERFORMANCE_MEASURE)));
        }
        else {
            builder.append("The rule check failed due to the performance measure of the following monitors:");
            for (ResourceIdNameResponse monitor : monitors) {
                String performance = executionContext.get(monitor.getName() + Constants.PERFORMANCE_MEASURE);
                // Skips GOOD monitors, so the list holds exactly the monitors that made
                // notGoodPerformingMonitorFound return true. A missing value prints as "null".
                if (!StringUtils.isBlank(performance) && performance.equalsIgnoreCase(Constants.GOOD)) {
                    continue;
                }
                builder.append(String.format("<br/>[%s] - Performance measure: [%s]", monitor.getName(), performance));
            }
        }
        logger.debug(builder.toString());
        return ExternalTaskResult.createResponseForFailure(Constants.FAILED, builder.toString());
    }

    public static boolean badPerformingMonitorFound(Map<String, String> executionContext, List<ResourceIdNameResponse> monitors) {
        // Same as the GOOD check, but only a blank value or BAD (ignoring case) counts as a
        // failure.
        for (ResourceIdNameResponse monitor : monitors) {
            String performanceMeasure = executionContext.get(monitor.getName() + Constants.PERFORMANCE_MEASURE);
            if (StringUtils.isBlank(performanceMeasure)){
                logger.debug("Performance measure is not returned for monitor: [{}].", monitor.getName());
                return true;
            }
            if (performanceMeasure.equalsIgnoreCase(Constants.BAD))
                return true;
        }

        logger.debug("All monitors' performance measure is above [{}].", Constants.BAD);
        return false;
    }

    public static ExternalTaskResult createFailedResponseForBadMonitors(Map<String, String> executionContext, List<ResourceIdNameResponse> monitors){
        StringBuilder builder = new StringBuilder();

        if(monitors.size() == 1) {
            String monitorName = monitors.get(0).getName();
            builder.append(String.format("The monitor [%s] performance measure is [%s].",
                    monitorName,
                    executionContext.get(monitorName + Constants.PERFORMANCE_MEASURE)));
        }
        else {
            builder.append("The rule check failed due to the performance measure of the following monitors:");
            for (ResourceIdNameResponse monitor : monitors) {
                String performance = executionContext.get(monitor.getName() + Constants.PERFORMANCE_MEASURE);
                // Lists monitors whose performance is blank or BAD, which are the ones that made
                // badPerformingMonitorFound return true.
                if (!StringUtils.isBlank(performance) && !performance.equalsIgnoreCase(Constants.BAD)) {
                    continue;
                }
                builder.append(String.format("<br/>[%s] - Performance measure: [%s]", monitor.getName(), performance));
            }
        }
        logger.debug(builder.toString());
        return ExternalTaskResult.createResponseForFailure(Constants.FAILED, builder.toString());
    }

    /**
     * @param inputMonitorsIdName list of monitors id name from input
     * @return list of unique monitors
     */
    public static List<ResourceIdNameResponse> getUniqueMonitors(List<ResourceIdNameResponse> inputMonitorsIdName){
        logger.debug("Input Monitors specified: [{}].", extractMonitorNames(inputMonitorsIdName));

        // Names already seen are kept trimmed in a list, so each contains check scans it from the
        // start.
        List<String> seenMonitorNames = new ArrayList <> (inputMonitorsIdName.size());
        List<ResourceIdNameResponse> uniqueMonitorsIdName = new ArrayList <> (inputMonitorsIdName.size());

        for (ResourceIdNameResponse inputMonitorIdName: inputMonitorsIdName) {
            // Duplicates are found on trimmed names, but the untrimmed first occurrence is kept
            // and input order is preserved. For example, "a" followed by " a" keeps only the first
            // entry.
            String monitorName = inputMonitorIdName.getName().trim();
            if(seenMonitorNames.contains(monitorName)) {
                logger.debug("Skip adding repeated monitor: [{}].", monitorName);
                continue;
            }
            seenMonitorNames.add(monitorName);
            uniqueMonitorsIdName.add(inputMonitorIdName);
        }

        logger.debug("Unique monitors to be processed: [{}].", extractMonitorNames(uniqueMonitorsIdName));

        return uniqueMonitorsIdName;
    }

    public static void checkIfSpecifiedMonitorsExist(List<String> allMonitorNames, List<String> monitorNames){
        logger.debug("Filtering out input monitors: {} from all monitors: {}.", monitorNames, allMonitorNames);

        // Changes the caller's monitorNames list in place, leaving only names not found in
        // allMonitorNames, with exact case-sensitive matching. For example, input [x, y] with all
        // [y] leaves [x], and the exception names [x].
        monitorNames.removeAll(allMonitorNames);
        if(CollectionUtils.isNotEmpty(monitorNames)){
            String errorMsg = String.format("Specified monitor(s): %s don't exist. Please check your inputs.", monitorNames);
            logger.error(errorMsg);
            throw new ASMPluginException(errorMsg);
        }
    }
}
