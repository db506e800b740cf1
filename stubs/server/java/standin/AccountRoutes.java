// Stand-in back end: third-party accounts (login by one, bind, unbind), the user's own profile
// update and feedback. A third-party account is kept on its user as {t, key, nick, extraInfo}.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AccountRoutes {
    private final Store store;
    private final DeviceUserRoutes users;

    AccountRoutes(Store store) {
        this.store = store;
        this.users = new DeviceUserRoutes(store);
    }

    void register(StandInServer server) {
        server.on("GET", "/main_api/v1/user/login_by_third_party_account", this::loginByThirdParty);
        server.on("GET", "/app_api/v1/user/bind_third_party_account", this::bind);
        server.on("GET", "/app_api/v1/user/unbind_third_party_account", this::unbind);
        server.on("PUT", "/coral_api/user/:userId", this::update);
        server.on("PUT", "/main_api/v1/feedback", this::feedback);
    }

    private ObjectNode holder(int t, String key) {
        return store.first("users", u -> {
            for (JsonNode account : u.path("thirdPartyAccounts")) {
                if (account.path("t").asInt() == t && key.equals(account.path("key").asText())) return true;
            }
            return false;
        });
    }

    /** The user linked to the account, now logged in on the device; null when none is linked. */
    private Object loginByThirdParty(StandInServer.Request request) {
        ObjectNode user = holder(request.intParam("t", 0), request.required("key"));
        return user == null ? null : users.bind(request, user);
    }

    /** Links the account to the caller's user, in place of any account of that kind. */
    private Object bind(StandInServer.Request request) {
        ObjectNode me = store.requireMe(request);
        int t = request.intParam("t", 0);
        String key = request.required("key");
        ObjectNode holder = holder(t, key);
        if (holder != null && holder != me) throw new StandInServer.ApiError(409, "account is bound to another user");
        ArrayNode accounts = removeAccounts(me, t);
        accounts.addObject().put("t", t).put("key", key).put("nick", request.param("nick"))
                .put("extraInfo", request.param("extraInfo"));
        return Store.userView(me);
    }

    private Object unbind(StandInServer.Request request) {
        ObjectNode me = store.requireMe(request);
        removeAccounts(me, request.intParam("t", 0));
        return Store.userView(me);
    }

    private static ArrayNode removeAccounts(ObjectNode user, int t) {
        ArrayNode accounts = user.withArray("thirdPartyAccounts");
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).path("t").asInt() == t) accounts.remove(i);
        }
        return accounts;
    }

    /** The caller changes its own nick or avatar; a nick another user has is refused. */
    private Object update(StandInServer.Request request) {
        ObjectNode me = store.requireMe(request);
        if (!me.path("_id").asText().equals(request.param("userId"))) {
            throw new StandInServer.ApiError(403, "not your account");
        }
        if (request.param("nick") != null) {
            String nick = request.required("nick");
            if (store.first("users", u -> u != me && nick.equals(u.path("nick").asText())) != null) {
                throw new StandInServer.ApiError(409, "nick " + nick + " is taken");
            }
            me.put("nick", nick);
        }
        if (request.param("avatarUrl") != null) me.put("avatarUrl", request.param("avatarUrl"));
        return Store.userView(me);
    }

    private Object feedback(StandInServer.Request request) {
        return store.insert("feedbacks", Store.object().put("content", request.required("content"))
                .put("contact", request.param("contact")));
    }
}
