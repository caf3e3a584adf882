// Stand-in for the app's own HTTP API server (see ApiServer): the endpoints of the live shows (the
// list, one show, its state, its host as the viewer sees her, its audience and contributions) and
// of what the live room asks about the viewer (display info, follow, mute).
package standin.api;

import static standin.api.State.ext;
import static standin.api.State.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.rong.imlib.ImHub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LiveEndpoints {

    static void register(ApiServer server) {
        // One page of the lives, those live now first, newest first within each group.
        server.on("live_list", call -> {
            List<JsonObject> lives = new ArrayList<>();
            for (JsonElement element : call.state.list("lives")) {
                lives.add(element.getAsJsonObject());
            }
            lives.sort((x, y) -> num(x, "end") != num(y, "end") ? num(x, "end") - num(y, "end") : num(y, "id") - num(x, "id"));
            List<JsonObject> listed = new ArrayList<>();
            for (JsonObject live : lives) {
                listed.add(live(call, live));
            }
            return RecommendEndpoints.page(listed, call);
        });
        server.on("live_info", call -> live(call, find(call, call.param("live_id"))));
        // Live or ended, how long (a live's running time, a replay's length) and how many watch.
        server.on("live_state", call -> {
            JsonArray list = new JsonArray();
            for (String id : call.param("ids").split(",")) {
                JsonObject live = find(call, id);
                JsonObject state = new JsonObject();
                state.add("id", live.get("id"));
                state.addProperty("end", num(live, "end"));
                state.addProperty("duration", num(live, num(live, "end") == 0 ? "diff" : "duration"));
                state.addProperty("person_num", viewers(live));
                list.add(state);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        // The host as the caller sees her: followed, blacklisted either way, muted in the room.
        server.on("live_girl", call -> {
            JsonObject live = find(call, call.param("live_id"));
            JsonObject beauty = call.state.user(call.param("beauty_uid"));
            String uid = beauty.get("uid").getAsString();
            JsonObject data = new JsonObject();
            data.addProperty("beauty_uid", uid);
            data.add("beauty_nickname", beauty.get("nickname"));
            data.addProperty("beauty_level", num(beauty, "level"));
            data.add("header", beauty.get("header"));
            data.add("u_ext", ext(beauty));
            data.addProperty("beauty_meili", num(beauty, "charm"));
            data.addProperty("beauty_fans_num", num(beauty, "attention_num"));
            data.addProperty("person_num", viewers(live));
            data.addProperty("time_diff", num(live, "diff"));
            if (call.user != null) {
                String me = call.user.get("uid").getAsString();
                data.addProperty("attend", call.state.pair("follows", me, uid).has("since") ? 1 : 0);
                data.addProperty("self_in_blacklist", call.state.pair("blacklist", uid, me).has("since") ? 1 : 0);
                data.addProperty("is_others_in_myblacklist", call.state.pair("blacklist", me, uid).has("since") ? 1 : 0);
                data.addProperty("abandon", live.has("shutup") && live.getAsJsonArray("shutup").contains(call.user.get("uid")) ? 1 : 0);
                data.addProperty("svip", num(call.user, "svip"));
                data.addProperty("privatevip", num(call.user, "privatevip"));
            }
            return data;
        });
        // The viewers in the room: who is in its chat room.
        server.on("live_audience", call -> {
            JsonObject live = find(call, call.param("live_id"));
            JsonArray list = new JsonArray();
            for (String uid : ImHub.chatRoomMembers(live.get("id").getAsString())) {
                JsonObject user = call.state.user(uid);
                JsonObject viewer = new JsonObject();
                viewer.addProperty("uid", num(user, "uid"));
                viewer.add("header", user.get("header"));
                viewer.addProperty("svip", num(user, "svip"));
                viewer.addProperty("role", num(user, "role"));
                viewer.add("u_ext", ext(user));
                list.add(viewer);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        // Who gave the host most in this show (the gifts sent to her, in this room when the record
        // tells the room), biggest first.
        server.on("live_contribution", call -> {
            String liveId = find(call, call.param("live_id")).get("id").getAsString();
            String beauty = call.param("beauty_uid");
            Map<String, Integer> golds = new HashMap<>();
            for (JsonElement element : call.state.list("gift_records")) {
                JsonObject record = element.getAsJsonObject();
                if (record.get("to").getAsString().equals(beauty)
                        && (!record.has("relate_id") || record.get("relate_id").getAsString().equals(liveId))) {
                    JsonObject gift = call.state.find("gifts", "id", record.get("gift_id").getAsString());
                    golds.merge(record.get("from").getAsString(), num(gift, "gold") * num(record, "num"), Integer::sum);
                }
            }
            List<String> givers = new ArrayList<>(golds.keySet());
            givers.sort((x, y) -> golds.get(y) - golds.get(x));
            JsonArray list = new JsonArray();
            for (String uid : givers) {
                JsonObject user = call.state.user(uid);
                JsonObject giver = new JsonObject();
                giver.addProperty("uid", uid);
                giver.add("nickname", user.get("nickname"));
                giver.add("header", user.get("header"));
                giver.addProperty("svip", num(user, "svip"));
                giver.addProperty("gold", golds.get(uid));
                giver.add("u_ext", ext(user));
                list.add(giver);
            }
            JsonObject data = new JsonObject();
            data.add("gongxianTop", list);
            return data;
        });
        server.on("attention_info", call -> ext(call.state.user(call.param("uid"))));
        // Follows the beauty (once: following again changes nothing).
        server.on("attend", call -> {
            String me = call.me().get("uid").getAsString();
            JsonObject beauty = call.state.user(call.param("beauty_uid"));
            JsonObject follow = call.state.pair("follows", me, beauty.get("uid").getAsString());
            if (!follow.has("since")) {
                follow.addProperty("since", System.currentTimeMillis());
                beauty.addProperty("attention_num", num(beauty, "attention_num") + 1);
            }
            JsonObject data = new JsonObject();
            data.addProperty("attend", 1);
            return data;
        });
        // The caller's mute: 0 none, 1 for good, else its end in seconds since the epoch.
        server.on("shutup_time", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("shutup_time", call.state.mutedUntil(call.me().get("uid").getAsString()));
            return data;
        });
    }

    private static JsonObject find(ApiServer.Call call, String id) throws ApiServer.ApiError {
        JsonObject live = call.state.find("lives", "id", id);
        if (live == null) {
            throw new ApiServer.ApiError(1, "直播不存在");
        }
        return live;
    }

    /** A live as the app reads it: the show and its host. */
    private static JsonObject live(ApiServer.Call call, JsonObject live) throws ApiServer.ApiError {
        JsonObject beauty = call.state.user(live.get("beauty_uid").getAsString());
        JsonObject data = new JsonObject();
        for (String field : Arrays.asList("id", "beauty_uid", "topic", "img", "rtmp_url", "recordurl", "end",
                "diff", "duration")) {
            if (live.has(field)) {
                data.add(field, live.get(field));
            }
        }
        data.addProperty("person_num", viewers(live));
        data.add("nickname", beauty.get("nickname"));
        data.add("header", beauty.get("header"));
        data.add("u_ext", ext(beauty));
        return data;
    }

    /**
     * How many watch: the seed's count of the viewers whom the IM hub does not play, and those in
     * the chat room.
     */
    private static int viewers(JsonObject live) {
        return num(live, "person_num") + ImHub.chatRoomMembers(live.get("id").getAsString()).size();
    }
}
