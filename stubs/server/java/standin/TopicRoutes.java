// Stand-in back end: topics, their comments and votes, replies and new topics.
package standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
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
        server.on("GET", "/coral_api/topic/:topicId", this::topic);
        server.on("PUT", "/coral_api/topic/:topicId/comment", this::reply);
        server.on("PUT", "/service_api/v1/topic/:topicId/vote", this::vote);
        server.on("GET", "/app_api/v1/topic/:topicId/vote", this::votes);
        server.on("DELETE", "/main_api/v1/topic/:topicId/vote/:voteId", this::cancelVote);
        server.on("PUT", "/renvalio_api/v1/topic", this::newTopic);
    }

    /** One topic with its owner and related object and a page of its comments (comment_offset, comment_limit). */
    private Object topic(StandInServer.Request request) {
        ObjectNode topic = store.require("topics", request.param("topicId"));
        ObjectNode view = views.topicView(request, topic);
        view.set("commentList", Store.page(commentViews(topic.path("_id").asText()),
                request.intParam("comment_offset", 0), request.intParam("comment_limit", 10)));
        return view;
    }

    /** A reply of the logged-in user to the topic (or to one of its comments); counted on the topic. */
    private Object reply(StandInServer.Request request) {
        ObjectNode user = store.requireMe(request);
        ObjectNode topic = store.require("topics", request.param("topicId"));
        String topicId = topic.path("_id").asText();
        ObjectNode comment = Store.object();
        comment.put("topicId", topicId);
        comment.put("content", request.param("content"));
        comment.put("ownerId", user.path("_id").asText()).put("ownerType", 0).put("insertedTime", Store.now());
        comment.set("images", images(request.list("imageUrls")));
        comment.set("videos", videos(request.list("videoUrls")));
        String relatedCommentId = request.param("relatedCommentId");
        if (relatedCommentId != null) {
            store.require("comments", relatedCommentId);
            comment.put("relatedCommentId", relatedCommentId);
        }
        store.insert("comments", comment);
        topic.put("commentCount", store.where("comments", c -> topicId.equals(c.path("topicId").asText())).size());
        topic.put("lastCommentedTime", Store.now());
        return commentView(comment);
    }

    /** The logged-in user's vote for the topic (the one already there, or a new one). */
    private Object vote(StandInServer.Request request) {
        ObjectNode user = store.requireMe(request);
        ObjectNode topic = store.require("topics", request.param("topicId"));
        String topicId = topic.path("_id").asText();
        String userId = user.path("_id").asText();
        ObjectNode vote = store.first("topicVotes", v -> topicId.equals(v.path("topicId").asText()) && userId.equals(v.path("ownerId").asText()));
        if (vote == null) {
            vote = store.insert("topicVotes", Store.object().put("topicId", topicId).put("ownerId", userId).put("ownerType", 0));
            topic.put("voteCount", votesOf(topicId).size());
        }
        return views.withOwner(vote);
    }

    /** The votes of a topic, newest first, each with its owner. */
    private Object votes(StandInServer.Request request) {
        String topicId = store.require("topics", request.param("topicId")).path("_id").asText();
        List<ObjectNode> votes = votesOf(topicId);
        java.util.Collections.reverse(votes);
        votes.replaceAll(views::withOwner);
        return Store.page(votes, request, 20);
    }

    /** Takes back a vote of the logged-in user. */
    private Object cancelVote(StandInServer.Request request) {
        ObjectNode user = store.requireMe(request);
        ObjectNode topic = store.require("topics", request.param("topicId"));
        ObjectNode vote = store.require("topicVotes", request.param("voteId"));
        if (!vote.path("topicId").asText().equals(topic.path("_id").asText())) throw new StandInServer.ApiError(404, "not a vote of this topic");
        if (!vote.path("ownerId").asText().equals(user.path("_id").asText())) throw new StandInServer.ApiError(403, "not your vote");
        store.all("topicVotes").remove(vote);
        topic.put("voteCount", votesOf(topic.path("_id").asText()).size());
        return views.withOwner(vote);
    }

    /**
     * A new topic of the logged-in user: title (required), content, the related series or tag, the
     * board (else the related series' board), images and videos.
     */
    private Object newTopic(StandInServer.Request request) {
        ObjectNode user = store.requireMe(request);
        ObjectNode topic = Store.object();
        topic.put("title", request.required("title"));
        topic.put("content", request.param("content"));
        topic.put("ownerId", user.path("_id").asText()).put("ownerType", 0);
        topic.put("relatedObjectType", request.intParam("relatedObjectType", -1));
        String relatedId = request.param("relatedObjectId");
        String boardId = request.param("boardId");
        if (relatedId != null) {
            ObjectNode series = store.get("series", relatedId);
            if (series == null) store.require("tags", relatedId);
            topic.put("relatedObjectId", relatedId);
            if (boardId == null && series != null) boardId = series.path("boardId").asText(null);
        }
        if (boardId != null) topic.put("boardId", store.require("boards", boardId).path("_id").asText());
        if (request.param("source") != null) topic.put("source", request.param("source"));
        long now = Store.now();
        topic.put("insertedTime", now).put("lastCommentedTime", now);
        topic.put("sticky", false).put("popular", false).put("selected", false);
        topic.putArray("stickOn");
        topic.putArray("tags");
        topic.putArray("links");
        topic.put("viewedCount", 0).put("voteCount", 0).put("commentCount", 0);
        topic.set("images", images(request.list("imageUrls")));
        topic.set("videos", videos(request.list("videoUrls")));
        store.insert("topics", topic);
        return views.topicView(request, topic);
    }

    private List<ObjectNode> votesOf(String topicId) {
        return store.where("topicVotes", v -> topicId.equals(v.path("topicId").asText()));
    }

    private ArrayNode images(List<String> urls) {
        ArrayNode images = StandInServer.JSON.createArrayNode();
        for (String url : urls) images.addObject().put("url", url);
        return images;
    }

    /** Videos by their page url: the stored video with that page, else a new video record of it. */
    private ArrayNode videos(List<String> pageUrls) {
        ArrayNode videos = StandInServer.JSON.createArrayNode();
        for (String pageUrl : pageUrls) {
            ObjectNode video = store.first("videos", v -> pageUrl.equals(v.path("pageUrl").asText()));
            if (video == null) {
                video = Store.object().put("pageUrl", pageUrl).put("t", 0).put("publishedTime", Store.now());
                video.putObject("image").put("url", "");
                store.insert("videos", video);
            }
            ObjectNode topicVideo = videos.addObject().put("videoId", video.path("_id").asText());
            topicVideo.set("image", video.path("image").deepCopy());
        }
        return videos;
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
                (stickOn == null || Store.contains(t.path("stickOn"), stickOn))
                && (related == null || related.equals(t.path("relatedObjectId").asText()))
                && (board == null || board.equals(t.path("boardId").asText()))
                && (names.isEmpty() || names.stream().anyMatch(n -> Store.contains(t.path("tags"), n)))
                && (!imageOnly || t.path("images").size() > 0)
                && (!videoOnly || t.path("videos").size() > 0));
        Store.sortDesc(found, "lastCommentedTime");
        found.replaceAll(t -> views.topicView(request, t));
        return Store.page(found, request, 20);
    }

    /** A topic's comments, oldest first, each with its owner and the comment it answers. */
    private Object comments(StandInServer.Request request) {
        String topicId = store.require("topics", request.param("topicId")).path("_id").asText();
        return Store.page(commentViews(topicId), request, 10);
    }

    private List<ObjectNode> commentViews(String topicId) {
        List<ObjectNode> comments = store.where("comments", c -> topicId.equals(c.path("topicId").asText()));
        comments.replaceAll(this::commentView);
        return comments;
    }

    private ObjectNode commentView(ObjectNode comment) {
        ObjectNode view = views.withOwner(comment);
        ObjectNode related = store.get("comments", comment.path("relatedCommentId").asText(null));
        if (related != null) view.set("relatedComment", views.withOwner(related));
        return view;
    }
}
