// Stand-in for the Youku player SDK's store of the last ad answer (an SDK jar no registry serves).
package com.youku.player.goplay;

public class AdvResponseStore {
    private static String responseJson;

    public static String getResponseJson() {
        return responseJson;
    }

    public static void setResponseJson(String json) {
        responseJson = json;
    }
}
