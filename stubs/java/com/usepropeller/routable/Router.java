// Stand-in for the Routable URL router (not served by any registry): a small working router that
// matches a url against the mapped formats, segment by segment.
package com.usepropeller.routable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Router {
    private static final Router sharedRouter = new Router();

    private final Map<String, Class<? extends Activity>> routes = new LinkedHashMap<String, Class<? extends Activity>>();
    private Context context;

    public static Router sharedRouter() {
        return sharedRouter;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** format: segments separated by '/', where a segment ":name" takes any value as extra "name". */
    public void map(String format, Class<? extends Activity> klass) {
        routes.put(format, klass);
    }

    /**
     * The intent for the first mapped format that url matches, with each ":name" segment's value as
     * a String extra; null when none matches. A query string is ignored.
     */
    public Intent intentFor(Context ctx, String url) {
        int query = url.indexOf('?');
        List<String> parts = segments(query == -1 ? url : url.substring(0, query));
        for (Map.Entry<String, Class<? extends Activity>> route : routes.entrySet()) {
            List<String> format = segments(route.getKey());
            if (format.size() != parts.size()) {
                continue;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            boolean matched = true;
            for (int i = 0; i < format.size() && matched; i++) {
                String segment = format.get(i);
                if (segment.startsWith(":")) {
                    params.put(segment.substring(1), parts.get(i));
                } else {
                    matched = segment.equals(parts.get(i));
                }
            }
            if (matched) {
                Intent intent = new Intent(ctx != null ? ctx : context, route.getValue());
                for (Map.Entry<String, String> param : params.entrySet()) {
                    intent.putExtra(param.getKey(), param.getValue());
                }
                return intent;
            }
        }
        // When no mapped format matches, this stub returns null, unlike Routable, whose router
        // throws RouteNotFoundException for a url that has no route.
        return null;
    }

    private static List<String> segments(String path) {
        return Arrays.asList(path.split("/"));
    }
}
