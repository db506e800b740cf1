// Stand-in back end: caching videos. The downloadable selection gives the page URL of each video
// that may be cached; the parse endpoints and the media host below are minimal versions for the
// download tests until the playback routes (VideoRoutes) land under the same paths.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public class DownloadRoutes {
    static final String MEDIA_HOST = "media-host.example";
    private final Store store;

    DownloadRoutes(Store store) {
        this.store = store;
    }

    void register(StandInServer server) {
        server.on("GET", "/coral_api/video/downloadable_selection", this::downloadableSelection);
        server.on("GET", "/coral_api/video/javascript_parse_code", this::javascriptParseCode);
        server.on("GET", "/coral_api/video/parse_play_url", this::parsePlayUrl);
        server.onHost(MEDIA_HOST, "/@/:key", this::media);
    }

    /** {videoId, url} for each asked video that may be cached, in the order asked. */
    private Object downloadableSelection(StandInServer.Request request) {
        request.required("videoIds");
        List<ObjectNode> urls = new ArrayList<ObjectNode>();
        for (String videoId : request.list("videoIds")) {
            ObjectNode video = store.get("videos", videoId);
            if (video != null && video.path("downloadable").asBoolean()) {
                urls.add(Store.object().put("videoId", videoId).put("url", video.path("pageUrl").asText()));
            }
        }
        return Store.array(urls);
    }

    private ObjectNode video(StandInServer.Request request) {
        List<String> videoIds = request.list("videoIds");
        if (videoIds.isEmpty()) throw new StandInServer.ApiError(400, "videoIds is missing");
        return store.require("videos", videoIds.get(0));
    }

    /** The section count and the stream of the first section at the default quality. */
    private Object javascriptParseCode(StandInServer.Request request) {
        ObjectNode video = video(request);
        int quality = video.path("qualities").path(0).asInt(1);
        return Store.object()
                .put("videoId", video.path("_id").asText())
                .put("sectionCount", video.path("sections").size())
                .put("videoPageUrl", video.path("pageUrl").asText())
                .put("videoUrl", sectionUrl(video, quality, 0))
                .put("defaultQuality", quality);
    }

    /** The stream of every section at the asked quality; number is the section's index. */
    private Object parsePlayUrl(StandInServer.Request request) {
        ObjectNode video = video(request);
        int quality = request.intParam("quality", 1);
        ArrayNode playUrls = StandInServer.JSON.createArrayNode();
        for (int i = 0; i < video.path("sections").size(); i++) {
            playUrls.add(Store.object().put("url", sectionUrl(video, quality, i)).put("title", video.path("name").asText())
                    .put("section", i).put("number", i).put("seconds", video.path("sections").path(i).path("seconds").asInt()));
        }
        ObjectNode information = Store.object().put("videoId", video.path("_id").asText()).put("number", request.intParam("number", 0));
        information.set("playUrls", playUrls);
        return information;
    }

    private static String mediaKey(String videoId, int quality, int section) {
        return videoId + "_" + quality + "_" + section + ".mp4";
    }

    private static String sectionUrl(ObjectNode video, int quality, int section) {
        return "http://" + MEDIA_HOST + "/@/" + mediaKey(video.path("_id").asText(), quality, section);
    }

    /** A stored file; a video section's bytes are made (size as stored) the first time asked. */
    private Object media(StandInServer.Request request) {
        String key = request.param("key");
        if (!store.files.containsKey(key) && key.matches("\\w+_\\d+_\\d+\\.mp4")) {
            String[] parts = key.replace(".mp4", "").split("_");
            JsonNode section = store.require("videos", parts[0]).path("sections").path(Integer.parseInt(parts[2]));
            if (!section.isMissingNode()) {
                byte[] bytes = new byte[section.path("size").asInt()];
                for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (key.hashCode() + i * 31);
                store.files.put(key, bytes);
            }
        }
        byte[] bytes = store.files.get(key);
        if (bytes == null) throw new StandInServer.ApiError(404, "no file " + key);
        return new StandInServer.Raw(bytes, "video/mp4");
    }
}
