/*
 * Receives endpoint settings as JSON, validates them, and asks the connectivity service to test
 * them. Validation and service errors raised inside the try are logged and turned into a failed
 * ConnectivityResult that carries the exception message, so the caller gets a result body instead
 * of an error status.
 */
package com.ca.cdd.plugins.asm.controllers;

import com.ca.cdd.plugins.asm.services.ConnectivityService;
import com.ca.cdd.plugins.asm.services.impl.ConnectivityServiceImpl;
import com.ca.cdd.plugins.asm.utils.Constants;
import com.ca.cdd.plugins.asm.utils.ValidatorUtils;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Controller for Connectivity API.
 *
 */
@Path("connectivity-tests")
public class ConnectivityController {
    private static final Logger logger = LoggerFactory.getLogger(ConnectivityController.class);
    /**
     * One service instance is created when the class loads and is shared by every request this
     * controller handles.
     */
    private static final ConnectivityService connectivityService = new ConnectivityServiceImpl();

    /**
     * Tests the endpoint connectivity details.
     *
     * @param connectivityInput
     *            The Endpoint details.
     * @return The Connectivity result.
     */
    @POST
    @Path("connect")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ConnectivityResult connectivityTest(ConnectivityInput connectivityInput) {
        logger.info("Connectivity test starts.");
        final Map<String, String> endpointProperties = connectivityInput.getEndPointProperties();
        try {
            logger.debug("Validating inputs in ConnectivityController.");
            // Reads the map again only for logging; because this is inside the try, a missing
            // endpoint map fails here and is reported as a failed result.
            logger.debug("Url: [{}]. Authentication Type: [{}]. Using Proxy: [{}].", connectivityInput.getEndPointProperties().get(Constants.URL), connectivityInput.getEndPointProperties().get(Constants.AUTH_TYPE), connectivityInput.getEndPointProperties().get(Constants.USE_PROXY));
            ValidatorUtils.validateEndpointProperties(endpointProperties);
            return connectivityService.testConnectivity(endpointProperties);
        } catch (Exception ex) {
            logger.error("Connectivity test failed due to ='{}'", ex.getMessage(), ex);
            // The false flag marks the test as failed, and the exception message becomes the text
            // shown to the caller.
            return new ConnectivityResult(false, ex.getMessage());
        }
    }
}
