/*
 * Sends one HTTP request through HttpURLConnection and returns the answer body as a UTF-8 string.
 * The shorter constructors default to GET with no body. Each execute() opens a new connection,
 * writes the optional form, checks the status, reads the body, and disconnects in every case.
 */
package tv.renvalio.peterson.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * A request whose parameters are in the url's query, but for a secret such as a password: that
 * goes in a form body, so that it stays out of the url (and the logs that print it).
 */
public class HttpRequest {
    private final String url;
    private final String method;
    private final Map<String, String> form;

    public HttpRequest(String url) {
        this(url, "GET");
    }

    public HttpRequest(String url, String method) {
        this(url, method, null);
    }

    /** form: the fields sent in the body (application/x-www-form-urlencoded), not in the url. */
    public HttpRequest(String url, String method, Map<String, String> form) {
        this.url = url;
        this.method = method;
        this.form = form;
    }

    /**
     * Sends the request and returns the body of a 2xx answer; any other status is an IOException.
     */
    public String execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // 10 seconds to connect and 30 seconds for each read.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            if (form != null) {
                // Fields are URL-encoded as key=value pairs joined by "&": user "a b" becomes
                // user=a+b. Their order follows the map's iteration.
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> field : form.entrySet()) {
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
                }
                // Must come before getOutputStream so the connection sends a body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            }
            // Completes the request and reads the status line.
            int status = connection.getResponseCode();
            // Any 2xx passes, such as 204; 404 or 500 throws.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " for " + method + " " + url);
            }
            // The body is read whole as UTF-8, whatever charset the answer names.
            return IOUtils.toString(connection.getInputStream(), "UTF-8");
        } finally {
            // Runs on every exit, including the exception for a non-2xx status.
            connection.disconnect();
        }
    }
}
