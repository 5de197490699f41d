/*
 * Static helpers that build the pieces of an ASM REST call: URLs under the API version or latest
 * path, an AsmRestEasy client (with or without proxy), and an Invocation.Builder with
 * authentication and JSON headers. ASMUtils.getResponse uses them in order: getUrl, then
 * getASMClient, then the client's getClient, then addAuthentication, then get.
 */
package com.ca.cdd.plugins.asm.utils;

import com.ca.cdd.plugins.shared.utils.UrlUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.ws.rs.client.Invocation;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;
import org.jboss.resteasy.client.jaxrs.internal.BasicAuthentication;
import org.jboss.resteasy.plugins.interceptors.GZIPDecodingInterceptor;
import org.jboss.resteasy.plugins.interceptors.GZIPEncodingInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientUtil {

  private static final Logger logger = LoggerFactory.getLogger(ClientUtil.class);

  /**
   * Private constructor; the class holds only static methods.
   */
  private ClientUtil() {}

  /**
   * @param proxyServerUrl URL of the proxy server.
   * @return Client with proxy configured.
   */
  public static HttpClient createClientWithProxy(
      String proxyServerUrl, String proxyUsername, String proxyPassword)
      throws URISyntaxException {
    CredentialsProvider credsProvider = new BasicCredentialsProvider();
    URI uri = UrlUtils.buildUri(proxyServerUrl, null);
    // A proxy URI without an explicit port gives -1 from getPort, which HttpHost treats as the
    // default port for the scheme.
    final HttpHost proxyHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());

    logger.debug("Setting proxy url [{}]", proxyServerUrl);

    // Credentials are set only when both username and password are non-blank; AuthScope(proxyHost)
    // limits them to the proxy host.
    if (!StringUtils.isBlank(proxyUsername) && !StringUtils.isBlank(proxyPassword)) {
      logger.debug("Setting proxy credentials, Username [{}] Password [****]", proxyUsername);
      credsProvider.setCredentials(
          new AuthScope(proxyHost),
          new UsernamePasswordCredentials(proxyUsername, proxyPassword));
    } else {
      logger.debug("Proxy username/password are empty so not setting proxy credentials");
    }

    // RequestConfig takes milliseconds, so the timeout constant is multiplied by 1000; it applies
    // to both connecting and leasing a pooled connection.
    RequestConfig requestConfig =
        RequestConfig.custom()
            .setConnectTimeout(Constants.CONNECTION_TIMEOUT * 1000)
            .setConnectionRequestTimeout(Constants.CONNECTION_TIMEOUT * 1000)
            .setProxy(proxyHost)
            .build();

    return HttpClientBuilder.create()
        .setDefaultCredentialsProvider(credsProvider)
        .setDefaultRequestConfig(requestConfig)
        .build();
  }

  /** Build url with paste "/v3" */
  public static String getUrl(
      Map<String, String> endpointProperties,
      String extension,
      Map<String, String> queryParams)
      throws URISyntaxException {
    // A blank or null extension becomes "" so the base URL plus version path is built with no
    // trailing segment.
    extension = StringUtils.isBlank(extension) ? "" : extension;
    return UrlUtils.buildUri(endpointProperties.get(Constants.URL), Constants.API_VERSION, extension, queryParams)
        .toString()
        .trim();
  }

  /** Build url with paste "/latest" */
  public static String getUrlWithLatest(
      Map<String, String> endpointProperties,
      String extension,
      Map<String, String> queryParams)
      throws URISyntaxException {
    extension = StringUtils.isBlank(extension) ? "" : extension;
    return UrlUtils.buildUri(endpointProperties.get(Constants.URL), Constants.LATEST, extension, queryParams)
        .toString()
        .trim();
  }

  /** Adds Authentication. */
  public static Invocation.Builder addAuthentication(
      Map<String, String> endpointProperties, ResteasyWebTarget target) {
    Invocation.Builder builder = null;

    // The auth type is compared ignoring case, so "bearer" or "Basic" also match; a missing value
    // compares false, and for any value other than these two the method returns null.
    if (AuthenticationType.BEARER
        .toString()
        .equalsIgnoreCase(endpointProperties.get(Constants.AUTH_TYPE))) {
      // Bearer auth sends the access token as an Authorization header; GZIP interceptors handle
      // compressed bodies both ways.
      builder =
          target
              .register(GZIPDecodingInterceptor.class)
              .register(GZIPEncodingInterceptor.class)
              .request()
              .header("Authorization", "Bearer " + endpointProperties.get(Constants.ACCESS_TOKEN))
              .header("Accept", ContentType.APPLICATION_JSON);

    } else if (AuthenticationType.BASIC
        .toString()
        .equalsIgnoreCase(endpointProperties.get(Constants.AUTH_TYPE))) {
      // Basic auth registers RESTEasy's BasicAuthentication filter with the endpoint username and
      // password instead of setting the header by hand.
      builder =
          target
              .register(GZIPDecodingInterceptor.class)
              .register(GZIPEncodingInterceptor.class)
              .register(
                  new BasicAuthentication(
                      endpointProperties.get(Constants.USERNAME), endpointProperties.get(Constants.PASSWORD)))
              .request()
              .header("Accept", ContentType.APPLICATION_JSON);
    }
    return builder;
  }

  /** Gets ASMClient. */
  public static AsmRestEasy getASMClient(
      Map<String, String> endpointProperties, String url)
      throws URISyntaxException {
    // Boolean.parseBoolean is true only for "true" in any case; a missing or other value uses the
    // direct client.
    if (Boolean.parseBoolean(endpointProperties.get(Constants.USE_PROXY))) {
      return new AsmRestEasy(url, endpointProperties);
    } else {
      return new AsmRestEasy(url);
    }
  }
}
