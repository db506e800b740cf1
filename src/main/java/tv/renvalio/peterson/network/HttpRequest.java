package tv.renvalio.peterson.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * A request without a body: every parameter is in the url's query.
 */
public class HttpRequest {
    private final String url;
    private final String method;

    public HttpRequest(String url) {
        this(url, "GET");
    }

    public HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    /**
     * Sends the request and returns the body of a 2xx answer; any other status is an IOException.
     */
    public String execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " for " + method + " " + url);
            }
            return IOUtils.toString(connection.getInputStream(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
