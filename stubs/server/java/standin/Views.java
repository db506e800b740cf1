// Stand-in back end: how stored records are answered — with the related records the app reads
// nested in them, and the caller's own state (followed, voted, watched).
package standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public class Views {
    public static final int[] FOLLOW_TYPES = {110100, 110300};
    public static final int[] AUTO_FOLLOW_TYPES = {110500, 110600};

    private final Store store;

    Views(Store store) {
        this.store = store;
    }

    /** The keys the caller acts under: "u:<user id>" when logged in, and "d:<device id>". */
    public List<String> callerKeys(StandInServer.Request request) {
        List<String> keys = new ArrayList<String>();
        ObjectNode device = store.get("devices", request.param("deviceId"));
        if (device == null) return keys;
        keys.add("d:" + device.path("_id").asText());
        if (device.hasNonNull("userId")) keys.add("u:" + device.path("userId").asText());
        return keys;
    }

    /** The caller's activities of these types about this object (series or video id). */
    public List<ObjectNode> callerActivities(StandInServer.Request request, String objectId, String field, int... types) {
        List<String> keys = callerKeys(request);
        return store.where("activities", a -> objectId.equals(a.path(field).asText())
                && contains(types, a.path("t").asInt())
                && (keys.contains("u:" + a.path("uid").asText()) || keys.contains("d:" + a.path("ukey").asText())));
    }

    /** Records an activity of the caller: the user's type when logged in, else the device's. */
    public ObjectNode addActivity(StandInServer.Request request, int userType, int deviceType, String seriesId) {
        ObjectNode activity = Store.object();
        ObjectNode user = store.me(request);
        if (user != null) {
            activity.put("t", userType).put("uid", user.path("_id").asText());
        } else {
            activity.put("t", deviceType).put("ukey", store.device(request).path("_id").asText());
        }
        activity.put("oid", seriesId).put("postedTime", Store.now());
        return store.insert("activities", activity);
    }

    static boolean contains(int[] values, int value) {
        for (int v : values) if (v == value) return true;
        return false;
    }

    public ObjectNode activityView(StandInServer.Request request, ObjectNode activity) {
        ObjectNode view = activity.deepCopy();
        view.set("ownerObjcet", activity.has("uid") ? Store.userView(store.get("users", activity.path("uid").asText()))
                : store.get("devices", activity.path("ukey").asText()));
        ObjectNode series = store.get("series", activity.path("oid").asText(null));
        if (series != null) view.set("relatedObject", seriesView(request, series, false));
        return view;
    }

    /**
     * An activity with its owner and series, and the episode its owner watched last there (what the
     * owner's auto-follow of the series points at).
     */
    public ObjectNode activityWithLastWatched(StandInServer.Request request, ObjectNode activity) {
        ObjectNode view = activityView(request, activity);
        String owner = activity.has("uid") ? "uid" : "ukey";
        ObjectNode autoFollow = store.first("activities", a -> contains(AUTO_FOLLOW_TYPES, a.path("t").asInt())
                && activity.path("oid").asText().equals(a.path("oid").asText())
                && activity.path(owner).asText().equals(a.path(owner).asText()));
        ObjectNode watched = autoFollow == null ? null : store.get("videos", autoFollow.path("rid").asText(null));
        if (watched != null) view.set("watchedLatestVideo", videoView(request, watched));
        return view;
    }

    /** A copy of the record with its owner (ownerId) as others see it. */
    public ObjectNode withOwner(ObjectNode record) {
        ObjectNode view = record.deepCopy();
        view.set("owner", Store.userView(store.get("users", record.path("ownerId").asText(null))));
        return view;
    }

    public ObjectNode boardView(ObjectNode board) {
        ObjectNode view = board.deepCopy();
        String id = board.path("_id").asText();
        List<ObjectNode> topics = store.where("topics", t -> id.equals(t.path("boardId").asText()));
        int comments = 0;
        for (ObjectNode topic : topics) comments += topic.path("commentCount").asInt();
        view.put("topicCount", topics.size()).put("topicCommentCount", comments);
        return view;
    }

    public ObjectNode videoView(StandInServer.Request request, ObjectNode video) {
        ObjectNode view = video.deepCopy();
        view.put("watched", !callerActivities(request, video.path("_id").asText(), "rid", 110000, 110001, 110002, 110003).isEmpty());
        return view;
    }

    /** A series; full adds its videos (previews only with includePreviewVideo) and series tags. */
    public ObjectNode seriesView(StandInServer.Request request, ObjectNode series, boolean full) {
        ObjectNode view = series.deepCopy();
        String id = series.path("_id").asText();
        view.remove("boardId");
        ObjectNode board = store.get("boards", series.path("boardId").asText(null));
        if (board != null) view.set("board", boardView(board));
        view.put("followed", !callerActivities(request, id, "oid", FOLLOW_TYPES).isEmpty());
        view.put("topicCount", store.where("topics", t -> id.equals(t.path("relatedObjectId").asText())).size());
        List<ObjectNode> seriesTags = seriesTagsOf(id);
        ArrayNode tags = view.putArray("tags");
        for (ObjectNode seriesTag : seriesTags) {
            ObjectNode tag = store.get("tags", seriesTag.path("tagId").asText());
            if (tag != null) tags.add(tag.deepCopy());
        }
        ObjectNode latest = null;
        boolean previews = "true".equals(request.param("includePreviewVideo"));
        ArrayNode videos = view.putArray("videos");
        for (ObjectNode video : store.where("videos", v -> id.equals(v.path("seriesId").asText()))) {
            if (video.path("t").asInt() == 0 && (latest == null || video.path("publishedTime").asLong() >= latest.path("publishedTime").asLong())) {
                latest = video;
            }
            if (full && (previews || video.path("t").asInt() != 2)) videos.add(videoView(request, video));
        }
        if (latest != null) view.set("latestVideo", latest.deepCopy());
        if (!full) {
            view.remove("videos");
            return view;
        }
        List<String> types = request.list("seriesTags_t");
        int limit = request.intParam("seriesTags_limit", Integer.MAX_VALUE);
        ArrayNode shown = view.putArray("seriesTags");
        for (ObjectNode seriesTag : seriesTags) {
            if (shown.size() >= limit) break;
            if (types.isEmpty() || types.contains(seriesTag.path("t").asText())) shown.add(seriesTagView(request, seriesTag, false));
        }
        return view;
    }

    /** The series' tags, most voted first. */
    public List<ObjectNode> seriesTagsOf(String seriesId) {
        List<ObjectNode> seriesTags = store.where("seriesTags", st -> seriesId.equals(st.path("seriesId").asText()));
        Store.sortDesc(seriesTags, "voteCount");
        return seriesTags;
    }

    public ObjectNode seriesTagView(StandInServer.Request request, ObjectNode seriesTag, boolean withSeries) {
        ObjectNode view = seriesTag.deepCopy();
        view.remove("voters");
        boolean voted = false;
        for (String key : callerKeys(request)) voted |= Store.contains(seriesTag.path("voters"), key);
        view.put("voted", voted);
        ObjectNode tag = store.get("tags", seriesTag.path("tagId").asText());
        if (tag != null) view.set("tag", tagView(tag));
        ObjectNode series = store.get("series", seriesTag.path("seriesId").asText());
        if (withSeries && series != null) view.set("series", seriesView(request, series, false));
        return view;
    }

    /** A tag with its counts, the names of its series (absent when it has none) and its creator. */
    public ObjectNode tagView(ObjectNode tag) {
        ObjectNode view = tag.deepCopy();
        String id = tag.path("_id").asText();
        List<ObjectNode> seriesTags = store.where("seriesTags", st -> id.equals(st.path("tagId").asText()));
        int votes = 0;
        ArrayNode names = StandInServer.JSON.createArrayNode();
        for (ObjectNode seriesTag : seriesTags) {
            votes += seriesTag.path("voteCount").asInt();
            ObjectNode series = store.get("series", seriesTag.path("seriesId").asText());
            if (series != null) names.add(series.path("name").asText());
        }
        view.put("seriesCount", seriesTags.size()).put("voteCount", votes);
        if (names.size() > 0) view.set("seriesNames", names);
        String name = tag.path("name").asText();
        view.put("topicCount", store.where("topics", t -> id.equals(t.path("relatedObjectId").asText())
                || Store.contains(t.path("tags"), name)).size());
        ObjectNode creator = store.get("users", tag.path("creatorId").asText(null));
        if (creator != null) view.set("creator", Store.userView(creator));
        return view;
    }

    /** A topic with its owner and related series or tag. */
    public ObjectNode topicView(StandInServer.Request request, ObjectNode topic) {
        ObjectNode view = withOwner(topic);
        String relatedId = topic.path("relatedObjectId").asText(null);
        ObjectNode series = store.get("series", relatedId);
        ObjectNode tag = store.get("tags", relatedId);
        if (series != null) {
            view.set("relatedObject", seriesView(request, series, false));
        } else if (tag != null) {
            view.set("relatedObject", tagView(tag));
        }
        return view;
    }
}
