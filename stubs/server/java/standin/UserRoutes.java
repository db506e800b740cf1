// Stand-in back end: a user's page and topics, the follow and play-record lists of a user or a
// device, and notifications. The caller is the calling device, or the user logged in on it.
package standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class UserRoutes {
    private final Store store;
    private final Views views;

    UserRoutes(Store store) {
        this.store = store;
        this.views = new Views(store);
    }

    void register(StandInServer server) {
        server.on("GET", "/coral_api/user/:userId/", this::showUser);
        server.on("GET", "/coral_api/user/:userId/topic", this::userTopics);
        server.on("GET", "/coral_api/user/:userId/activity/", this::userActivities);
        server.on("GET", "/coral_api/device/:deviceId/activity/", this::deviceActivities);
        server.on("GET", "/coral_api/series/:seriesId/remove_auto_follow", this::removeAutoFollow);
        server.on("GET", "/coral_api/notification", this::notifications);
    }

    private Object showUser(StandInServer.Request request) {
        return Store.userView(store.require("users", request.param("userId")));
    }

    /** The user's topics, newest first, each with its owner and related object. */
    private Object userTopics(StandInServer.Request request) {
        String userId = store.require("users", request.param("userId")).path("_id").asText();
        String relatedObjectId = request.param("relatedObjectId");
        List<ObjectNode> topics = store.where("topics", t -> userId.equals(t.path("ownerId").asText())
                && (relatedObjectId == null || relatedObjectId.equals(t.path("relatedObjectId").asText())));
        Store.sortDesc(topics, "insertedTime");
        topics.replaceAll(t -> views.topicView(request, t));
        return Store.page(topics, request, 10);
    }

    private Object userActivities(StandInServer.Request request) {
        String userId = store.require("users", request.param("userId")).path("_id").asText();
        return activities(request, "uid", userId);
    }

    /** "-" stands for the calling device. */
    private Object deviceActivities(StandInServer.Request request) {
        String deviceId = request.param("deviceId");
        ObjectNode device = "-".equals(deviceId) ? store.device(request) : store.require("devices", deviceId);
        return activities(request, "ukey", device.path("_id").asText());
    }

    /** The owner's activities of the types in "t", newest first, with owner and series. */
    private ArrayNode activities(StandInServer.Request request, String ownerKey, String ownerId) {
        List<String> types = request.list("t");
        List<ObjectNode> found = store.where("activities", a -> ownerId.equals(a.path(ownerKey).asText())
                && (types.isEmpty() || types.contains(a.path("t").asText())));
        Store.sortDesc(found, "postedTime");
        found.replaceAll(a -> views.activityWithLastWatched(request, a));
        return Store.page(found, request, 20);
    }

    /** Takes the series off the caller's play record (the user's and the device's). */
    private Object removeAutoFollow(StandInServer.Request request) {
        String seriesId = store.require("series", request.param("seriesId")).path("_id").asText();
        List<ObjectNode> removed = views.callerActivities(request, seriesId, "oid", Views.AUTO_FOLLOW_TYPES);
        if (removed.isEmpty()) throw new StandInServer.ApiError(404, "series " + seriesId + " is not in the play record");
        store.all("activities").removeAll(removed);
        return views.activityWithLastWatched(request, removed.get(0));
    }

    /** The caller's notifications (those to everyone and those to the caller's user), newest first. */
    private Object notifications(StandInServer.Request request) {
        ObjectNode me = store.me(request);
        List<ObjectNode> found = store.where("notifications", n -> !n.hasNonNull("ownerId")
                || (me != null && me.path("_id").asText().equals(n.path("ownerId").asText())));
        Store.sortDesc(found, "insertedTime");
        return Store.page(found, request, 20);
    }
}
