// Stand-in for the app's own HTTP API server (see ApiServer): the endpoints of the chat screen
// (mutes, blacklist checks, reply rounds and intimacy, the beauty's introduction and star rank,
// stamps spent, the first message, click statistics).
package standin.api;

import static standin.api.State.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

class ChatEndpoints {

    static void register(final ApiServer server) {
        // Whether the caller and u_id are muted: "0", or the second the mute ends (list "shutups").
        server.on("common_talk_limits", call -> {
            JsonObject limits = new JsonObject();
            limits.addProperty("self_shutup", String.valueOf(call.state.mutedUntil(call.me().get("uid").getAsString())));
            limits.addProperty("other_shutup", String.valueOf(call.state.mutedUntil(call.param("u_id"))));
            JsonObject data = new JsonObject();
            data.add("shutup_data", limits);
            return data;
        });
        // Answered only when the caller has black_id on the blacklist (an error answer otherwise).
        server.on("common_blacklist_is", call -> blacklisted(call, call.me().get("uid").getAsString(), call.param("black_id")));
        // Answered only when u_id has the caller on the blacklist.
        server.on("common_blacklist_is2", call -> blacklisted(call, call.param("u_id"), call.me().get("uid").getAsString()));
        // The reply rounds the server counts for the caller and u_id.
        server.on("talk_huihe_num", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("huihe", num(qinmi(call), "huihe"));
            return data;
        });
        // Adds reply rounds: each weighs the factor of the level above the pair's, and the level
        // follows the intimacy reached.
        server.on("update_talk_huihe_num", call -> {
            int huihe = Integer.parseInt(call.param("huihe"));
            JsonObject pair = qinmi(call);
            JsonObject config = call.state.data.getAsJsonObject("qinmidu").getAsJsonObject("config");
            JsonArray factors = config.getAsJsonArray("factor");
            int level = num(pair, "level");
            float factor = factors.get(Math.min(level + 1, factors.size() - 1)).getAsFloat();
            int total = num(pair, "num") + Math.round(factor * huihe);
            pair.addProperty("huihe", num(pair, "huihe") + huihe);
            pair.addProperty("num", total);
            JsonArray needs = config.getAsJsonArray("qinmi_upgrade_need");
            for (int i = 0; i < needs.size(); i++) {
                if (total >= needs.get(i).getAsInt()) {
                    level = i;
                }
            }
            pair.addProperty("level", level);
            JsonObject qinmi = new JsonObject();
            qinmi.addProperty("level", level);
            JsonObject data = new JsonObject();
            data.add("qinmi", qinmi);
            return data;
        });
        server.on("qinmidu_config", call -> {
            JsonObject data = new JsonObject();
            data.add("config", call.state.data.getAsJsonObject("qinmidu").get("config"));
            return data;
        });
        server.on("if_user_has_send_one_message", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("has_send", num(call.me(), "has_send") == 1 ? "1" : "0");
            return data;
        });
        server.on("user_has_send_one_message", call -> {
            call.me().addProperty("has_send", 1);
            return new JsonObject();
        });
        // A beauty's introduction video and its cover, her QQ and WeChat (the chat shows them to VIPs).
        server.on("imbeautyselfintroduction", call -> {
            JsonObject beauty = call.state.user(call.param("beauty_uid"));
            JsonObject data = new JsonObject();
            if (beauty.has("video")) {
                JsonObject video = beauty.getAsJsonObject("video");
                data.addProperty("video", server.baseUrl() + "/video/" + video.get("video_id").getAsString() + ".mp4");
                data.add("img", video.get("video_cover"));
            }
            data.add("qq_show", beauty.get("qq_show"));
            data.add("weixin_show", beauty.get("weixin_show"));
            return data;
        });
        // A star beauty's place and the users closest to her (intimacy), most first.
        server.on("beauty_start_beauty_star_gift_rank", call -> {
            String beauty = call.param("beauty_uid");
            JsonArray list = new JsonArray();
            for (JsonObject pair : call.state.admirers(beauty)) {
                JsonObject user = call.state.user(pair.get("a").getAsString());
                JsonObject giver = new JsonObject();
                giver.add("nickname", user.get("nickname"));
                giver.addProperty("num", num(pair, "num"));
                list.add(giver);
            }
            int rank = rank(call, beauty);
            JsonObject data = new JsonObject();
            data.addProperty("rank", rank > 10 ? 0 : rank);
            data.add("list", list);
            return data;
        });
        // A beauty's place among the beauties by charm: -100 for anyone else.
        server.on("beauty_star_rank", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("rank", rank(call, call.param("beauty_uid")));
            return data;
        });
        // Stamps spent on messages to a beauty: taken from the caller's stamps.
        server.on("youpiao_consume_record", call -> {
            JsonObject me = call.me();
            int spent = Integer.parseInt(call.param("youpiao"));
            me.addProperty("youpiao", Math.max(0, num(me, "youpiao") - spent));
            JsonObject record = new JsonObject();
            record.add("uid", me.get("uid"));
            record.addProperty("beauty_uid", call.param("beauty_uid"));
            record.addProperty("message_num", Integer.parseInt(call.param("message_num")));
            record.addProperty("youpiao", spent);
            record.addProperty("time", call.param("time"));
            call.state.list("youpiao_records").add(record);
            JsonObject data = new JsonObject();
            data.addProperty("youpiao", num(me, "youpiao"));
            return data;
        });
        // One batch of the chat's click statistics.
        server.on("user_click_stats", call -> {
            JsonObject batch = JsonParser.parseString(call.param("data")).getAsJsonObject();
            batch.add("from", call.me().get("uid"));
            call.state.list("click_stats").add(batch);
            return new JsonObject();
        });
    }

    private static JsonObject blacklisted(ApiServer.Call call, String owner, String other) throws ApiServer.ApiError {
        call.state.user(other);
        if (!call.state.pair("blacklist", owner, other).has("since")) {
            throw new ApiServer.ApiError(1, "not on the blacklist");
        }
        return new JsonObject();
    }

    private static JsonObject qinmi(ApiServer.Call call) throws ApiServer.ApiError {
        String other = call.param("u_id");
        call.state.user(other);
        return call.state.pair("qinmi", call.me().get("uid").getAsString(), other);
    }

    private static int rank(ApiServer.Call call, String beauty) throws ApiServer.ApiError {
        if (num(call.state.user(beauty), "role") != 1) {
            return -100;
        }
        List<JsonObject> beauties = new ArrayList<>();
        for (JsonElement element : call.state.list("users")) {
            JsonObject user = element.getAsJsonObject();
            if (num(user, "role") == 1) {
                beauties.add(user);
            }
        }
        beauties.sort((x, y) -> num(y, "charm") - num(x, "charm"));
        for (int i = 0; i < beauties.size(); i++) {
            if (beauties.get(i).get("uid").getAsString().equals(beauty)) {
                return i + 1;
            }
        }
        return -100;
    }
}
