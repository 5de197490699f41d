// Stand-in for the release server's plug-in SDK class of the same name, which can't be had here.
package com.ca.cdd.plugins.shared.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads typed objects out of JSON documents with JsonPath expressions.
 */
public class JsonUtils {

    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtils() {
    }

    /**
     * Reads the items at the path and maps each to the type. A {@code [?]} in the path takes the
     * filter; with a null filter it matches every item. Lists of lists are flattened.
     *
     * @param json a parsed document (map or list) or a JSON string
     */
    public static <T> List<T> listFromJson(Object json, String path, Filter filter, Class<T> type) throws IOException {
        List<T> items = new ArrayList<>();
        Object found = read(json, path, filter);
        if (found instanceof List) {
            for (Object item : (List<?>) found) {
                if (item instanceof List) {
                    for (Object inner : (List<?>) item) {
                        items.add(convert(inner, type));
                    }
                } else {
                    items.add(convert(item, type));
                }
            }
        } else if (found != null) {
            items.add(convert(found, type));
        }
        return items;
    }

    /**
     * Reads the object at the path and maps it to the type.
     *
     * @param json a parsed document (map or list) or a JSON string
     */
    public static <T> T objectFromJson(Object json, String path, Filter filter, Class<T> type) throws IOException {
        return convert(read(json, path, filter), type);
    }

    /**
     * @return a regular expression that matches the names containing the filter, ignoring case;
     *     a blank filter matches every name
     */
    public static String toJsonFilterRegularExpression(String filter) {
        if (StringUtils.isEmpty(filter)) {
            return ".*";
        }
        return "(?is).*" + Pattern.quote(filter) + ".*";
    }

    private static Object read(Object json, String path, Filter filter) throws IOException {
        try {
            JsonPath jsonPath;
            if (path.contains("[?]") && filter != null) {
                jsonPath = JsonPath.compile(path, filter);
            } else {
                jsonPath = JsonPath.compile(path.replace("[?]", "[*]"));
            }
            return json instanceof String ? jsonPath.read((String) json) : jsonPath.read(json);
        } catch (RuntimeException e) {
            throw new IOException(String.format("Cannot read [%s] from the JSON: %s", path, e.getMessage()), e);
        }
    }

    private static <T> T convert(Object item, Class<T> type) {
        return MAPPER.convertValue(item, type);
    }
}
