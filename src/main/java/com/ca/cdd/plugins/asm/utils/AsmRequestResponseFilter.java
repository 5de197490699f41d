/*
 * Checks every HTTP exchange made through AsmRestEasy: it logs each request URI and turns
 * unexpected or failing responses into ASMPluginException. A status in 200-399 or equal to 404
 * passes only if it appears in allowedStatus. Any other status makes the filter read the response
 * body, try to parse it as an ErrorResponse through ASMUtils.convertToErrorResponse, and throw
 * with a message chosen by status code.
 */
package com.ca.cdd.plugins.asm.utils;

import com.ca.cdd.plugins.asm.dto.ErrorResponse;
import com.ca.cdd.plugins.asm.exceptions.ASMPluginException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;

import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AsmRestEasy.getClient registers a new instance of this class on each target, so both filter
 * methods run around every call made through that target.
 */
public class AsmRequestResponseFilter implements ClientRequestFilter, ClientResponseFilter {

  /** Logger for AsmRequestResponseFilter. */
  private static final Logger logger = LoggerFactory.getLogger(AsmRequestResponseFilter.class);

  /** The list of allowed status, used to check if the response status is expected. */
  public static final String allowedStatus = "200,201,204,404";

  @Override
  public void filter(final ClientRequestContext requestContext) {
    logger.info("Calling URL: [{}]", requestContext.getUri());
  }

  @Override
  public void filter(
      final ClientRequestContext requestContext, final ClientResponseContext responseContext) {

    // SC_OK = 200, SC_CREATED = 201, SC_NO_CONTENT = 204, SC_BAD_REQUEST = 400
    int status = responseContext.getStatus();
    String errorMsg;

    logger.info("Status: [{}]", status);
    // The list is rebuilt from the comma-separated constant on each response, so every entry must
    // parse as an integer or Integer.parseInt throws.
    List<Integer> allowedStatusIds =
        Stream.of(allowedStatus.split(",")).map(Integer::parseInt).collect(Collectors.toList());
    logger.trace("Allowed Status: {}", allowedStatusIds);

    // 404 is grouped with the success range so that a missing resource counts as an expected
    // outcome rather than an error; for example, 404 is in allowedStatus and returns.
    if ((status >= HttpStatus.SC_OK && status < HttpStatus.SC_BAD_REQUEST)
        || status == HttpStatus.SC_NOT_FOUND) {

      if (allowedStatusIds.contains(status)) {
        return;
      }
      // Reached for statuses in range that are not listed; for example, 202 or 302 gives "Response
      // status is: [202]" without reading the body.
      throw new ASMPluginException(String.format("Response status is: [%d]", status));
    }

    // Get the error message
    errorMsg =
        new BufferedReader(
                new InputStreamReader(responseContext.getEntityStream(), StandardCharsets.UTF_8))
            .lines()
            .collect(Collectors.joining("\n"));

    logger.error("Error Message: [{}]", errorMsg);

    // Null when the body is blank or is not valid ErrorResponse JSON; getErrorMessage then adds
    // nothing to the message.
    ErrorResponse errorResponse = ASMUtils.convertToErrorResponse(errorMsg);

    switch (status) {
      case HttpStatus.SC_BAD_REQUEST:
        errorMsg =
            String.format(
                "Bad Request: [%d], [Please check input values] %s",
                status, getErrorMessage(errorResponse));
        break;
      // 401 and 403 both point the user at credentials, labelled Unauthenticated and Unauthorized
      // respectively.
      case HttpStatus.SC_UNAUTHORIZED:
        errorMsg =
            String.format(
                "Unauthenticated: [%d], [Please check credentials] %s",
                status, getErrorMessage(errorResponse));
        break;
      case HttpStatus.SC_FORBIDDEN:
        errorMsg =
            String.format(
                "Unauthorized: [%d], [Please check credentials] %s",
                status, getErrorMessage(errorResponse));
        break;
      case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
        errorMsg =
            String.format(
                "Unauthenticated: [%d], [Proxy Authentication Required] %s",
                status, getErrorMessage(errorResponse));
        break;
      case HttpStatus.SC_INTERNAL_SERVER_ERROR:
        errorMsg =
            String.format("Internal Server Error: [%d] %s", status, getErrorMessage(errorResponse));
        break;
      // Any status without its own case, such as 409 or 503, gets the generic "Http Status: [409]
      // ..." form.
      default:
        errorMsg = String.format("Http Status: [%d] %s", status, getErrorMessage(errorResponse));
        break;
    }

    // Every path that reaches this point throws, so a failing response never reaches the caller's
    // get().
    throw new ASMPluginException(errorMsg);
  }

  /** Concatenates the message from the error response */
  private String getErrorMessage(ErrorResponse errorResponse) {
    // Wraps the server message in brackets to match the other bracketed parts; for example,
    // message "bad id" becomes "[bad id]", and an empty string is returned when there is none.
    if (null != errorResponse) {
      return "[" + errorResponse.getMessage() + "]";
    }

    return "";
  }
}
