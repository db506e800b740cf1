// Stand-in back end: the home screen's channel categories and featured series, the auto-share
// setting of the caller, and the usage counters.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeRoutes {
    private final Store store;
    private final Views views;

    HomeRoutes(Store store) {
        this.store = store;
        this.views = new Views(store);
    }

    void register(StandInServer server) {
        server.on("GET", "/main_api/v1/channel/category", this::categories);
        server.on("GET", "/main_api/v1/channel/featured_series/:channel", this::featuredSeries);
        server.on("GET", "/coral_api/user/auto_share", this::autoShare);
        server.on("GET", "/coral_api/counter/count", this::count);
        server.on("GET", "/coral_api/counter/unique_count", this::uniqueCount);
    }

    private Object categories(StandInServer.Request request) {
        return Store.page(store.all("channelCategories"), request, 20);
    }

    /** The channel's featured series, each with its series (as the caller sees it) and its owner. */
    private Object featuredSeries(StandInServer.Request request) {
        String channel = request.pathParams.get("channel"); // "channel" in the query is the app's
        List<ObjectNode> featured = store.where("featuredSeries", f -> channel.equals(f.path("channel").asText()));
        featured.replaceAll(f -> {
            ObjectNode view = views.withOwner(f);
            ObjectNode series = store.get("series", f.path("seriesId").asText(null));
            if (series != null) view.set("series", views.seriesView(request, series, false));
            return view;
        });
        return Store.page(featured, request, 20);
    }

    /** Whether the caller's activities go to Tencent Weibo: its user has a Tencent account (t 3). */
    private Object autoShare(StandInServer.Request request) {
        ObjectNode user = store.me(request);
        boolean tencent = false;
        if (user != null) {
            for (JsonNode account : user.path("thirdPartyAccounts")) {
                tencent |= account.path("t").asInt() == 3;
            }
        }
        return Store.object().put("tencentWeibo", tencent);
    }

    /** data = {"key": n, ...}: adds n to each key's count. */
    private Object count(StandInServer.Request request) throws Exception {
        JsonNode data = StandInServer.JSON.readTree(request.required("data"));
        for (Iterator<Map.Entry<String, JsonNode>> it = data.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            ObjectNode counter = counter("counters", entry.getKey());
            counter.put("count", counter.path("count").asInt() + entry.getValue().asInt());
        }
        return null;
    }

    /** data = {"key": ["value", ...], ...}: each key counts its distinct values. */
    private Object uniqueCount(StandInServer.Request request) throws Exception {
        JsonNode data = StandInServer.JSON.readTree(request.required("data"));
        for (Iterator<Map.Entry<String, JsonNode>> it = data.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            ObjectNode counter = counter("uniqueCounters", entry.getKey());
            ArrayNode values = counter.has("values") ? (ArrayNode) counter.get("values") : counter.putArray("values");
            for (JsonNode value : entry.getValue()) {
                boolean known = false;
                for (JsonNode seen : values) known |= seen.equals(value);
                if (!known) values.add(value);
            }
            counter.put("count", values.size());
        }
        return null;
    }

    private ObjectNode counter(String collection, String key) {
        ObjectNode counter = store.first(collection, c -> key.equals(c.path("key").asText()));
        return counter != null ? counter : store.insert(collection, Store.object().put("key", key));
    }
}
