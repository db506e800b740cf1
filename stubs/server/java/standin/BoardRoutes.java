// Stand-in back end: the forum boards.
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public class BoardRoutes {
    private final Store store;
    private final Views views;

    BoardRoutes(Store store) {
        this.store = store;
        this.views = new Views(store);
    }

    void register(StandInServer server) {
        server.on("GET", "/main_api/v1/board/", this::boards);
    }

    /** Every board with its topic and comment counts. */
    private Object boards(StandInServer.Request request) {
        List<ObjectNode> boards = new ArrayList<ObjectNode>();
        for (ObjectNode board : store.all("boards")) boards.add(views.boardView(board));
        return boards;
    }
}
