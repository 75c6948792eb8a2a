/*
 * Appends params as a query, joined with & when url already holds ?; e.g. "a?x=1" plus one pair
 * gives "a?x=1&" followed by RequestParams' text.
 */
package com.ralmerex.util;

import java.util.Map;

/**
 * 给网址加上查询参数
 */
public class UrlBuilder {

    /** params 可为 null */
    public static String build(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        RequestParams query = new RequestParams();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.put(entry.getKey(), entry.getValue());
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
