// Stand-in for the app's own HTTP API server (see ApiServer): the endpoints of the message tab
// (the conversation rows' details and the list's header: close friends, who saw me, banner).
package standin.api;

import static standin.api.State.num;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MsgListEndpoints {

    static void register(ApiServer server) {
        // A beauty's intimacy with each user of uids[0], uids[1], ... that has any, under qinmi_data.
        server.on("common_seeproperty", call -> {
            String me = call.me().get("uid").getAsString();
            JsonObject qinmi = new JsonObject();
            for (int i = 0; call.params.containsKey("uids[" + i + "]"); i++) {
                String uid = call.params.get("uids[" + i + "]");
                JsonObject pair = call.state.pair("qinmi", uid, me);
                if (num(pair, "num") > 0) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("num", String.valueOf(num(pair, "num")));
                    entry.addProperty("level", num(pair, "level"));
                    qinmi.add(uid, entry);
                }
            }
            JsonObject data = new JsonObject();
            data.add("qinmi_data", qinmi);
            return data;
        });
        // For each known beauty of beauty_uids[0], ...: whether she is live, and the caller's intimacy
        // level with her.
        server.on("imbeautymsg", call -> {
            String me = call.me().get("uid").getAsString();
            JsonObject data = new JsonObject();
            for (int i = 0; call.params.containsKey("beauty_uids[" + i + "]"); i++) {
                String uid = call.params.get("beauty_uids[" + i + "]");
                JsonObject beauty = call.state.find("users", "uid", uid);
                if (beauty != null) {
                    JsonObject level = new JsonObject();
                    level.addProperty("level", num(call.state.pair("qinmi", me, uid), "level"));
                    JsonObject entry = new JsonObject();
                    entry.addProperty("live_status", num(beauty, "live_status"));
                    entry.add("qinmi_data", level);
                    data.add(uid, entry);
                }
            }
            return data;
        });
        // How many users the caller has any intimacy with.
        server.on("qinmifriendnum", call -> {
            String me = call.me().get("uid").getAsString();
            int count = 0;
            for (JsonElement element : call.state.list("qinmi")) {
                JsonObject pair = element.getAsJsonObject();
                if ((pair.get("a").getAsString().equals(me) || pair.get("b").getAsString().equals(me)) && num(pair, "num") > 0) {
                    count++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("num", count);
            return data;
        });
        // Beauties who visited the caller: all of them, and those not told of before (now told).
        server.on("whoseeme", call -> {
            String me = call.me().get("uid").getAsString();
            int all = 0;
            int fresh = 0;
            for (JsonElement element : call.state.list("visits")) {
                JsonObject visit = element.getAsJsonObject();
                if (visit.get("b").getAsString().equals(me)) {
                    all++;
                    if (!visit.has("told")) {
                        fresh++;
                        visit.addProperty("told", true);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("num", fresh);
            data.addProperty("num_all", all);
            return data;
        });
        // The conversation list's banner: adverts, their ratio and the stamp and VIP banners.
        server.on("chatbanner", call -> call.state.data.get("chat_banner"));
    }
}
