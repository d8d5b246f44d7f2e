/*
 * Sends one form-encoded POST and returns the response body as a string. Every network call in the
 * SDK goes through here, passing alternating names and values.
 */
package com.elvefen.pay.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class HttpUtils {
    /**
     * 以表单POST请求url, 参数为key, value交替排列; 返回应答内容, 失败或非200时返回null
     */
    public static String post(String url, Object... params) {
        try {
            StringBuilder body = new StringBuilder();
            // Reads pairs two at a time: an odd trailing name has no value and is dropped, and no
            // params give an empty body. Example: post(u, "a", 1, "b", null) sends a=1&b=.
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Null values become empty so toString is never called on null; names get no such
                // check, so a null name throws and post returns null.
                Object value = params[i + 1] == null ? "" : params[i + 1];
                // Name and value are both URL-encoded as UTF-8, so a space becomes + and an &
                // inside a value cannot split a field.
                body.append(URLEncoder.encode(params[i].toString(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value.toString(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and ten to read; a timeout throws and ends in the catch with
            // null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status but 200, including other 2xx codes, gives null, the same as a network
            // failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error("HttpUtils", url + " answered " + conn.getResponseCode());
                return null;
            }
            Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            // \A makes the whole body one token; an empty body has no token and gives an empty
            // string, not null.
            String ret = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return ret;
        } catch (Exception e) {
            Logger.error("HttpUtils", url + " failed: " + e);
            return null;
        }
    }
}
