// Stand-in for the release server's plug-in SDK class of the same name, which can't be had here.
package com.ca.cdd.plugins.shared.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.http.client.utils.URIBuilder;

/**
 * Builds request URIs from a base URL, path parts and query parameters.
 */
public class UrlUtils {

    private UrlUtils() {
    }

    /** @return the URL with the query parameters added */
    public static URI buildUri(String url, Map<String, String> queryParams) throws URISyntaxException {
        return buildUri(url, "", "", queryParams);
    }

    /** @return the base URL, then the API version and the extension as path parts, then the query */
    public static URI buildUri(String url, String apiVersion, String extension, Map<String, String> queryParams)
            throws URISyntaxException {
        URIBuilder builder = new URIBuilder(url);
        StringBuilder path = new StringBuilder(builder.getPath() == null ? "" : builder.getPath());
        for (String part : new String[] {apiVersion, extension}) {
            String trimmed = part == null ? "" : part.replaceAll("^/+|/+$", "");
            if (!trimmed.isEmpty()) {
                if (path.length() == 0 || path.charAt(path.length() - 1) != '/') {
                    path.append('/');
                }
                path.append(trimmed);
            }
        }
        builder.setPath(path.toString());
        if (queryParams != null) {
            queryParams.forEach(builder::addParameter);
        }
        return builder.build();
    }
}
