package com.ca.cdd.plugins.asm.controllers;

import com.ca.cdd.plugins.asm.services.MaintenanceWindowsService;
import com.ca.cdd.plugins.asm.services.impl.MaintenanceWindowsServiceImpl;
import com.ca.cdd.plugins.asm.utils.Constants;
import com.ca.cdd.plugins.asm.utils.ValidatorUtils;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the rest controller class that is responsible for all maintenance windows operations.
 */
@Path("maintenance-window")
public class MaintenanceWindowsController {

	/**
	 * Shared by every request handled by this controller.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MaintenanceWindowsController.class);
	/**
	 * the service layer that holds all the business logic operations.
	 */
	private static final MaintenanceWindowsService service = new MaintenanceWindowsServiceImpl();
	

	/**
	 * Creates or use existing maintenance window .
	 *
	 * @param taskInputs
	 *            the taskInputs
	 * @return {@link ExternalTaskResult} type instance that associated with operation success state
	 */
	@POST
	@Path("create-or-reuse")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ExternalTaskResult createNewOrUseExistingMaintenanceWindow(ExternalTaskInputs taskInputs) {
		logger.info("In createNewOrUseExistingMaintenanceWindow controller method.");
		// Both maps are read outside the try block, so an exception here is not turned into a
		// failure result.
		Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
		Map<String, String> taskProperties = taskInputs.getTaskProperties();
		try {
			logger.info("Validating inputs...");
			// Endpoint properties are checked first, so their error is the one reported when both
			// sets are invalid. The service is reached only after both checks pass.
			ValidatorUtils.validateEndpointProperties(endpointProperties);
			// The create-or-reuse call has its own mandatory set, separate from the one used by
			// remove.
			ValidatorUtils.validateMandatoryMWTaskProperties(taskProperties);
			return service.createNewOrUseExistingMaintenanceWindow(endpointProperties, taskProperties);
		} catch (Exception e) {
			logger.error("Creating/Using a maintenance window failed due to : [{}]", e.getMessage(), e);
			// The reported message comes from ValidatorUtils.getErrorMessage, not directly from
			// the exception.
			return ExternalTaskResult.createResponseForFailure(Constants.FAILED, ValidatorUtils.getErrorMessage(e));
		}
	}


	/**
	 * Removes maintenance window .
	 *
	 * @param taskInputs
	 *            the taskInputs
	 * @return {@link ExternalTaskResult} type instance that associated with operation success state
	 */
	@POST
	@Path("remove")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public ExternalTaskResult removeMaintenanceWindow(ExternalTaskInputs taskInputs) {
		logger.info("In removeMaintenanceWindow controller method.");
		Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
		Map<String, String> taskProperties = taskInputs.getTaskProperties();
		try {
			logger.info("Validating inputs...");
			ValidatorUtils.validateEndpointProperties(endpointProperties);
			// Remove uses its own mandatory property check rather than the create-or-reuse one.
			ValidatorUtils.validateMandatoryRemoveMWTaskProperties(taskProperties);
			return service.removeMaintenanceWindow(endpointProperties, taskProperties);
		} catch (Exception e) {
			logger.error("Removing a maintenance window failed due to : [{}]", e.getMessage(), e);
			// Failures are returned as a "Failed" result rather than thrown, with the message
			// built by ValidatorUtils.getErrorMessage.
			return ExternalTaskResult.createResponseForFailure(Constants.FAILED, ValidatorUtils.getErrorMessage(e));
		}
	}
}
