// Stand-in back end: playing videos. The ways to play a video (judged from the players the app says
// it has), the parse data and the play URLs of its sections per quality, the watch report, the cache
// report, and the media host that streams each section's bytes.
//
// A section's bytes are made on its first request and kept in store.files under its key
// ("video/<videoId>/<quality>/<section>"): the line "STANDIN-MEDIA seconds=<n>" (the length the
// stand-in player reads) followed by bytes from a generator seeded by the key, to the section's size.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class VideoRoutes {
    static final String MEDIA_HOST = "media.example";
    private static final String WEB_VIDEO_ACTIVITY = "tv.renvalio.android.app.WebVideoActivity";
    private static final String VIDEO_PLAYER = "tv.renvalio.android.app.VideoPlayerActivity_1";
    private static final String YOUKU_PLAYER = "tv.renvalio.android.app.YoukuVideoPlayerActivity";
    /** The app's raw icon of each seeded source: video_source_<suffix>. */
    private static final Map<String, String> SOURCE_ICONS = Map.of("优酷", "youku", "腾讯", "tencent");

    private final Store store;
    private final Views views;

    VideoRoutes(Store store) {
        this.store = store;
        this.views = new Views(store);
    }

    void register(StandInServer server) {
        server.on("GET", "/coral_api/video/play_selection", this::playSelection);
        server.on("GET", "/coral_api/video/javascript_parse_code", this::parseCode);
        server.on("GET", "/coral_api/video/parse_play_url", this::parsePlayUrl);
        server.on("GET", "/coral_api/video/:videoId/watch", this::watch);
        server.on("GET", "/coral_api/video/:videoId/cache_video_url", this::cacheVideoUrl);
        server.onHost(MEDIA_HOST, "/@/video/:videoId/:quality/:section", this::media);
    }

    /**
     * Per video, the ways the app can play it: in the app's own player (through WebVideoActivity)
     * when it has VideoPlayerActivity, in the Youku SDK player for a Youku video when it has that
     * one, and otherwise the video's web page.
     */
    private Object playSelection(StandInServer.Request request) {
        List<String> players = request.list("playableUrlPrefixes");
        ArrayNode ways = StandInServer.JSON.createArrayNode();
        for (String videoId : request.list("videoIds")) {
            ObjectNode video = store.require("videos", videoId);
            String source = video.path("source").asText();
            String pageUrl = video.path("pageUrl").asText();
            int count = ways.size();
            if (players.contains(VIDEO_PLAYER)) {
                ObjectNode way = way(video, source, "intent://" + WEB_VIDEO_ACTIVITY + "/?url=" + encode(pageUrl));
                if ("true".equals(request.param("enablePlayInfo"))) way.set("playInfo", parseData(video));
                ways.add(way);
            }
            if ("优酷".equals(source) && players.contains(YOUKU_PLAYER + "_1")) {
                String vid = pageUrl.substring(pageUrl.lastIndexOf('/') + 1).replace(".html", "");
                ways.add(way(video, "优酷播放器", "intent://" + YOUKU_PLAYER + "/?vid=" + encode(vid)
                        + "&title=" + encode(video.path("name").asText())));
            }
            if (ways.size() == count) ways.add(way(video, source + "网页", pageUrl));
        }
        return ways;
    }

    private ObjectNode way(ObjectNode video, String name, String url) {
        return Store.object().put("name", name).put("icon", "video_source_" + SOURCE_ICONS.get(video.path("source").asText()))
                .put("videoId", video.path("_id").asText()).put("url", url);
    }

    private Object parseCode(StandInServer.Request request) {
        List<String> videoIds = request.list("videoIds");
        if (videoIds.isEmpty()) throw new StandInServer.ApiError(400, "videoIds is missing");
        return parseData(store.require("videos", videoIds.get(0)));
    }

    /** Section count, qualities, default quality and, when the video has sections, its first stream. */
    private ObjectNode parseData(ObjectNode video) {
        ObjectNode data = Store.object().put("videoId", video.path("_id").asText())
                .put("videoPageUrl", video.path("pageUrl").asText())
                .put("sectionCount", video.path("sections").size());
        ArrayNode qualities = data.putArray("qualities");
        for (JsonNode quality : video.path("qualities")) {
            qualities.addObject().put("type", quality.asInt()).put("text", qualityText(quality.asInt()));
        }
        int quality = quality(video, -1);
        data.put("defaultQuality", quality);
        if (video.path("sections").size() > 0) data.put("videoUrl", sectionUrl(video, quality, 0));
        return data;
    }

    /** The play URLs of all sections of the video at the quality asked for (else its default). */
    private Object parsePlayUrl(StandInServer.Request request) {
        List<String> videoIds = request.list("videoIds");
        if (videoIds.isEmpty()) throw new StandInServer.ApiError(400, "videoIds is missing");
        ObjectNode video = store.require("videos", videoIds.get(0));
        int quality = quality(video, request.intParam("quality", -1));
        ObjectNode information = Store.object().put("videoId", video.path("_id").asText())
                .put("number", request.intParam("number", 0));
        ArrayNode playUrls = information.putArray("playUrls");
        JsonNode sections = video.path("sections");
        for (int i = 0; i < sections.size(); i++) {
            playUrls.addObject().put("url", sectionUrl(video, quality, i)).put("title", video.path("name").asText())
                    .put("section", i).put("number", i).put("seconds", sections.get(i).path("seconds").asInt());
        }
        return information;
    }

    /**
     * The caller watched the video: a watch of the video (110000 for a user, 110001 for a device),
     * and the caller's auto-follow of its series (110500 / 110600) now points at this video.
     */
    private Object watch(StandInServer.Request request) {
        ObjectNode video = store.require("videos", request.param("videoId"));
        String videoId = video.path("_id").asText();
        String seriesId = video.path("seriesId").asText();
        if (views.callerActivities(request, videoId, "rid", 110000, 110001).isEmpty()) {
            views.addActivity(request, 110000, 110001, seriesId).put("rid", videoId);
        }
        List<ObjectNode> follows = views.callerActivities(request, seriesId, "oid", Views.AUTO_FOLLOW_TYPES);
        ObjectNode autoFollow = follows.isEmpty() ? views.addActivity(request, 110500, 110600, seriesId) : follows.get(0);
        autoFollow.put("rid", videoId).put("postedTime", Store.now());
        return views.activityWithLastWatched(request, autoFollow);
    }

    /** The app played this stream of the section for a while: kept as a known-good URL. */
    private Object cacheVideoUrl(StandInServer.Request request) {
        ObjectNode video = store.require("videos", request.param("videoId"));
        store.insert("cachedVideoUrls", Store.object().put("videoId", video.path("_id").asText())
                .put("section", request.intParam("section", 0)).put("url", request.required("url"))
                .put("postedTime", Store.now()));
        return null;
    }

    private Object media(StandInServer.Request request) {
        ObjectNode video = store.require("videos", request.param("videoId"));
        int quality = Integer.parseInt(request.param("quality"));
        int section = Integer.parseInt(request.param("section"));
        JsonNode sections = video.path("sections");
        if (quality(video, quality) != quality || section < 0 || section >= sections.size()) {
            throw new StandInServer.ApiError(404, "no such stream");
        }
        String key = sectionKey(video, quality, section);
        byte[] bytes = store.files.get(key);
        if (bytes == null) {
            bytes = new byte[sections.get(section).path("size").asInt()];
            new Random(key.hashCode()).nextBytes(bytes);
            byte[] header = ("STANDIN-MEDIA seconds=" + sections.get(section).path("seconds").asInt() + "\n")
                    .getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(header, 0, bytes, 0, Math.min(header.length, bytes.length));
            store.files.put(key, bytes);
        }
        return new StandInServer.Raw(bytes, "video/mp4");
    }

    /** The quality asked for when the video has it, else the video's first (its default). */
    private static int quality(ObjectNode video, int asked) {
        for (JsonNode quality : video.path("qualities")) {
            if (quality.asInt() == asked) return asked;
        }
        return video.path("qualities").path(0).asInt(1);
    }

    private static String sectionKey(ObjectNode video, int quality, int section) {
        return "video/" + video.path("_id").asText() + "/" + quality + "/" + section;
    }

    private static String sectionUrl(ObjectNode video, int quality, int section) {
        return "http://" + MEDIA_HOST + "/@/" + sectionKey(video, quality, section);
    }

    /** The seeded videos have qualities 1 and 2. */
    private static String qualityText(int quality) {
        return quality == 2 ? "高清" : "标清";
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
