// The stand-in back end's in-memory store: one list of JSON records per collection, loaded from
// the seed files seed/<collection>.json (arrays of records, one a line, each with its "_id"); a
// collection without a seed file starts empty.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    private final Map<String, List<ObjectNode>> collections = new HashMap<String, List<ObjectNode>>();
    /** Uploaded and media files by key. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private long nextId = 0xe00000000000L;

    public Store() throws IOException {
        File dir;
        try {
            dir = new File(Store.class.getResource("/seed").toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        for (File file : dir.listFiles()) {
            List<ObjectNode> records = new ArrayList<ObjectNode>();
            for (JsonNode record : StandInServer.JSON.readTree(file)) records.add((ObjectNode) record);
            collections.put(file.getName().replace(".json", ""), records);
        }
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public synchronized String newId() {
        return String.format("%024x", nextId++);
    }

    public List<ObjectNode> all(String collection) {
        List<ObjectNode> records = collections.get(collection);
        if (records == null) {
            records = new ArrayList<ObjectNode>();
            collections.put(collection, records);
        }
        return records;
    }

    public Collection<List<ObjectNode>> collections() {
        return collections.values();
    }

    public List<ObjectNode> where(String collection, Predicate<ObjectNode> test) {
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode record : all(collection)) {
            if (test.test(record)) found.add(record);
        }
        return found;
    }

    public ObjectNode first(String collection, Predicate<ObjectNode> test) {
        List<ObjectNode> found = where(collection, test);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The record with this id, or null. */
    public ObjectNode get(String collection, String id) {
        return id == null ? null : first(collection, r -> id.equals(r.path("_id").asText()));
    }

    /** The record with this id; a 404 when there is none. */
    public ObjectNode require(String collection, String id) {
        ObjectNode record = get(collection, id);
        if (record == null) throw new StandInServer.ApiError(404, collection + " " + id + " not found");
        return record;
    }

    public ObjectNode insert(String collection, ObjectNode record) {
        if (!record.hasNonNull("_id")) record.put("_id", newId());
        all(collection).add(record);
        return record;
    }

    public static ObjectNode object() {
        return StandInServer.JSON.createObjectNode();
    }

    public static ArrayNode array(List<? extends JsonNode> items) {
        ArrayNode array = StandInServer.JSON.createArrayNode();
        array.addAll(items);
        return array;
    }

    /** One page of a list, by the request's offset and limit. */
    public static ArrayNode page(List<? extends JsonNode> items, StandInServer.Request request, int defaultLimit) {
        return page(items, request.intParam("offset", 0), request.intParam("limit", defaultLimit));
    }

    public static ArrayNode page(List<? extends JsonNode> items, int offset, int limit) {
        offset = Math.min(offset, items.size());
        return array(items.subList(offset, Math.min(items.size(), offset + limit)));
    }

    /** Sorts the records by a numeric field, highest first. */
    public static void sortDesc(List<ObjectNode> records, String field) {
        records.sort(Comparator.comparingLong((ObjectNode r) -> -r.path(field).asLong()));
    }

    /** Whether the array holds this text. */
    public static boolean contains(JsonNode array, String value) {
        for (JsonNode item : array) {
            if (value.equals(item.asText())) return true;
        }
        return false;
    }

    /** The device that made the call (deviceId parameter); a 401 when it is not registered. */
    public ObjectNode device(StandInServer.Request request) {
        ObjectNode device = get("devices", request.param("deviceId"));
        if (device == null) throw new StandInServer.ApiError(401, "unknown device");
        return device;
    }

    /** The user logged in on the calling device, or null. */
    public ObjectNode me(StandInServer.Request request) {
        return get("users", device(request).path("userId").asText(null));
    }

    /** The user logged in on the calling device; a 401 when there is none. */
    public ObjectNode requireMe(StandInServer.Request request) {
        ObjectNode user = me(request);
        if (user == null) throw new StandInServer.ApiError(401, "not logged in");
        return user;
    }

    /** A user as others see it: without the password. */
    public static ObjectNode userView(ObjectNode user) {
        if (user == null) return null;
        ObjectNode view = user.deepCopy();
        view.put("passwordExist", view.hasNonNull("password"));
        view.remove("password");
        // The app reads a user's avatar as avatar.url (topic owners and others) as well as avatarUrl.
        if (!view.has("avatar")) view.putObject("avatar").put("url", view.path("avatarUrl").asText(""));
        return view;
    }
}
