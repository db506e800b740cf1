// Stand-in back end: a tag with its counts, the series on a tag, and voting for a tag by name on a
// series (a new name makes the tag).
package standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagRoutes {
    private final Store store;
    private final Views views;
    private final SeriesRoutes seriesRoutes;

    TagRoutes(Store store) {
        this.store = store;
        this.views = new Views(store);
        this.seriesRoutes = new SeriesRoutes(store);
    }

    void register(StandInServer server) {
        server.on("GET", "/coral_api/tag/:tagId", this::show);
        server.on("GET", "/coral_api/tag/:tagId/series_tag", this::series);
        server.on("GET", "/coral_api/series/:seriesId/tag/vote", this::voteName);
    }

    /** The tag's series tags, most voted first, of series in the seriesCategories (category tag names) if any name one. */
    private List<ObjectNode> seriesTagsOf(StandInServer.Request request, String tagId) {
        List<String> names = request.list("seriesCategories");
        Set<String> categoryIds = new HashSet<String>();
        for (ObjectNode category : store.where("tags", t -> t.path("t").asInt() == 4 && names.contains(t.path("name").asText()))) {
            categoryIds.add(category.path("_id").asText());
        }
        Set<String> seriesIds = new HashSet<String>();
        for (ObjectNode seriesTag : store.where("seriesTags", st -> categoryIds.contains(st.path("tagId").asText()))) {
            seriesIds.add(seriesTag.path("seriesId").asText());
        }
        List<ObjectNode> seriesTags = store.where("seriesTags", st -> tagId.equals(st.path("tagId").asText())
                && (categoryIds.isEmpty() || seriesIds.contains(st.path("seriesId").asText())));
        Store.sortDesc(seriesTags, "voteCount");
        return seriesTags;
    }

    /** The tag; its counts are of the series in the categories; seriesTags links all its series. */
    private Object show(StandInServer.Request request) {
        ObjectNode tag = store.require("tags", request.param("tagId"));
        String id = tag.path("_id").asText();
        ObjectNode view = views.tagView(tag);
        List<ObjectNode> seriesTags = seriesTagsOf(request, id);
        int votes = 0;
        for (ObjectNode seriesTag : seriesTags) votes += seriesTag.path("voteCount").asInt();
        view.put("seriesCount", seriesTags.size()).put("voteCount", votes);
        ArrayNode links = view.putArray("seriesTags");
        for (ObjectNode seriesTag : store.where("seriesTags", st -> id.equals(st.path("tagId").asText()))) {
            links.add(seriesTag.deepCopy().without("voters"));
        }
        return view;
    }

    /** The series on the tag, each with its series and the caller's vote, paged. */
    private Object series(StandInServer.Request request) {
        String id = store.require("tags", request.param("tagId")).path("_id").asText();
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode seriesTag : seriesTagsOf(request, id)) found.add(views.seriesTagView(request, seriesTag, true));
        return Store.page(found, request, 20);
    }

    /** The caller's vote for the tag of this name and type on the series; an unknown name makes the tag. */
    private Object voteName(StandInServer.Request request) {
        store.require("series", request.param("seriesId"));
        String name = request.required("name");
        int t = request.intParam("type", 9);
        ObjectNode tag = store.first("tags", tg -> name.equals(tg.path("name").asText()) && tg.path("t").asInt() == t);
        if (tag == null) {
            tag = store.insert("tags", Store.object().put("name", name).put("t", t));
            tag.putArray("parentTagIds");
            tag.putArray("ancestorTagIds");
            ObjectNode me = store.me(request);
            if (me != null) tag.put("creatorId", me.path("_id").asText());
        }
        request.pathParams.put("tagId", tag.path("_id").asText());
        return seriesRoutes.vote(request, true);
    }
}
