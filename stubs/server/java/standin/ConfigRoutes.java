// Stand-in back end: the app's online configs (banners, ads, promoted apps, url patterns, wordings).
package standin;

public class ConfigRoutes {
    private final Store store;

    ConfigRoutes(Store store) {
        this.store = store;
    }

    void register(StandInServer server) {
        server.on("GET", "/coral_api/config/:configId", request -> store.require("configs", request.param("configId")).get("value"));
    }
}
