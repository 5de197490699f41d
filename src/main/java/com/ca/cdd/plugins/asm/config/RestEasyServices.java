package com.ca.cdd.plugins.asm.config;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * JAX-RS application that serves the REST controllers under "/api".
 */
@ApplicationPath("/api")
public class RestEasyServices extends Application {
}
