/*
 * Tests an endpoint by sending an authenticated GET to its folders resource and reports success
 * only on HTTP 200. Any other status gives a failed result, while exceptions from building the URL
 * or the client propagate to the caller.
 */
package com.ca.cdd.plugins.asm.services.impl;

import com.ca.cdd.plugins.asm.services.ConnectivityService;
import com.ca.cdd.plugins.asm.utils.AsmRestEasy;
import com.ca.cdd.plugins.asm.utils.ClientUtil;
import com.ca.cdd.plugins.asm.utils.Constants;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.net.URISyntaxException;
import java.util.Map;

import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectivityServiceImpl implements ConnectivityService {

	private static final Logger logger = LoggerFactory.getLogger(ConnectivityServiceImpl.class);

	@Override
	public ConnectivityResult testConnectivity(Map<String, String> endpointProperties) throws URISyntaxException {
		String url = ClientUtil.getUrl(endpointProperties, "folders", null);

		// try-with-resources closes the ASM client both on the success return and on the
		// fall-through to the failure result.
		try (AsmRestEasy asmRestEasy = ClientUtil.getASMClient(endpointProperties, url)) {
			Invocation.Builder invocationBuilder = ClientUtil.addAuthentication(endpointProperties, asmRestEasy.getClient());
			Response response = invocationBuilder.get();
			if (response.getStatus() == 200) {
				logger.info("Connectivity tested successfully.");
				return new ConnectivityResult(true, Constants.SUCCESS);
			}
		}

		return new ConnectivityResult(false, Constants.FAILED);
	}
}
