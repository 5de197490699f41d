package com.ca.cdd.plugins.asm.controllers;

import com.ca.cdd.plugins.asm.services.DynamicValuesService;
import com.ca.cdd.plugins.asm.services.impl.DynamicValuesServiceImpl;
import com.ca.cdd.plugins.asm.utils.Constants;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

import javax.naming.CommunicationException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes dynamic values API.
 */
@Path("dynamic-values")
public class DynamicValuesController {

    private static final Logger logger = LoggerFactory.getLogger(DynamicValuesController.class);

    /**
     * Instance field, so each controller instance builds its own service, unlike the static
     * services in the other controllers.
     */
    private DynamicValuesService dynamicValuesService = new DynamicValuesServiceImpl();

    /**
     * Provides a list of folders.
     *
     * @param dynamicValuesInput
     *            Object that contains connectivity and dynamic value task inputs.
     * @param filter
     *            Filter
     * @param maxResult
     *            Max results
     * @return Returns the list of folders along with ids.
     * @throws Exception
     *            Exception occurs in the service class.
     */
    @POST
    @Path("/folders")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getFolders(DynamicValuesInput dynamicValuesInput,
            @DefaultValue("") @QueryParam(Constants.FILTER_KEY) String filter,
            @QueryParam(Constants.MAX_RESULTS) int maxResult) throws Exception {
        // A missing filter arrives as "". A missing max_results arrives as 0 because the parameter
        // is a primitive int with no default. A non-numeric max_results is rejected by JAX-RS
        // before this method runs.
        try {
            return dynamicValuesService.getFolders(dynamicValuesInput, filter, maxResult);
        } catch (Exception ex) {
            // The full stack trace is logged only here. The rethrown exception carries the message
            // but not the cause.
            logger.error(ex.getMessage(), ex);
            // Every failure is rethrown as a javax.naming.CommunicationException, whatever its
            // original type.
            throw new CommunicationException(ex.getMessage());
        }
    }

    /**
     * Provides a list of monitors.
     *
     * @param dynamicValuesInput
     *            Object that contains connectivity and dynamic value task inputs.
     * @param filter
     *            Filter
     * @param maxResult
     *            Max results
     * @return Returns the list of monitors.
     * @throws Exception
     *            Exception occurs in the service class.
     */
    @POST
    @Path("/monitors")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getMonitors(DynamicValuesInput dynamicValuesInput,
            @DefaultValue("") @QueryParam(Constants.FILTER_KEY) String filter,
            @QueryParam(Constants.MAX_RESULTS) int maxResult) throws Exception {
        // Same filter and max_results rules as getFolders: "" and 0 when absent.
        try {
            return dynamicValuesService.getMonitors(dynamicValuesInput, filter, maxResult);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            // As in getFolders, only the message of the original exception reaches the caller.
            throw new CommunicationException(ex.getMessage());
        }
    }

    /**
     * Provides a list of monitors along with their IDs.
     *
     * @param dynamicValuesInput
     *            Object that contains connectivity and dynamic value task inputs.
     * @param filter
     *            Filter
     * @param maxResult
     *            Max results
     * @return Returns the list of monitors.
     * @throws Exception
     *            Exception occurs in the service class.
     */
    @POST
    @Path("/monitors-with-id")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getMonitorsWithID(DynamicValuesInput dynamicValuesInput,
            @DefaultValue("") @QueryParam(Constants.FILTER_KEY) String filter,
            @QueryParam(Constants.MAX_RESULTS) int maxResult) throws Exception {
        // Same defaults as the other lookups. Only the service call differs from getMonitors.
        try {
            return dynamicValuesService.getMonitorsWithID(dynamicValuesInput, filter, maxResult);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            // Only the message survives the rethrow. The original exception is logged above.
            throw new CommunicationException(ex.getMessage());
        }
    }

    /**
     * Provides a list of Maintenance Folders.
     *
     * @param dynamicValuesInput
     *            Object that contains connectivity and dynamic value task inputs.
     * @param filter
     *            Filter Criteria
     * @param maxResult
     *            Max results
     * @return DynamicValuesOutput
     * @throws Exception
     *            Exception occurs in the service class.
     */
    @POST
    @Path("/get-maintenance-window-folders")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getMaintenanceFolders(DynamicValuesInput dynamicValuesInput,
            @DefaultValue("") @QueryParam(Constants.FILTER_KEY) String filter, @QueryParam(Constants.MAX_RESULTS) int maxResult)
                    throws Exception {
        // Same defaults as the other lookups: filter "" and max_results 0 when absent.
        try {
            return dynamicValuesService.getMaintenanceFolders(dynamicValuesInput, filter, maxResult);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            // Failures surface as CommunicationException with the original message only.
            throw new CommunicationException(ex.getMessage());
        }
    }
    
    /**
     * Provides a list of Maintenance Windows Ids.
     *
     * @param dynamicValuesInput
     *            Object that contains connectivity and dynamic value task inputs.
     * @param filter
     *            Filter Criteria
     * @param maxResult
     *            Max results
     * @return DynamicValuesOutput
     * @throws Exception
     *            Exception occurs in the service class.
     */
    @POST
    @Path("/get-maintenance-window-id")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getMaintenanceWindowId(DynamicValuesInput dynamicValuesInput,
            @DefaultValue("") @QueryParam(Constants.FILTER_KEY) String filter, @QueryParam(Constants.MAX_RESULTS) int maxResult)
                    throws Exception {
        // Same defaults as the other lookups: filter "" and max_results 0 when absent.
        try {
            return dynamicValuesService.getMaintenanceWindowId(dynamicValuesInput, filter, maxResult);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new CommunicationException(ex.getMessage());
        }
    }
    
    /**
     * Provides a list of Time Windows Ids.
     *
     * @param dynamicValuesInput
     *            Object that contains connectivity and dynamic value task inputs.
     * @param filter
     *            Filter Criteria
     * @param maxResult
     *            Max results
     * @return DynamicValuesOutput
     * @throws Exception
     *            Exception occurs in the service class.
     */
    @POST
    @Path("/get-time-window-id")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getTimeWindowId(DynamicValuesInput dynamicValuesInput,
            @DefaultValue("") @QueryParam(Constants.FILTER_KEY) String filter, @QueryParam(Constants.MAX_RESULTS) int maxResult)
                    throws Exception {
        // Same defaults as the other lookups: filter "" and max_results 0 when absent.
        try {
            return dynamicValuesService.getTimeWindowId(dynamicValuesInput, filter, maxResult);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            // Failures surface as CommunicationException with the original message only.
            throw new CommunicationException(ex.getMessage());
        }
    }
}
