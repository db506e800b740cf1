// Stand-in back end: the forum boards.
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BoardRoutes {
    private final Store store;

    BoardRoutes(Store store) {
        this.store = store;
    }

    void register(StandInServer server) {
        server.on("GET", "/main_api/v1/board/", this::boards);
    }

    /** Every board with the number of its topics and of the comments on them. */
    private Object boards(StandInServer.Request request) {
        List<ObjectNode> boards = new ArrayList<ObjectNode>();
        for (ObjectNode board : store.all("boards")) {
            String boardId = board.path("_id").asText();
            Set<String> topicIds = new HashSet<String>();
            for (ObjectNode topic : store.where("topics", t -> boardId.equals(t.path("boardId").asText()))) {
                topicIds.add(topic.path("_id").asText());
            }
            int commentCount = store.where("comments", c -> topicIds.contains(c.path("topicId").asText())).size();
            boards.add(board.deepCopy().put("topicCount", topicIds.size()).put("topicCommentCount", commentCount));
        }
        return boards;
    }
}
