// Stand-in back end: topics and their comments.
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class TopicRoutes {
    private final Store store;
    private final Views views;

    TopicRoutes(Store store) {
        this.store = store;
        this.views = new Views(store);
    }

    void register(StandInServer server) {
        server.on("GET", "/coral_api/topic/:topicId/comment", this::comments);
        server.on("GET", "/renvalio_api/v1/topic", this::topics);
    }

    /**
     * Topics by the filters of TopicListApi: stickOn (topics stuck on that series or board),
     * relatedObjectId, boardId, tags/tagNames (any of the names), imageOnly, videoOnly; the last
     * commented first.
     */
    private Object topics(StandInServer.Request request) {
        String stickOn = request.param("stickOn");
        String related = request.param("relatedObjectId");
        String board = request.param("boardId");
        List<String> names = request.list("tagNames");
        names.addAll(request.list("tags"));
        boolean imageOnly = "true".equals(request.param("imageOnly"));
        boolean videoOnly = "true".equals(request.param("videoOnly"));
        List<ObjectNode> found = store.where("topics", t ->
                (stickOn == null || t.path("stickOn").toString().contains("\"" + stickOn + "\""))
                && (related == null || related.equals(t.path("relatedObjectId").asText()))
                && (board == null || board.equals(t.path("boardId").asText()))
                && (names.isEmpty() || names.stream().anyMatch(n -> t.path("tags").toString().contains("\"" + n + "\"")))
                && (!imageOnly || t.path("images").size() > 0)
                && (!videoOnly || t.path("videos").size() > 0));
        found.sort(java.util.Comparator.comparingLong((ObjectNode t) -> -t.path("lastCommentedTime").asLong()));
        found.replaceAll(t -> views.topicView(request, t));
        return Store.page(found, request, 20);
    }

    /** A topic's comments, oldest first, each with its owner and the comment it answers. */
    private Object comments(StandInServer.Request request) {
        String topicId = store.require("topics", request.param("topicId")).path("_id").asText();
        List<ObjectNode> comments = store.where("comments", c -> topicId.equals(c.path("topicId").asText()));
        comments.replaceAll(this::commentView);
        return Store.page(comments, request, 10);
    }

    ObjectNode commentView(ObjectNode comment) {
        ObjectNode view = comment.deepCopy();
        view.set("owner", Store.userView(store.get("users", comment.path("ownerId").asText(null))));
        ObjectNode related = store.get("comments", comment.path("relatedCommentId").asText(null));
        if (related != null) {
            ObjectNode relatedView = related.deepCopy();
            relatedView.set("owner", Store.userView(store.get("users", related.path("ownerId").asText(null))));
            view.set("relatedComment", relatedView);
        }
        return view;
    }
}
