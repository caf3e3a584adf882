// Stand-in for the app's own HTTP API server (see ApiServer): the endpoints of the recommend area
// (the nearby beauties, the new user's picks, say-hello candidates and their ids back, search) and
// user feedback.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class RecommendEndpoints {

    /** The fields of a beauty that the lists hand out, as the app's GirlBean reads them. */
    private static final String[] LISTED = {"nickname", "header", "age", "city", "distance", "job", "star", "signature"};

    static void register(ApiServer server) {
        // The beauties nearby, page by page.
        server.on("neargirl", call -> inPage(beauties(call.state), call));
        // A few beauties picked for a new user.
        server.on("newuser_recommend", call -> {
            JsonObject data = new JsonObject();
            data.add("list", ApiServer.tree(beauties(call.state)));
            return data;
        });
        // The beauties the caller has not greeted yet: uid (a number) and avatar.
        server.on("sayhello_beautys", call -> {
            String me = call.me().get("uid").getAsString();
            JsonArray list = new JsonArray();
            for (JsonObject beauty : beauties(call.state)) {
                if (!call.state.pair("greets", me, beauty.get("beauty_uid").getAsString()).has("greeted")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("beauty_uid", beauty.get("beauty_uid").getAsInt());
                    item.add("header", beauty.get("header"));
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        // The beauties the caller greeted from the say-hello dialog.
        server.on("sayhello_beautys_ids_back", CoreEndpoints::greet);
        // Beauties whose nickname holds keyword, or who carry the tag tag_id, page by page.
        server.on("search", call -> {
            String tag = call.params.get("tag_id");
            String keyword = tag == null ? call.param("keyword") : null;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject beauty : beauties(call.state)) {
                JsonObject user = call.state.user(beauty.get("beauty_uid").getAsString());
                if (tag != null ? hasTag(user, tag) : beauty.get("nickname").getAsString().contains(keyword)) {
                    found.add(beauty);
                }
            }
            return inPage(found, call);
        });
        // A signed-in user's feedback, kept with the sender.
        server.on("feedback", call -> {
            JsonObject item = new JsonObject();
            item.add("uid", call.me().get("uid"));
            item.addProperty("content", call.param("content"));
            call.state.list("feedbacks").add(item);
            return new JsonObject();
        });
    }

    private static boolean hasTag(JsonObject user, String tag) {
        if (user.has("tags")) {
            for (JsonElement element : user.getAsJsonArray("tags")) {
                if (element.getAsString().equals(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Every beauty (role 1) as a list entry. */
    private static List<JsonObject> beauties(State state) {
        List<JsonObject> beauties = new ArrayList<>();
        for (JsonElement element : state.list("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("role").getAsInt() == 1) {
                JsonObject item = new JsonObject();
                item.add("beauty_uid", user.get("uid"));
                for (String field : LISTED) {
                    if (user.has(field)) {
                        item.add(field, user.get(field));
                    }
                }
                beauties.add(item);
            }
        }
        return beauties;
    }

    /** The page (1, 2 ...) of pagesize items that the call asks for, with the pages there are. */
    static JsonObject page(List<JsonObject> items, ApiServer.Call call) throws ApiServer.ApiError {
        int page = Integer.parseInt(call.param("page"));
        int size = Integer.parseInt(call.param("pagesize"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(items.size(), page * size); i++) {
            list.add(items.get(i));
        }
        JsonObject pageData = new JsonObject();
        pageData.addProperty("current_page", page);
        pageData.addProperty("last_page", Math.max(1, (items.size() + size - 1) / size));
        pageData.add("list", list);
        return pageData;
    }

    /** The same page, under "page". */
    private static JsonObject inPage(List<JsonObject> items, ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject data = new JsonObject();
        data.add("page", page(items, call));
        return data;
    }
}
