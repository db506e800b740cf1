// Stand-in back end: searching tags and series.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchRoutes {
    private final Store store;
    private final Views views;

    SearchRoutes(Store store) {
        this.store = store;
        this.views = new Views(store);
    }

    void register(StandInServer server) {
        server.on("GET", "/coral_api/tag/search", this::tags);
        server.on("GET", "/coral_api/series/search", this::series);
    }

    private static boolean matches(String text, String q) {
        return q == null || q.length() == 0 || (text != null && text.toLowerCase().contains(q.toLowerCase()));
    }

    private static boolean containsAll(JsonNode ids, List<String> wanted) {
        for (String id : wanted) {
            if (!Store.contains(ids, id)) return false;
        }
        return true;
    }

    /** Tags by name (q), types (t), parents and ancestors; those on most series first. */
    private Object tags(StandInServer.Request request) {
        String q = request.param("q");
        List<String> types = request.list("t");
        List<String> parents = request.list("parentTagIds");
        List<String> ancestors = request.list("ancestorTagIds");
        int posterityLimit = request.intParam("posterityTag_limit", 0);
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode tag : store.all("tags")) {
            if (matches(tag.path("name").asText(), q) && (types.isEmpty() || types.contains(tag.path("t").asText()))
                    && containsAll(tag.path("parentTagIds"), parents) && containsAll(tag.path("ancestorTagIds"), ancestors)) {
                ObjectNode view = views.tagView(tag);
                if (posterityLimit > 0) {
                    String id = tag.path("_id").asText();
                    List<ObjectNode> children = store.where("tags", c -> Store.contains(c.path("ancestorTagIds"), id));
                    view.put("posterityTagCount", children.size());
                    view.set("posterityTags", Store.array(children.subList(0, Math.min(posterityLimit, children.size()))));
                }
                found.add(view);
            }
        }
        Store.sortDesc(found, "seriesCount");
        return Store.page(found, request, 10);
    }

    /** Series by name or alias (q), having every tag named in tags and none in exludedTags. */
    private Object series(StandInServer.Request request) {
        String q = request.param("q");
        List<String> tags = request.list("tags");
        List<String> excluded = request.list("exludedTags");
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode series : store.all("series")) {
            Set<String> names = new HashSet<String>();
            for (ObjectNode seriesTag : views.seriesTagsOf(series.path("_id").asText())) {
                ObjectNode tag = store.get("tags", seriesTag.path("tagId").asText());
                if (tag != null) names.add(tag.path("name").asText());
            }
            boolean excludedTag = false;
            for (String name : excluded) excludedTag |= names.contains(name);
            if ((matches(series.path("name").asText(), q) || matches(series.path("alias").toString(), q))
                    && names.containsAll(tags) && !excludedTag) {
                found.add(views.seriesView(request, series, false));
            }
        }
        Store.sortDesc(found, "followCount");
        return Store.page(found, request, 10);
    }
}
