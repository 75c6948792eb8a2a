/*
 * Collects query parameters in insertion order and joins them into an encoded key=value string,
 * with & between pairs.
 */
package com.ralmerex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：toString() 给出 URL 查询串 a=1&b=2（已做 URL 编码，不带 ?）
 */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        // Putting a key that already exists replaces its value but keeps its original position in
        // the output.
        params.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Keys and values are form-encoded as UTF-8, so spaces become + and a null becomes
            // empty; for example, put("q", "a b") gives q=a+b.
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
