// Stand-in back end: devices, sign-up, sign-in and sign-out. A login binds the user to the calling
// device; every later call of that device acts for that user.
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class DeviceUserRoutes {
    private final Store store;

    DeviceUserRoutes(Store store) {
        this.store = store;
    }

    void register(StandInServer server) {
        server.on("GET", "/coral_api/device/register", this::registerDevice);
        server.on("POST", "/renvalio_api/v1/user/register", this::registerUser);
        server.on("POST", "/main_api/v1/user/login", this::login);
        server.on("GET", "/main_api/v1/user/logout", this::logout);
    }

    /** A new device, or, for a known deviceId, the same device with its push client id. */
    private Object registerDevice(StandInServer.Request request) {
        ObjectNode device = store.get("devices", request.param("deviceId"));
        if (device == null) device = store.insert("devices", Store.object());
        if (request.param("clientId") != null) device.put("clientId", request.param("clientId"));
        return device;
    }

    private Object registerUser(StandInServer.Request request) {
        String nick = request.required("nick");
        if (store.first("users", u -> nick.equals(u.path("nick").asText())) != null) {
            throw new StandInServer.ApiError(409, "nick " + nick + " is taken");
        }
        ObjectNode user = store.insert("users", Store.object());
        user.put("nick", nick).put("password", request.required("password"))
                .put("gender", request.intParam("gender", 0)).put("score", 0).put("createdTopicCount", 0)
                .put("nextLevelNeededCreatedTopicCount", 5).putArray("thirdPartyAccounts");
        if (request.param("avatarUrl") != null) user.put("avatarUrl", request.param("avatarUrl"));
        return Store.userView(user);
    }

    private Object login(StandInServer.Request request) {
        String nick = request.required("nick");
        ObjectNode user = store.first("users", u -> nick.equals(u.path("nick").asText()));
        if (user == null || !request.required("password").equals(user.path("password").asText())) {
            throw new StandInServer.ApiError(403, "wrong nick or password");
        }
        return bind(request, user);
    }

    /** Binds the user to the calling device and answers the user. */
    ObjectNode bind(StandInServer.Request request, ObjectNode user) {
        ObjectNode device = store.device(request);
        if (!user.path("_id").asText().equals(device.path("userId").asText())) {
            device.put("userId", user.path("_id").asText());
            user.put("deviceCount", user.path("deviceCount").asInt() + 1);
        }
        return Store.userView(user);
    }

    private Object logout(StandInServer.Request request) {
        ObjectNode device = store.device(request);
        ObjectNode user = store.get("users", device.path("userId").asText(null));
        if (user != null) user.put("deviceCount", Math.max(0, user.path("deviceCount").asInt() - 1));
        device.remove("userId");
        return device;
    }
}
