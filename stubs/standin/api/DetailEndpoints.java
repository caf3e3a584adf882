// Stand-in for the app's own HTTP API server (see ApiServer): the endpoints of a beauty's profile
// (detail, album, intimacy list, follow), who visited me, the blacklist and reports.
package standin.api;

import static standin.api.State.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class DetailEndpoints {

    /** The profile fields that the detail answer copies from the user as they are. */
    private static final String[] PROFILE = {"nickname", "header", "signature", "bg_img", "city", "age", "height",
            "job", "zodiac_sign", "star", "jiaoyoumudi", "lianaiguannian", "shoucijian", "yuehuidi", "aboutsex",
            "aiai", "qq_show", "weixin_show", "online_text", "distance", "svip"};

    static void register(ApiServer server) {
        // A user's profile as the caller sees it: followed by the caller, on the caller's blacklist.
        server.on("beauty_detail", call -> {
            String uid = call.param("beauty_uid");
            JsonObject user = call.state.user(uid);
            JsonObject data = new JsonObject();
            data.addProperty("beauty_uid", uid);
            for (String field : PROFILE) {
                if (user.has(field)) {
                    data.add(field, user.get(field));
                }
            }
            data.add("beauty_header", user.get("header"));
            data.add("u_ext", State.ext(user));
            // A beauty without a video: one with an empty cover, which the profile reads as none.
            JsonObject none = new JsonObject();
            none.addProperty("video_id", 0);
            none.addProperty("video_cover", "");
            data.add("beauty_recommend_video", user.has("video") ? user.get("video") : none);
            data.addProperty("attention_num", num(user, "attention_num"));
            if (call.user != null) {
                String me = call.user.get("uid").getAsString();
                data.addProperty("attention", call.state.pair("follows", me, uid).has("since") ? 1 : 0);
                data.addProperty("is_others_in_myblacklist", call.state.pair("blacklist", me, uid).has("since") ? 1 : 0);
            }
            return data;
        });
        // One page of a beauty's album (type 0: all items), num items a page.
        server.on("beauty_album", call -> {
            JsonObject user = call.state.user(call.param("beauty_uid"));
            int num = Integer.parseInt(call.param("num"));
            int page = Integer.parseInt(call.param("page"));
            int type = Integer.parseInt(call.param("type"));
            List<JsonObject> items = new ArrayList<>();
            if (user.has("album")) {
                for (JsonElement element : user.getAsJsonArray("album")) {
                    JsonObject item = element.getAsJsonObject();
                    if (type == 0 || num(item, "type") == type) {
                        items.add(item);
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * num; i >= 0 && i < Math.min(items.size(), page * num); i++) {
                JsonObject item = items.get(i);
                JsonObject src = new JsonObject();
                src.add("source", item.get("src"));
                src.addProperty("lit", item.get("src").getAsString() + "?imageView/2/1/w/150/h/150");
                JsonObject entry = new JsonObject();
                entry.add("id", item.get("id"));
                entry.add("type", item.get("type"));
                entry.add("src", src);
                list.add(entry);
            }
            JsonObject pageData = new JsonObject();
            pageData.addProperty("current_page", page);
            pageData.addProperty("last_page", Math.max(1, (items.size() + num - 1) / num));
            pageData.add("list", list);
            JsonObject data = new JsonObject();
            data.add("page", pageData);
            return data;
        });
        // The users close to a beauty, most intimate first.
        server.on("beauty_honey", call -> {
            String beauty = call.param("beauty_uid");
            call.state.user(beauty);
            JsonArray list = new JsonArray();
            for (JsonObject pair : call.state.admirers(beauty)) {
                JsonObject user = call.state.user(pair.get("a").getAsString());
                JsonObject entry = new JsonObject();
                entry.add("uid", user.get("uid"));
                entry.add("nickname", user.get("nickname"));
                entry.add("header", user.get("header"));
                entry.addProperty("vip", num(user, "svip"));
                entry.addProperty("num", num(pair, "num"));
                list.add(entry);
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", list.size());
            data.add("list", list);
            return data;
        });
        // Follows the beauty, or unfollows her when the caller already follows her.
        server.on("attention", call -> {
            String me = call.me().get("uid").getAsString();
            JsonObject beauty = call.state.user(call.param("beauty_uid"));
            JsonObject follow = call.state.pair("follows", me, beauty.get("uid").getAsString());
            boolean following = !follow.has("since");
            if (following) {
                follow.addProperty("since", System.currentTimeMillis());
            } else {
                follow.remove("since");
            }
            beauty.addProperty("attention_num", num(beauty, "attention_num") + (following ? 1 : -1));
            JsonObject data = new JsonObject();
            data.addProperty("attention", following ? 1 : 0);
            return data;
        });
        // The beauties who visited the caller, latest first, at most 20 of them.
        server.on("beauty_visitors", call -> {
            String me = call.me().get("uid").getAsString();
            JsonArray list = new JsonArray();
            JsonArray visits = call.state.list("visits");
            int count = 0;
            for (int i = visits.size() - 1; i >= 0; i--) {
                JsonObject visit = visits.get(i).getAsJsonObject();
                if (!visit.get("b").getAsString().equals(me)) {
                    continue;
                }
                count++;
                if (list.size() < 20) {
                    JsonObject beauty = call.state.user(visit.get("a").getAsString());
                    JsonObject entry = new JsonObject();
                    entry.add("beauty_uid", beauty.get("uid"));
                    for (String field : new String[]{"nickname", "header", "city", "age", "height", "job", "jiaoyoumudi"}) {
                        if (beauty.has(field)) {
                            entry.add(field, beauty.get(field));
                        }
                    }
                    entry.add("text", visit.get("text"));
                    list.add(entry);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("viewer_count", count);
            data.add("list", list);
            return data;
        });
        // The caller's own blacklist.
        server.on("common_blacklist_add", call -> blacklist(call, true));
        server.on("common_blacklist_del", call -> blacklist(call, false));
        // A report on a user, by a main account or by a beauty.
        server.on("jubaopost", DetailEndpoints::report);
        server.on("beauty/jubaouser", DetailEndpoints::report);
    }

    private static JsonObject blacklist(ApiServer.Call call, boolean add) throws ApiServer.ApiError {
        String me = call.me().get("uid").getAsString();
        String other = call.param("black_id");
        call.state.user(other);
        JsonObject pair = call.state.pair("blacklist", me, other);
        if (add) {
            pair.addProperty("since", System.currentTimeMillis());
        } else {
            pair.remove("since");
        }
        JsonObject data = new JsonObject();
        data.addProperty("blacklist", add ? 1 : 0);
        return data;
    }

    private static JsonObject report(ApiServer.Call call) throws ApiServer.ApiError {
        String content = call.param("content");
        call.state.user(call.param("uid"));
        JsonObject report = new JsonObject();
        report.add("from", call.me().get("uid"));
        report.addProperty("uid", call.param("uid"));
        report.addProperty("type", Integer.parseInt(call.param("type")));
        report.addProperty("content", content);
        report.addProperty("pic", call.params.containsKey("pic"));
        call.state.list("reports").add(report);
        return new JsonObject();
    }
}
