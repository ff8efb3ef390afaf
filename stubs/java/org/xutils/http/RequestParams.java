/* Stand-in for xUtils 3 (not served): x.http().request sends the form over HttpURLConnection and answers on the main thread. */
package org.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps body parameters in insertion order and renders them as a UTF-8 form string, writing null
 * values as empty.
 */
public class RequestParams {
    private final String uri;
    private final Map<String, String> body = new LinkedHashMap<>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addBodyParameter(String name, String value) {
        body.put(name, value);
    }

    /** The parameters as application/x-www-form-urlencoded text. */
    public String toForm() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : body.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
