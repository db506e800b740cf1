// Stand-in back end: caching videos. The downloadable selection gives the page URL of each asked
// video that may be cached; the section streams come from the parse endpoints and the media host of
// VideoRoutes.
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public class DownloadRoutes {
    private final Store store;

    DownloadRoutes(Store store) {
        this.store = store;
    }

    void register(StandInServer server) {
        server.on("GET", "/coral_api/video/downloadable_selection", this::downloadableSelection);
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
}
