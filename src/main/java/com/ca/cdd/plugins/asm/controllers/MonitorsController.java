/*
 * Serves the monitor tasks: switching monitoring on or off, rule checks by monitor name or by
 * tags, and monitor updates. Each handler takes the endpoint, task and sometimes execution-context
 * maps from ExternalTaskInputs. It checks endpoint properties first, then task properties, and
 * then delegates to one shared static MonitorsService. An exception inside the try is logged and
 * returned as a FAILED ExternalTaskResult rather than an HTTP error. The activation handlers build
 * that message through ValidatorUtils.getErrorMessage, while the rule-check and update handlers
 * pass the raw exception message.
 */
package com.ca.cdd.plugins.asm.controllers;

import com.ca.cdd.plugins.asm.services.MonitorsService;
import com.ca.cdd.plugins.asm.services.impl.MonitorsServiceImpl;
import com.ca.cdd.plugins.asm.utils.Constants;
import com.ca.cdd.plugins.asm.utils.ValidatorUtils;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.cdd.plugins.shared.validators.PropertiesValidator;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the rest controller class that is responsible for all monitors operations.
 */
@Path("monitors")
public class MonitorsController {

	private static final Logger logger = LoggerFactory.getLogger(MonitorsController.class);
	/**
	 * Created once when the class loads and shared by all requests, so the service must not keep
	 * per-request state.
	 */
	private static final MonitorsService monitorService = new MonitorsServiceImpl();

	/**
	 * Activate/Deactivate the monitoring of one or multiple monitors.
	 *
	 * @param taskInputs
	 *            the taskInputs
	 * @return {@link ExternalTaskResult} type instance that associated with operation success state
	 */
	@POST
	@Path("activate-deactivate-monitor")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ExternalTaskResult activateOrDeactivateMonitors(ExternalTaskInputs taskInputs) {
		logger.info("In activateOrDeactivateMonitors controller method.");
		Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
		Map<String, String> taskProperties = taskInputs.getTaskProperties();
		// The execution context is not validated here; it is handed to the service as received.
		Map<String, String> executionContext = taskInputs.getExecutionContext();
		try {
			logger.info("Validating inputs...");
			ValidatorUtils.validateEndpointProperties(endpointProperties);
			// Endpoint checks run before task checks, so a request with both kinds of problem
			// reports the endpoint problem first.
			ValidatorUtils.validateMandatoryTaskProperties(taskProperties);
			return monitorService.activateOrDeactivateMonitors(endpointProperties, taskProperties, executionContext);
		} catch (Exception e) {
			logger.error("Activate/Deactivate monitor failed due to = '{}'", e.getMessage(), e);
			// The message goes through ValidatorUtils.getErrorMessage, so its wording can differ
			// from the rule-check handlers, which return e.getMessage() directly.
			return ExternalTaskResult.createResponseForFailure(Constants.FAILED,
					ValidatorUtils.getErrorMessage(e));
		}
	}
	
	/**
     * Activate/Deactivate the monitoring of one or multiple monitors through
     * tags.
     *
     * @param taskInputs
     *            the taskInputs
     * @return {@link ExternalTaskResult} type instance that associated with
     *         operation success state
     */
    @POST
    @Path("activate-deactivate-monitor-by-tags")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult activateOrDeactivateMonitorsByTags(ExternalTaskInputs taskInputs) {
        logger.info("In activateOrDeactivateMonitors by tags controller method.");
        Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
        Map<String, String> taskProperties = taskInputs.getTaskProperties();
        Map<String, String> executionContext = taskInputs.getExecutionContext();
        try {
            logger.info("Validating inputs...");
            ValidatorUtils.validateEndpointProperties(endpointProperties);
            ValidatorUtils.validateMandatoryTaskProperties(taskProperties);
            // Beyond the mandatory task properties, the by-tags variant also requires a TAGS entry
            // before it calls its own service method.
            PropertiesValidator.validateMissingProperty(taskProperties, Constants.TAGS);
            return monitorService.activateOrDeactivateMonitorsByTags(endpointProperties, taskProperties, executionContext);
        } catch (Exception e) {
            logger.error("Activate/Deactivate monitor failed due to = '{}'", e.getMessage(), e);
            return ExternalTaskResult.createResponseForFailure(Constants.FAILED,
                    ValidatorUtils.getErrorMessage(e));
        }
    }

	/**
	 * rule check operation.
	 *
	 * @param taskInputs
	 *            the taskInputs
	 * @return {@link ExternalTaskResult} type instance that associated with operation success state
	 */
	@POST
	@Path("rule-check")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ExternalTaskResult ruleCheck(ExternalTaskInputs taskInputs) {
		logger.info("In rule-check controller method.");
		Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
		Map<String, String> taskProperties = taskInputs.getTaskProperties();
		Map<String, String> executionContext = taskInputs.getExecutionContext();
		try {
			logger.info("Validating inputs...");
			ValidatorUtils.validateEndpointProperties(endpointProperties);
			// The second argument names the key the rule check must find, here the monitor name;
			// the by-tags handler passes TAGS instead.
			ValidatorUtils.validateRuleCheckTaskProperties(taskProperties, Constants.MONITOR_NAME);
			return monitorService.ruleCheck(endpointProperties, taskProperties, executionContext);
		} catch (Exception e) {
			logger.error("Rule check monitor failed due to = '{}'", e.getMessage(), e);
			// Unlike the activation handlers, the raw exception message is returned, so a
			// validation failure shows exactly the text its exception carries.
			return ExternalTaskResult.createResponseForFailure(Constants.FAILED, e.getMessage());
		}
	}
	
	/**
     * rule check operation.
     *
     * @param taskInputs
     *            the taskInputs
     * @return {@link ExternalTaskResult} type instance that associated with
     *         operation success state
     */
    @POST
    @Path("rule-check-by-tags")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult ruleCheckByTags(ExternalTaskInputs taskInputs) {
        logger.info("In rule-check by tags controller method.");
        Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
        Map<String, String> taskProperties = taskInputs.getTaskProperties();
        Map<String, String> executionContext = taskInputs.getExecutionContext();
        try {
            logger.info("Validating inputs...");
            ValidatorUtils.validateEndpointProperties(endpointProperties);
            // Only the required key differs from ruleCheck; with TAGS the request is accepted
            // without a monitor name.
            ValidatorUtils.validateRuleCheckTaskProperties(taskProperties,
                    Constants.TAGS);
            // Calls the same ruleCheck service method as the by-name endpoint, so both endpoints
            // share one service path after validation.
            return monitorService.ruleCheck(endpointProperties, taskProperties,
                    executionContext);
        } catch (Exception e) {
            logger.error("Rule check monitor failed due to = '{}'", e.getMessage(), e);
            return ExternalTaskResult.createResponseForFailure(Constants.FAILED, e.getMessage());
        }
    }

	/**
	 * Update monitor operation.
	 * 
	 * @param taskInputs
	 *            Endpoint properties and task properties
	 * @return {@link ExternalTaskResult} object.
	 */
	@POST
	@Path("update")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ExternalTaskResult updateMonitor(ExternalTaskInputs taskInputs) {
		logger.info("In update monitor controller method...");
		Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
		Map<String, String> taskProperties = taskInputs.getTaskProperties();
		try {
			logger.info("Validating inputs...");
			ValidatorUtils.validateEndpointProperties(endpointProperties);

			// MapUtils.isEmpty treats both null and an empty map as missing, so either case is
			// reported as the whole taskProperties input being absent, before any single-key check
			// runs.
			if (MapUtils.isEmpty(taskProperties)) {
				throw new PluginMissingInputException("taskProperties");
			}
			// Both the monitor name and its settings must be present; the name is checked first,
			// so when both are missing the error names the monitor name.
			PropertiesValidator.validateMissingProperty(taskProperties, Constants.MONITOR_NAME);
			PropertiesValidator.validateMissingProperty(taskProperties, Constants.MONITOR_SETTINGS);

			// No execution context is passed here, unlike the activation and rule-check calls.
			return monitorService.updateMonitor(endpointProperties, taskProperties);
		} catch (Exception e) {
			logger.error("Update monitor failed due to: [{}].", e.getMessage(), e);
			return ExternalTaskResult.createResponseForFailure(Constants.FAILED, e.getMessage());
		}
	}
}
