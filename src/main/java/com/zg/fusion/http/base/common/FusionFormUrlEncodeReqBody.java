/*
 * Encodes the form once, in the constructor, and keeps it as a string; contentType and bytes only
 * report that result, and toString returns the same encoded text.
 */
package com.zg.fusion.http.base.common;

import com.zg.fusion.http.base.IFusionRequestBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * application/x-www-form-urlencoded 请求体（UTF-8），值为 null 的参数不发送
 */
public class FusionFormUrlEncodeReqBody implements IFusionRequestBody {

    private final String content;

    public FusionFormUrlEncodeReqBody(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs with a null key are dropped as well as pairs with a null value; an empty
                // string is still sent, as "key=".
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                // '&' goes only between pairs, so an empty, null or all-null map gives an empty
                // body.
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // Example: {name: "a b", x: "&"} gives name=a+b&x=%26, because URLEncoder turns
                // spaces into + and escapes reserved characters; pair order follows the map's
                // iteration.
                builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        this.content = builder.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] bytes() {
        return content.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public String toString() {
        return content;
    }
}
