// Stand-in back end: topics and their comments.
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class TopicRoutes {
    private final Store store;

    TopicRoutes(Store store) {
        this.store = store;
    }

    void register(StandInServer server) {
        server.on("GET", "/coral_api/topic/:topicId/comment", this::comments);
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
