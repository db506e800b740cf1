// Stand-in back end: a series, following it, and its tags (the votes of the tags on it).
package standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class SeriesRoutes {
    private final Store store;
    private final Views views;

    SeriesRoutes(Store store) {
        this.store = store;
        this.views = new Views(store);
    }

    void register(StandInServer server) {
        server.on("GET", "/coral_api/series/:seriesId", r -> views.seriesView(r, series(r), true));
        server.on("GET", "/coral_api/series/:seriesId/follow", this::follow);
        server.on("GET", "/coral_api/series/:seriesId/unfollow", this::unfollow);
        server.on("GET", "/coral_api/series/:seriesId/series_tag", this::seriesTags);
        server.on("GET", "/coral_api/series/:seriesId/tag/:tagId/vote", r -> vote(r, true));
        server.on("GET", "/coral_api/series/:seriesId/tag/:tagId/unvote", r -> vote(r, false));
        server.on("GET", "/renvalio_api/v1/series/:seriesId/expert", this::experts);
        server.on("GET", "/renvalio_api/v1/series/:seriesId/expert/mine", this::myScore);
    }

    /** The series' experts, highest score first, each with its user; paged. */
    private Object experts(StandInServer.Request request) {
        String id = series(request).path("_id").asText();
        List<ObjectNode> experts = store.where("seriesExperts", e -> id.equals(e.path("seriesId").asText()));
        Store.sortDesc(experts, "score");
        experts.replaceAll(this::expertView);
        return Store.page(experts, request, 20);
    }

    /** The logged-in caller's score on the series (0 before any). */
    private Object myScore(StandInServer.Request request) {
        String id = series(request).path("_id").asText();
        ObjectNode me = store.requireMe(request);
        String myId = me.path("_id").asText();
        ObjectNode expert = store.first("seriesExperts", e -> id.equals(e.path("seriesId").asText())
                && myId.equals(e.path("userId").asText()));
        return expert != null ? expertView(expert) : Store.object().put("score", 0).set("user", Store.userView(me));
    }

    private ObjectNode expertView(ObjectNode expert) {
        ObjectNode view = Store.object().put("score", expert.path("score").asInt());
        view.set("user", Store.userView(store.get("users", expert.path("userId").asText())));
        return view;
    }

    private ObjectNode series(StandInServer.Request request) {
        return store.require("series", request.param("seriesId"));
    }

    /** Follows once: the user's follow when logged in, else the device's. */
    private Object follow(StandInServer.Request request) {
        ObjectNode series = series(request);
        String id = series.path("_id").asText();
        List<ObjectNode> follows = views.callerActivities(request, id, "oid", Views.FOLLOW_TYPES);
        if (!follows.isEmpty()) return views.activityView(request, follows.get(0));
        series.put("followCount", series.path("followCount").asInt() + 1);
        return views.activityView(request, views.addActivity(request, 110100, 110300, id));
    }

    private Object unfollow(StandInServer.Request request) {
        ObjectNode series = series(request);
        List<ObjectNode> follows = views.callerActivities(request, series.path("_id").asText(), "oid", Views.FOLLOW_TYPES);
        if (follows.isEmpty()) throw new StandInServer.ApiError(404, "not following");
        store.all("activities").removeAll(follows);
        series.put("followCount", Math.max(0, series.path("followCount").asInt() - 1));
        return views.activityView(request, follows.get(0));
    }

    /** The series' tags, most voted first, paged. */
    private Object seriesTags(StandInServer.Request request) {
        List<ObjectNode> seriesTags = views.seriesTagsOf(series(request).path("_id").asText());
        seriesTags.replaceAll(st -> views.seriesTagView(request, st, true));
        return Store.page(seriesTags, request, 10);
    }

    /** A vote (or its withdrawal) of the caller for a tag on a series; the first vote links them. */
    Object vote(StandInServer.Request request, boolean up) {
        store.device(request);
        String seriesId = series(request).path("_id").asText();
        ObjectNode tag = store.require("tags", request.param("tagId"));
        String tagId = tag.path("_id").asText();
        ObjectNode seriesTag = store.first("seriesTags", st -> seriesId.equals(st.path("seriesId").asText())
                && tagId.equals(st.path("tagId").asText()));
        if (seriesTag == null) {
            if (!up) throw new StandInServer.ApiError(404, "tag not on series");
            seriesTag = store.insert("seriesTags", Store.object().put("seriesId", seriesId).put("tagId", tagId)
                    .put("t", tag.path("t").asInt()).put("voteCount", 0));
            seriesTag.putArray("voters");
        }
        List<String> keys = views.callerKeys(request);
        String key = keys.get(keys.size() - 1);
        ArrayNode voters = (ArrayNode) seriesTag.get("voters");
        int at = -1;
        for (int i = 0; i < voters.size(); i++) if (key.equals(voters.get(i).asText())) at = i;
        if (up && at == -1) {
            voters.add(key);
            seriesTag.put("voteCount", seriesTag.path("voteCount").asInt() + 1);
        } else if (!up && at != -1) {
            voters.remove(at);
            seriesTag.put("voteCount", seriesTag.path("voteCount").asInt() - 1);
        }
        ObjectNode activity = views.addActivity(request, up ? 110010 : 110020, up ? 110030 : 110040, seriesId);
        activity.put("rid", seriesTag.path("_id").asText());
        return views.activityView(request, activity);
    }
}
