/*
 * Wraps a RESTEasy client for one base URL, built on an Apache HttpClient 4.3 engine that follows
 * redirects, either directly or through a proxy-configured HttpClient from ClientUtil. Callers
 * such as ASMUtils.getResponse open it in try-with-resources, call getClient to get a target with
 * AsmRequestResponseFilter attached, and close releases the client.
 */
package com.ca.cdd.plugins.asm.utils;

import java.net.URISyntaxException;
import java.util.Map;

import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;
import org.jboss.resteasy.client.jaxrs.engines.ApacheHttpClient43Engine;
import org.jboss.resteasy.client.jaxrs.internal.ResteasyClientBuilderImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsmRestEasy implements AutoCloseable {

  /** Logger for this class. */
  private static final Logger logger = LoggerFactory.getLogger(AsmRestEasy.class);

  private ResteasyClient client;
  private String baseUrl;

  public AsmRestEasy(String url) {
    this.baseUrl = url;
    ApacheHttpClient43Engine httpEngine = new ApacheHttpClient43Engine();
    httpEngine.setFollowRedirects(true);
    client = new ResteasyClientBuilderImpl().httpEngine(httpEngine).build();
  }

  /**
   * Proxy URL, username and password come from the endpoint properties;
   * ClientUtil.createClientWithProxy throws URISyntaxException if the proxy URL cannot be parsed.
   */
  public AsmRestEasy(String baseUrl, Map<String, String> endPointProperties)
      throws URISyntaxException {
    this.baseUrl = baseUrl;
    ApacheHttpClient43Engine httpEngine =
        new ApacheHttpClient43Engine(
            ClientUtil.createClientWithProxy(
                endPointProperties.get(Constants.PROXY_URL),
                endPointProperties.get(Constants.PROXY_USERNAME),
                endPointProperties.get(Constants.PROXY_PASSWORD)));
    httpEngine.setFollowRedirects(true);
    client = new ResteasyClientBuilderImpl().httpEngine(httpEngine).build();
  }

  @Override
  public void close() {
    // The null check lets close run safely even if construction failed before the client was
    // assigned.
    if (client != null) {
      logger.info("Closing client");
      client.close();
    }
  }

  /**
   * @return client
   */
  public ResteasyWebTarget getClient() {
    logger.info("Creating auth client");
    // A new filter is registered each time this is called, so every target returned here validates
    // responses and logs request URIs.
    return client.target(baseUrl).register(new AsmRequestResponseFilter());
  }
}
